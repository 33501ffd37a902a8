/*
 * Lets the user edit a coupon's text details, replace its front or back photo, and then save.
 * onCreate loads the coupon from the coupons proxy using the open-mode and GUID extras, shows the
 * stored photos and fills the fields. The menu's save item copies the fields back into the same
 * CouponVO, updates it through the proxy and returns its id and GUID. Each photo button records
 * which side is being replaced, and a camera or gallery pick then leads to CropActivity; results
 * that don't stop early reload the coupon and its thumbnails. The expiration field opens a nested
 * date dialog that writes its choice straight into that field.
 */
package com.briredor.snipsnapapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.ls.widget.DatePicker;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.model.coupons.CouponImageVO;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.database.CouponImageDao;
import com.briredor.signup.BrireDor;
import com.briredor.utils.ImageUtils;
import com.briredor.utils.Log;
import com.briredor.view.URIImageView;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

public class CouponMoreActivity extends BaseFragmentActivity {

    private static final String TAG = CouponMoreActivity.class.getName();
    private static final String TAG_DIALOG = "dialog";

    private CouponVO theCoupon; //the object that we need to save or update.

    /**
     * Intent extra key whose int value selects how initThumb looks up the coupon; a missing key
     * reads as 0, which matches no START_WITH case and leaves theCoupon as it was.
     */
    public static final String COUPON_OPEN_WITH = "coupon_temp";
    public static final int START_WITH_DB = 1;
    public static final int START_WITH_TEMP_LIST = 2;
    public static final int START_WITH_DISCOVER_SCREEN = 3;
    public static final int DEFAULT_VALUE = -1;
    public static final String DISCOVER_POSITION = "discover_position";

    /**
     * Holds the bare camera file name after a photo button click, the absolute camera file path
     * once openCamera runs, and the gallery file path after a gallery pick; startCropView hands
     * whichever is current to the crop screen.
     */
    private String               saveImagePhoto = "";

    /**
     * Content URI for the camera's output file, handed to the camera app through EXTRA_OUTPUT.
     */
    private Uri                  outputFileUri;

    /**
     * 0 when the front-photo button started the pick, 1 for the back; it reaches the crop screen
     * both as an index and as the backside flag.
     */
    private int                  imageIndex;

    @Override
    protected Integer getOptionMenuResId() {
        return R.menu.coupon_edit_details;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean handled;
        switch (item.getItemId()) {

            // Saving also finishes the activity, so this menu item closes the screen.
            case R.id.save:
                saveCouponInfo();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * These request codes must stay distinct because onActivityResult tells results apart by them
     * alone; CROP_ACTIVITY has no case there, so a crop result only triggers the thumbnail reload.
     */
    protected static final class Const {

        /**
         * IMAGE_NAME and IMAGE_INDEX are the extra keys under which startCropView passes the image
         * path and index to CropActivity.
         */
        protected static final String IMAGE_NAME = "coupon_image_name";
        protected static final String BACK_IMAGE = "coupon_back.jpg";
        protected static final String FRONT_IMAGE = "coupon_front.jpg";
        protected static final String IMAGE_INDEX = "image_index";
        protected static final int SELECT_PICTURE_FROM_GALLERY = 1;
        protected static final int SELECT_PICTURE_FROM_CAMERA = 2;
        protected static final int CROP_ACTIVITY = 3;

    }

    @Override
    public int getContentView() {
        return R.layout.coupon_detail_info_more;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        BrireDorUsersStateUtils.addScreenViewed("Edit Details");

        setActionbarTitle(getString(R.string.edit_coupon_details_screen_title));

        initWidget();

        // initThumb must run before setCouponDetailsInfo, because it is what assigns theCoupon,
        // which the fields are read from.
        initThumb();
        // The fields are filled once here: a photo result reloads the coupon and its thumbnails,
        // and the user's unsaved edits stay.
        setCouponDetailsInfo();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onResume() {

        final FragmentManager fm = getSupportFragmentManager();
        // Any date dialog still attached under TAG_DIALOG when the activity resumes is dismissed
        // and removed, so the picker only appears when the expiration field's click creates a
        // fresh one with its TextView set.
        final Fragment dialog = fm.findFragmentByTag(TAG_DIALOG);
        if (dialog != null) {

            final DialogFragment df = (DialogFragment) dialog;
            df.dismiss();
            fm.beginTransaction().remove(dialog).commit();
        }
        super.onResume();
    }

    private void initWidget() {

        final View buttonFront = findViewById(R.id.button1);
        buttonFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImagePhoto = Const.FRONT_IMAGE;
                imageIndex = 0;
                initDialog();
            }
        });

        final View buttonAdd = findViewById(R.id.button2);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImagePhoto = Const.BACK_IMAGE;
                // Index 1 marks the back photo; coupon_back.jpg is only the camera file's name.
                imageIndex = 1;
                initDialog();
            }
        });
    }

    private void saveCouponInfo() {
        // With no coupon loaded, the screen closes without setting a result, so the caller sees
        // the default cancelled result.
        if (theCoupon == null) {
            finish();
            return;
        }
        // The coupon is updated before the result is built, so the caller receives the id and GUID
        // of the saved object.
        saveCoupon();

        Intent intent = new Intent();
        intent.putExtra("extra.current.coupon.id", theCoupon.getId().longValue());
        intent.putExtra("extra.coupon.guid", theCoupon.getGuid());

        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    /**
     * Define which coupon (VO) should be used.
     */
    private void initThumb() {

        // This runs again after activity results with the same intent, so the coupon is reloaded
        // fresh each time; when there are no extras, the previous theCoupon is kept.
        Intent myIntent = getIntent();
        Bundle bundle = myIntent.getExtras();
        if (bundle != null) {
            int openFromId = bundle.getInt(COUPON_OPEN_WITH);

            CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");

            String couponGuid = bundle.getString("extra.coupon.guid");
            // Only START_WITH_DB falls back to an empty CouponVO carrying just the id looked up by
            // GUID, so photos and edits still go to that id. The other two modes leave theCoupon
            // null when the GUID isn't found, and later steps then skip their work.
            switch (openFromId) {
                case START_WITH_DB:
                    theCoupon = proxy.getCouponByGuid(couponGuid);
                    if (theCoupon == null) {
                        theCoupon = new CouponVO();
                        theCoupon.setId(proxy.getCouponIdByGUID(couponGuid));
                    }
                    break;
                case START_WITH_TEMP_LIST:
                    theCoupon = proxy.getCouponByGuid(couponGuid);
                    break;
                case START_WITH_DISCOVER_SCREEN:
                    theCoupon = proxy.getCouponByGuid(couponGuid);
                    break;
            }
        }

        final URIImageView imageThumbUpdate = (URIImageView) findViewById(R.id.imageView1);
        getBitMapThumb(imageThumbUpdate);

        final URIImageView imageThumbAdd = (URIImageView) findViewById(R.id.coupon_thumbnail);
        getBitMapThumb(imageThumbAdd);
    }

    private void setCouponDetailsInfo() {

        TextView ihop = (TextView) findViewById(R.id.editTextIhop);
        if (theCoupon == null) return;

        if (theCoupon.getStore() != null)
            ihop.setText(theCoupon.getStore());

        TextView faceValue = (TextView) findViewById(R.id.text);
        if (theCoupon.getFaceValue() != null)
            faceValue.setText(theCoupon.getFaceValue() + "");

        TextView expirationDate = (TextView) findViewById(R.id.eitTextexpirationDate);
        CharSequence expirationDateValue = null;
        // Expiration is stored as whole seconds in a Double, and null and 0 both mean no date,
        // leaving the field as the layout set it. Example: 1,600,000,000 seconds becomes
        // 1,600,000,000,000 ms before formatting.
        long expirationSeconds = theCoupon.getExpirationDateDouble()==null ? 0 : theCoupon.getExpirationDateDouble().longValue();
        if (expirationSeconds != 0) {
            expirationDateValue = BrireDor.Constants.DATE_FORMAT_DISPLAY.format(expirationSeconds * 1000);
        }
        if (expirationDateValue != null) {
            expirationDate.setText(expirationDateValue.toString());
        }
        // The listener is attached only when a coupon exists, since the method returns early on
        // null. The dialog writes its chosen date straight into this TextView, and saveCoupon
        // parses it back with the same format.
        expirationDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final DialogFragment dialogFragment = EditDateDialog.instantiate((TextView)v);
                dialogFragment.show(getSupportFragmentManager(), TAG_DIALOG);
            }
        });

        TextView product = (TextView) findViewById(R.id.editProduct);
        if (theCoupon.getProduct() != null)
            product.setText(theCoupon.getProduct() + "");

        TextView offerDetails = (TextView) findViewById(R.id.editOfferDeatils);
        if (theCoupon.getOfferDetails() != null)
            offerDetails.setText(theCoupon.getOfferDetails() + "");

        TextView consumerRestriction = (TextView) findViewById(R.id.editConsumer);
        if (theCoupon.getConsumerRestriction() != null)
            consumerRestriction.setText(theCoupon.getConsumerRestriction() + "");

        TextView editRetailer = (TextView) findViewById(R.id.editRetailer);
        if (theCoupon.getRetailerLegar() != null)
            editRetailer.setText(theCoupon.getRetailerLegar() + "");

        TextView promoCode = (TextView) findViewById(R.id.editPromoCode);
        if (theCoupon.getPromoCode() != null)
            promoCode.setText(theCoupon.getPromoCode() + "");

    }

    /**
     * Load the front and back coupon photos into the thumbnail views.
     *
     * @param theBitmap ImageView
     */
    private void getBitMapThumb(URIImageView theBitmap) {

        if (theCoupon == null) return;

        // Photos are looked up by the coupon's numeric id. The first goes to imageView1 and the
        // second, if present, to coupon_thumbnail, whichever view was passed in.
        List<CouponImageVO> listImages = new CouponImageDao().getCouponPhotos(theCoupon.getId().intValue());
        // With no stored photos, the placeholder backgrounds and the button text stay as the
        // layout defines them.
        if (listImages.isEmpty()) return;

        Bitmap image;
        try {
            // An OutOfMemoryError while decoding is logged and the view keeps its previous image,
            // but the holder background is still cleared below.
            image = ImageUtils.getImage(listImages.get(0).getImageByte(),4);
            URIImageView imageView = (URIImageView) findViewById(R.id.imageView1);
            imageView.setImageBitmap(image);
        } catch (OutOfMemoryError e){
            Crashlytics.logException(e);
            Log.e(TAG, "Cannot set bitmap; out of memory");
        }

        findViewById(R.id.holder).setBackgroundResource(0);

        if (listImages.size() > 1) {
            try {
                image = ImageUtils.getImage(listImages.get(1).getImageByte(),4);
                URIImageView imageView = (URIImageView) findViewById(R.id.coupon_thumbnail);
                imageView.setImageBitmap(image);
            } catch (OutOfMemoryError e){
                Crashlytics.logException(e);
                Log.e(TAG, "Cannot set bitmap; out of memory");
            }
            ((Button) findViewById(R.id.button2)).setText("Update");
            findViewById(R.id.holder1).setBackgroundResource(0);
        }

    }

    private void saveCoupon() {

        CouponsProxy proxy = (CouponsProxy) Model.instance().getProxy("coupons.proxy");

        TextView ihop = (TextView) findViewById(R.id.editTextIhop);
        // Every field is copied even when empty, so clearing a field passes an empty string to the
        // setter.
        theCoupon.setStore(ihop.getText().toString());

        TextView faceValue = (TextView) findViewById(R.id.text);
        theCoupon.setFaceValue(faceValue.getText().toString());

        TextView product = (TextView) findViewById(R.id.editProduct);
        theCoupon.setProduct(product.getText().toString());

        TextView promo = (TextView) findViewById(R.id.editPromoCode);
        theCoupon.setPromoCode(promo.getText().toString());

        TextView editOfferDeatils = (TextView) findViewById(R.id.editOfferDeatils);
        theCoupon.setOfferDetails(editOfferDeatils.getText().toString());

        TextView editConsumer = (TextView) findViewById(R.id.editConsumer);
        theCoupon.setConsumerRestriction(editConsumer.getText().toString());

        TextView editRetailer = (TextView) findViewById(R.id.editRetailer);
        theCoupon.setRetailerLegar(editRetailer.getText().toString());

        TextView exp = (TextView) findViewById(R.id.eitTextexpirationDate);
        final String date =  exp.getText().toString();
        // An empty expiration field leaves the stored expiration untouched, and an unparseable one
        // is logged and also leaves it. Integer division drops the milliseconds: 1,600,000,000,123
        // ms is stored as 1,600,000,000.0 seconds.
        if (!date.isEmpty()) {
            try {
                long dateLong = BrireDor.Constants.DATE_FORMAT_DISPLAY.parse(date).getTime();
                theCoupon.setExpirationDateDouble((double)(dateLong / 1000));
            } catch (ParseException e) {
                Crashlytics.logException(e);
            }
        }
        // The update is made on the same CouponVO instance that initThumb loaded, with the edited
        // fields applied to it.
        proxy.updateCoupon(theCoupon);

    }

    private void initDialog() {


        String[] itemTitle;

        itemTitle = new String[] { "Camera", "Gallery" };

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Select photo");

        // Item positions map to the switch: 0 is Camera and 1 is Gallery.
        alert.setItems(itemTitle, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0 :
                        // check for camera permission
                        if (ContextCompat.checkSelfPermission(CouponMoreActivity.this,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED)
                            openCamera();
                        else {
                            // Without the permission only a message is shown; no permission
                            // request is made here.
                            Toast.makeText(CouponMoreActivity.this, R.string.msg_err_permission, Toast.LENGTH_LONG).show();
                        }

                        break;
                    case 1 :
                        openGallery();
                        break;

                }
            }
        });

        alert.create().show();
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The file sits in the app's external Pictures directory under the name set by the photo
        // button, so front and back use separate files and a retake overwrites the earlier one.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),  saveImagePhoto);
        // The authority must match a FileProvider the app declares, or getUriForFile throws
        // IllegalArgumentException.
        outputFileUri = FileProvider.getUriForFile(
                CouponMoreActivity.this.getBaseContext(),
                getApplicationContext().getPackageName() + ".provider",//This ("my.package.name.provider") is the package name with ".provider" appended to it
                file);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        // The bare name was needed above to build the file and its URI. From here on the field
        // holds the absolute path, which the camera result checks for existence and startCropView
        // passes to the crop screen.
        saveImagePhoto = file.getAbsolutePath();
        Log.d(TAG, "savephto path: " + saveImagePhoto);

        try {
            // If no activity handles the capture intent, the failure is logged and a message
            // shown; saveImagePhoto already holds the full path either way.
            startActivityForResult(cameraIntent, Const.SELECT_PICTURE_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Err", e);
            Toast.makeText(this, getString(R.string.can_t_connect_to_camera_txt), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // The switch handles only successful results; cancelled ones fall through to the reload
        // below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

            case Const.SELECT_PICTURE_FROM_GALLERY:

                Uri selectedImageUri = data.getData();

                if (selectedImageUri == null) {
                    showTostMessage("Can\'t load this image");
                    return;
                }

                String scheme = selectedImageUri.getScheme();

                if (scheme == null) {
                    showTostMessage("Can\'t load this image");
                    return;
                }


                String filePath = null;
                // Content URIs are resolved to a file path through ImageUtils.getPath and file
                // URIs use their path directly. Any other scheme leaves filePath null and ends
                // with the message below.
                if (scheme.equals(ContentResolver.SCHEME_CONTENT)){
                    filePath = ImageUtils.getPath(selectedImageUri, this);
                }
                else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                    filePath = selectedImageUri.getPath();
                }


                if (filePath == null) {
                    showTostMessage("Can\'t load this image");
                    return;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding only the bounds reads the image header without allocating pixels; a
                // null MIME type means BitmapFactory could not recognise the file as an image.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);

                if (options.outMimeType == null) {
                    showTostMessage("Not an image");
                    return;
                }
                // The gallery path replaces the camera file name, so the crop screen works on the
                // picked file.
                saveImagePhoto = filePath;
                startCropView();

                break;

            case Const.SELECT_PICTURE_FROM_CAMERA:
                // saveImagePhoto holds the absolute path stored by openCamera; the file only
                // exists if the camera wrote the photo there.
                File file = new File(saveImagePhoto);


                if (!file.exists()) {
                    // We can't do anything realize without a photo.
                    showTostMessage("Could not find the saved image");
                    return;
                }
                startCropView();
                break;
            }
        }
        // This runs after every result, including cancelled ones and the crop result, which has no
        // case above. It reloads the coupon from the proxy and redraws both thumbnails; the fields
        // keep what the user typed. The early returns above skip it.
        initThumb();
    }

    @Override
    public void showTostMessage(final String theMessage) {

        final DisplayMetrics dMetrics = getResources().getDisplayMetrics();
        // The toast is pushed down from the top by half the screen height, e.g. 960 px on a 1920
        // px screen, which puts its top edge near the vertical middle.
        final int toastMarginTop = (int) (dMetrics.heightPixels * .5);

        final Toast toast = Toast.makeText(getApplicationContext(), theMessage, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, toastMarginTop);
        toast.show();
    }

    private void startCropView() {

        // CropActivity receives the image path, which side it is, the coupon id and the index. Its
        // result comes back under CROP_ACTIVITY.
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra(Const.IMAGE_NAME, saveImagePhoto);
        // This is true when the back-photo button started the pick, whether the image came from
        // the camera or the gallery.
        final boolean isBack = imageIndex == 1;
        intent.putExtra("coupon.photo.is.backside", isBack);
        intent.putExtra("extra.current.coupon.id", theCoupon.getId().longValue());
        intent.putExtra(Const.IMAGE_INDEX, imageIndex);
        startActivityForResult(intent, Const.CROP_ACTIVITY);
    }

    private void openGallery() {
        // GET_CONTENT with CATEGORY_OPENABLE asks for any image that can be opened as a stream,
        // and the chooser lets the user pick which app supplies it.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), Const.SELECT_PICTURE_FROM_GALLERY);
    }

    // Instance state is deliberately not saved.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Date picker dialog that writes the chosen date into the TextView it was given, using the
     * same display format that saveCoupon parses.
     */
    public static final class EditDateDialog extends DialogFragment {

        private TextView textView;
        private DatePicker picker;

        /**
         * The TextView is set on the field directly, not through fragment arguments, so only an
         * instance built here has one; onResume removes any other.
         */
        protected static DialogFragment instantiate(final TextView textView) {

            final EditDateDialog edd = new EditDateDialog();
            edd.textView = textView;
            return edd;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The picker is built before the buttons so the Set handler can read its selected
            // date.
            picker = getPickerView();
            builder.setView(picker);

            builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {

                    // Set overwrites the field's text with the picker's date; nothing is stored
                    // until the menu's save runs.
                    textView.setText(BrireDor.Constants.DATE_FORMAT_DISPLAY.format(picker.getCalendarView().getDate()));
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });

            return builder.create();
        }

        private DatePicker getPickerView() {

            final DatePicker picker = new DatePicker(getActivity());
            // The picker starts at today, or at the field's current date when that parses; a parse
            // failure is logged and today is kept.
            final Calendar calendar = Calendar.getInstance();
            final String date =  textView.getText().toString();
            if (!date.isEmpty()) {
                try {
                    calendar.setTime(BrireDor.Constants.DATE_FORMAT_DISPLAY.parse(date));
                } catch (ParseException e) {
                    Crashlytics.logException(e);
                }
            }
            picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            return picker;
        }
    }
}
