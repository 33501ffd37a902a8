/*
 * Lets the user crop and rotate one or two coupon photos (front, plus an optional back side) and
 * then saves them as JPEG bytes through the coupon DAOs. Setup runs in onCreate: intent extras and
 * initPhotos pick the image paths and the mode. In new-coupon mode the default front and back
 * photo files are used and a new coupon is created. In edit mode a single image of an existing
 * coupon is replaced. The rotate button acts on whichever crop view is current, playing an
 * animation on a separate overlay view before applying the real rotation. The save menu item runs
 * a Task that maps each crop, decodes and transforms the bitmaps in saveBitmap, stores them, then
 * leaves for the coupons screen; the progress dialog field is shared by that task and the
 * lifecycle callbacks.
 */
package com.briredor.snipsnapapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ls.model.Model;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.enums.CouponImagesEnum;
import com.briredor.enums.CouponPhotoImageIndex;
import com.briredor.enums.ImageType;
import com.briredor.model.SettingsProxy;
import com.briredor.model.coupons.CouponImageVO;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.database.CouponDao;
import com.briredor.model.database.CouponImageDao;
import com.briredor.model.loader.Task;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.utils.ImageUtils;
import com.briredor.utils.Log;
import com.briredor.view.CouponsView;
import com.briredor.view.CropView;
import com.briredor.view.CustomPopUp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class CropActivity extends BaseActivity implements View.OnClickListener
{

    private static final String TAG = CropActivity.class.getName();

    public static final int COUPON_MORE_INFO = 1;

    private CropView cropViewBack;
    private CropView cropViewFront;
    /**
     * Overlay view that only shows the rotate animation; it is hidden again when the animation
     * ends.
     */
    private CropView cropViewAnimation;
    /**
     * Whichever of the front or back view is on screen; the rotate button and its animation act on
     * this view.
     */
    private CropView cropViewCurrent;
    private View rotateButton;
    private View cropBar;
    private TextView cropFront;
    private TextView cropBack;
    /**
     * Rotation from the INITIAL_PHOTO_ROTATION extra; it sets both views' camera rotation, and
     * when a back photo exists it also gives the number of 90-degree turns applied to the front
     * view.
     */
    private int cameraRotation;
    /**
     * When true, the single front-slot photo is stored under the BACK image index instead of
     * FRONT.
     */
    private boolean isExplicitlyBack;
    public static final String OPEN_FROM_COUPON_MORE_INFO = "coupon.more.info";

    // Constantes
    public static final String SNIP_SNAP_PHOTO = "brireDor";
    public static final String DIR = "/briredor";
    public static final String EXTRA_IS_PHOTO_BACK = "coupon.photo.is.backside";
    public static final String INITIAL_PHOTO_ROTATION = "initial.camera.rotation";
    private String frontPath;
    /**
     * Null means there is no back photo, so the front/back bar is hidden and only one image is
     * saved.
     */
    private String backPath;
    /**
     * couponId and imageIndex are read only in edit mode (isSaveCoupon false) to find the image
     * row to replace.
     */
    private long couponId;
    private int imageIndex;
    private ProgressDialog dialog;
    /**
     * True creates a new coupon with fresh images; false replaces or adds one image of the coupon
     * couponId.
     */
    private boolean isSaveCoupon;
    /**
     * Mirrors the public/private toggle and is passed to CouponSaver when the coupon is created.
     */
    private boolean isPublic;

    private enum ButtonsEnum
    {
        BACK, FRONT
    }

    @Override
    public void onClick(View v)
    {


    }

    /**
     * Dismisses the progress dialog when the activity stops without finishing; when it is
     * finishing, the save task's onResult handles the dialog.
     */
    @Override
    protected void onStop()
    {

        if (dialog != null && !isFinishing())
        {
            dialog.dismiss();
        }

        super.onStop();
    }


    @Override
    protected void onPause()
    {

        if (dialog != null && !isFinishing())
        {
            dialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Shows a cancelable progress dialog and runs the save as a Task. The task's run does the
     * bitmap work and storage, and onResult navigates away. Because cancelling only stops between
     * the front and back images, a cancelled save may keep the front image.
     */
    private void save()
    {
        dialog = ProgressDialog.show(this, "", "Saving coupon...");
        dialog.setCancelable(true);

        final Task<Void> taskToSave = new Task<Void>()
        {
            // Takes both crop rectangles before any decoding. If the front bitmap is missing, or a
            // back path exists but its bitmap is missing, onError is called and nothing is stored.
            // If there is no profile id, nothing is stored but onResult still navigates away.
            @Override
            public void run()
            {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inDither = false;
                opts.inPreferQualityOverSpeed = false;
                opts.inPurgeable = true;
                // RGB_565 uses two bytes per pixel instead of four, halving memory for the
                // full-size decodes done in saveBitmap.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;

                if (cropViewFront.isBitMapNull())
                {
                    Log.e(TAG, "Front Bitmap is null");
                    onError(new RuntimeException());
                }
                else
                {
                    // The rectangle from calculateOriginalImageRect is later passed as the crop
                    // for decoding straight from the file at frontPath.
                    RectF front = ImageUtils.calculateOriginalImageRect(cropViewFront.getBitmap(), cropViewFront.getCropRect(), frontPath);
                    cropViewFront.setImagePath(null);

                    RectF back = null;
                    if (backPath != null)
                    {
                        // The back view may never have been measured if it was never shown;
                        // borrowing the front view's measure specs lets its crop rect be computed.
                        if (!cropViewBack.isMeasured())
                        {
                            cropViewBack.measure(cropViewFront.getWidthMeasureSpec(), cropViewFront.getHeightMeasureSpec());
                        }

                        if (cropViewBack.isBitMapNull())
                        {
                            Log.e(TAG, "Back bitmap is null");
                            onError(new RuntimeException());
                            return;
                        }
                        back = ImageUtils.calculateOriginalImageRect(cropViewBack.getBitmap(), cropViewBack.getCropRect(), backPath);
                    }
                    cropViewBack.setImagePath(null);

                    final ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                    if ((profileProxy.getProfile() != null) && profileProxy.getProfile().getId() != null)
                    {
                        // Building the saver creates the coupon row first (in new-coupon mode), so
                        // its id is the parent id for the images saved next.
                        final CouponSaver saver = new CouponSaver(isPublic, profileProxy.getProfile().getId().intValue(), isSaveCoupon);

                        // The front-slot image counts as the front side unless the caller flagged
                        // it as the back (isExplicitlyBack).
                        saveBitmap(saver, frontPath, front, cropViewFront.getCurrentMatrix(), opts, !isExplicitlyBack);

                        // Cancellation is only checked here, so a cancel after this point still
                        // stores the back image. A cancelled save still goes through onResult and
                        // leaves the screen.
                        if (isCancelled())
                        {
                            Log.e(TAG, "Canceled");
                            onResult(null);
                            return;
                        }
                        if (backPath != null)
                        {
                            saveBitmap(saver, backPath, back, cropViewBack.getCurrentMatrix(), opts, false);
                        }

                    }
                    onResult(null);
                }
            }

            // Any thread may call this, so the UI work is posted with runOnUiThread. It reports a
            // fixed result code and extra, resets the saved coupons list index, notifies the app
            // observable, and relaunches the coupons screen before finishing.
            @Override
            public void onResult(Void result)
            {


                CropActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (dialog != null && !isFinishing())
                        {
                            dialog.dismiss();
                        }

                        Intent intent = new Intent();
                        intent.putExtra("extra.save.coupon", 121);
                        setIntent(intent);
                        setResult(120, intent);
                        CouponsView.sSavedListIndex = -1;
                        ((BrireDorApp) getApplication()).getBrireDorObservable().setValue(101);

                        startActivity(ClearStackLauncherActivity.newInstanceIntent(CropActivity.this, ClearStackLauncherActivity.ScreenToLaunch.COUPONS));
                        finish();
                    }
                });
            }

            // Only dismisses the dialog and shows an error toast; the activity stays open so the
            // user can retry.
            @Override
            protected void onError(Exception ex)
            {
                if (dialog != null && !isFinishing())
                {
                    dialog.dismiss();
                }
                showToastMessage(getString(R.string.error_uploading_coupon));
            }
        };
        // Cancelling the progress dialog stops the save task; its onResult then leaves for the
        // coupons screen and finishes this activity.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(final DialogInterface dialog)
            {
                taskToSave.cancel();
            }
        });
        taskToSave.execute();
    }

    /**
     * Holds the coupon for one save. id stays 0 unless isSaveCoupon was true, and saveImage is
     * only reached in that case, so images always get the new coupon's id as parent.
     */
    private static final class CouponSaver
    {
        private final CouponVO theCoupon;
        private final CouponDao dao;
        private long id = 0;

        private CouponSaver(final boolean isPublic, final int ownerId, boolean isSaveCoupon)
        {
            theCoupon = CouponVO.create(isPublic);
            theCoupon.setOwnerId(ownerId);
            dao = new CouponDao();
            if (isSaveCoupon)
            {
                id = dao.saveCoupon(theCoupon);
            }
        }

        /**
         * Compresses the bitmap to JPEG at quality 70 and stores it as a PHOTO image of the
         * coupon, indexed FRONT or BACK.
         */
        private void saveImage(final Bitmap image, final boolean isFront)
        {
            Log.d(TAG, "coupon saver");

            final CouponImageDao CIdao = new CouponImageDao();
            CouponImageVO obj = new CouponImageVO();
            obj.setImageParrendId(id);
            obj.setImageType(ImageType.COUPON.getKey());
            obj.setImageCouponType(CouponImagesEnum.PHOTO.getKey());
            obj.setCouponImageIndex(isFront ? CouponPhotoImageIndex.FRONT.getKey() : CouponPhotoImageIndex.BACK.getKey());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            byte[] byteArray = stream.toByteArray();
            obj.setImageByte(byteArray);
            CIdao.save(obj);
        }
    }

    /**
     * Does nothing for a null path. It works out the output size, picks a subsampling factor,
     * decodes (cropped when a rect is given), applies the view matrix with filtering, and stores
     * the result. A decode that returns null stores nothing.
     */
    private void saveBitmap(final CouponSaver saver, final String path, final RectF crop, final Matrix matrix, final BitmapFactory.Options opts, final boolean isFront)
    {
        if (path != null)
        {
            int outW = 0;
            int outH = 0;
            // Without a crop, the file's own dimensions are read cheaply with inJustDecodeBounds.
            // If that read fails (-1), outW and outH stay 0.
            if (crop == null)
            {
                final BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, bounds);
                if (bounds.outWidth != -1 && bounds.outHeight != -1)
                {
                    outW = bounds.outWidth;
                    outH = bounds.outHeight;
                }
            }
            else
            {
                outW = (int) (crop.right - crop.left);
                outH = (int) (crop.bottom - crop.top);
            }

            if (outH <= 1200 && outH <= 1200)
            {
                opts.inSampleSize = 1;
            }
            else
            {
                // Subsampling is based on the shorter side. For a 3000x2400 crop, outW > outH, so
                // inSampleSize = ceil(2400 / 1200) = 2 and the decode is about 1500x1200.
                if (outW > outH)
                {
                    opts.inSampleSize = (int) Math.ceil(outH / 1200.0f);
                }

                else
                {
                    opts.inSampleSize = (int) Math.ceil(outW / 1200.0f);
                }
            }

            Bitmap toSave = null;
            if (crop == null)
            {
                toSave = BitmapFactory.decodeFile(path, opts);
                // The crop view's current matrix is applied to the decoded pixels, so the
                // on-screen transform carries into the stored image.
                if (matrix != null && toSave != null)
                {
                    toSave = Bitmap.createBitmap(toSave, 0, 0, toSave.getWidth(), toSave.getHeight(), matrix, true);
                }
            }
            else
            {
                toSave = ImageUtils.getCroppedBitmap(path, crop, opts);
                if (matrix != null && toSave != null)
                {
                    toSave = Bitmap.createBitmap(toSave, 0, 0, toSave.getWidth(), toSave.getHeight(), matrix, true);
                }
            }
            // New-coupon mode adds images to the coupon just created; edit mode goes to
            // updateCouponThumbnails using couponId and imageIndex.
            if (toSave != null)
            {
                if (isSaveCoupon)
                {
                    saver.saveImage(toSave, isFront);
                }
                else
                {
                    updateCouponThumbnails(toSave, isFront);
                }
            }
        }
    }

    /**
     * Fetches the coupon's photos and, when one exists at imageIndex, overwrites only its bytes.
     * Otherwise it adds a new PHOTO image. For example, imageIndex 1 with one stored photo adds a
     * row. Both paths compress at quality 100, unlike the 70 used for new coupons.
     */
    private void updateCouponThumbnails(Bitmap bitmap, final boolean isFront)
    {
        Log.d(TAG, "coupon saver");

        final CouponImageDao CIdao = new CouponImageDao();
        final List<CouponImageVO> listImages = CIdao.getCouponPhotos((int) couponId);
        if (listImages.size() > imageIndex)
        {
            CouponImageVO CIvo = listImages.get(imageIndex);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            CIvo.setImageByte(byteArray);
            CIdao.saveOrUpdateSafe(CIvo);
        }
        else
        {
            CouponImageVO obj = new CouponImageVO();
            obj.setImageParrendId((int) couponId);
            obj.setImageType(ImageType.COUPON.getKey());
            obj.setImageCouponType(CouponImagesEnum.PHOTO.getKey());
            obj.setCouponImageIndex(isFront ? CouponPhotoImageIndex.FRONT.getKey() : CouponPhotoImageIndex.BACK.getKey());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            obj.setImageByte(byteArray);
            CIdao.save(obj);
        }
    }

    /**
     * The selected side is made non-clickable and the other clickable, so tapping the side already
     * shown does nothing.
     */
    private void switchButtons(ButtonsEnum theButton)
    {
        switch (theButton)
        {
            case FRONT:
                cropFront.setSelected(true);
                cropFront.setClickable(false);
                cropBack.setSelected(false);
                cropBack.setClickable(true);
                break;
            case BACK:
                cropFront.setSelected(false);
                cropFront.setClickable(true);
                cropBack.setSelected(true);
                cropBack.setClickable(false);
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The drawer flag is set before super.onCreate runs.
        setShouldMenuDrawerBeAdded(false);
        super.onCreate(savedInstanceState);
        BrireDorUsersStateUtils.addScreenViewed("Crop and Rotate");
        setActionbarTitle(getString(R.string.crop_and_rotate));
        this.cameraRotation = getIntent().getIntExtra(INITIAL_PHOTO_ROTATION, 0);
        this.isExplicitlyBack = getIntent().getBooleanExtra(EXTRA_IS_PHOTO_BACK, false);
        // Set before initPhotos, which switches it to false in edit mode; reversing the order
        // would always create a new coupon.
        isSaveCoupon = true;

        // initPhotos may call hidePriteButton, which looks up a view, so it runs after
        // super.onCreate.
        initPhotos();

        cropViewFront = (CropView) findViewById(R.id.crop_view_front);
        cropViewBack = (CropView) findViewById(R.id.crop_view_back);

        cropViewAnimation = (CropView) findViewById(R.id.crop_view_animation);
        cropBar = findViewById(R.id.crop_bar);
        cropFront = (TextView) findViewById(R.id.btnFrontSide);
        cropBack = (TextView) findViewById(R.id.btnBackSide);
        cropViewFront.setCameraRotation(cameraRotation);
        cropViewBack.setCameraRotation(cameraRotation);


        // With no back photo there is nothing to switch between, so the front/back bar is hidden.
        if (backPath == null)
        {
            cropBar.setVisibility(View.GONE);

        }
        else
        {
            cropBar.setVisibility(View.VISIBLE);
            switchButtons(ButtonsEnum.FRONT);
            int rotation = cameraRotation;
            // Turns the front view 90 degrees per step until cameraRotation is used up, e.g. 270
            // gives three rotateImage calls. The loop only ends for non-negative multiples of 90.
            while (rotation != 0)
            {
                cropViewFront.rotateImage();
                rotation -= 90;
            }

            cropViewBack.setImagePath(backPath);

        }
        cropViewFront.setImagePath(frontPath);

        this.cropViewCurrent = cropViewFront;
        cropFront.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows the front view, hides the back one and makes the front the target of later
                // rotations.
                if (!cropFront.isSelected())
                {
                    cropFront.setSelected(true);
                    cropBack.setSelected(false);
                    cropViewFront.setVisibility(View.VISIBLE);
                    cropViewBack.setVisibility(View.INVISIBLE);
                    cropViewCurrent = cropViewFront;
                    switchButtons(ButtonsEnum.FRONT);
                }
            }
        });

        cropBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Mirror of the front handler: shows the back view and makes it the rotation
                // target.
                if (!cropBack.isSelected())
                {
                    cropBack.setSelected(true);
                    cropFront.setSelected(false);
                    cropViewFront.setVisibility(View.INVISIBLE);
                    cropViewBack.setVisibility(View.VISIBLE);
                    cropViewCurrent = cropViewBack;
                    switchButtons(ButtonsEnum.BACK);
                }

            }
        });


        rotateButton = findViewById(R.id.rotate_button);
        rotateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The animation turns the current image 90 degrees about the view centre while
                // scaling it from its fitted size before the turn to its fitted size after.
                // Nothing happens when the current view has no bitmap.
                AnimationSet animation = new AnimationSet(true);
                RotateAnimation rotateAnimation = new RotateAnimation(0, 90, cropViewCurrent.getWidth() / 2, cropViewCurrent.getHeight() / 2);
                rotateAnimation.setDuration(500);
                animation.addAnimation(rotateAnimation);

                Bitmap bitmap = cropViewCurrent.getBitmap();
                if (bitmap != null)
                {
                    // Only the size of the mapped rectangle matters, so rotating about the origin
                    // with postRotate below still gives the right fit after the turn.
                    RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    Matrix matrix = new Matrix(cropViewCurrent.getCurrentMatrix());
                    matrix.mapRect(rect);
                    // Fit factor for the current transform, e.g. a 1000x800 view showing an
                    // 800x600 mapped bitmap gives min(800/600, 1000/800) = 1.25, times 0.9 =
                    // 1.125.
                    float scaleFrom = Math.min(cropViewCurrent.getHeight() / rect.height(), cropViewCurrent.getWidth() / rect.width());
                    scaleFrom *= 0.9f;
                    matrix.postRotate(90);
                    rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    matrix.mapRect(rect);
                    // After the turn the same bitmap maps to 600x800, giving min(800/800,
                    // 1000/600) = 1.0, times 0.9 = 0.9.
                    float scaleTo = Math.min(cropViewCurrent.getHeight() / rect.height(), cropViewCurrent.getWidth() / rect.width());
                    scaleTo *= 0.9f;

                    // The 0.9 margins cancel here; in the example scale = 0.9 / 1.125 = 0.8.
                    float scale = scaleTo / scaleFrom;
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1, scale, 1, scale, cropViewCurrent.getWidth() / 2, cropViewCurrent.getHeight() / 2);
                    scaleAnimation.setDuration(500);
                    animation.addAnimation(scaleAnimation);
                    // Keeps the last frame showing until onAnimationEnd swaps the overlay back for
                    // the real view.
                    animation.setFillAfter(true);
                    animation.setDuration(500);

                    rotateAnimation.setAnimationListener(new Animation.AnimationListener()
                    {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // Restores the real view, re-enables the button and only now applies
                            // the actual rotation, so the animation and the stored matrix never
                            // disagree mid-turn.
                            cropViewAnimation.setAnimation(null);
                            cropViewAnimation.setVisibility(View.GONE);
                            cropViewCurrent.setVisibility(View.VISIBLE);
                            rotateButton.setEnabled(true);
                            cropViewCurrent.rotateImage();
                            cropViewCurrent.setLocked(false);
                        }

                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                            //noop
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                            //noop
                        }
                    });

                    // Disabling the button and locking both views stops a second rotation or a
                    // crop drag from starting while the overlay animates. The overlay shows the
                    // same bitmap, crop rect and matrix as the hidden real view.
                    rotateButton.setEnabled(false);
                    cropViewCurrent.setLocked(true);
                    cropViewCurrent.setVisibility(View.INVISIBLE);
                    cropViewAnimation.setVisibility(View.VISIBLE);
                    cropViewAnimation.setLocked(true);
                    cropViewAnimation.setBitmap(bitmap, cropViewCurrent.getCropRect(), cropViewCurrent.getCurrentMatrix());
                    cropViewAnimation.startAnimation(animation);
                }

            }
        });


        initCouponStateButton();
    }

    @Override
    public int getContentView()
    {
        return R.layout.crop_view;
    }

    @Override
    protected Integer getOptionMenuResId()
    {
        return R.menu.crop;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Home launches the camera screen, then falls through to default and break, so super also
        // handles the item. Save returns true after starting the save.
        switch (item.getItemId())
        {
            case android.R.id.home:
                startActivity(ClearStackLauncherActivity.newInstanceIntent(CropActivity.this, ClearStackLauncherActivity.ScreenToLaunch.CAMERA));

            default:
                break;
            case R.id.save:
                save();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving this screen by back always goes to the camera screen rather than the previous
     * activity.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        startActivity(ClearStackLauncherActivity.newInstanceIntent(CropActivity.this, ClearStackLauncherActivity.ScreenToLaunch.CAMERA));
    }

    /**
     * In edit mode the extra holds one image path: that path becomes frontPath, its coupon id and
     * index are read, and the public toggle is hidden. If the key is present but its value is
     * null, isSaveCoupon stays true and backPath stays null. Otherwise the default front and back
     * photo files are used, and the back is dropped when its file does not exist.
     */
    public void initPhotos()
    {
        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("coupon_image_name"))
        {
            frontPath = bundle.getString("coupon_image_name");
            if (frontPath != null)
            {
                isSaveCoupon = false;
                couponId = bundle.getLong("extra.current.coupon.id");
                imageIndex = bundle.getInt("image_index");
                hidePriteButton();
            }
        }
        else
        {
            frontPath = ImageUtils.getPhotoPath("photoFront.jpg");
            backPath = ImageUtils.getPhotoPath("photoBack.jpg");
            File back = new File(backPath);
            if (!back.exists())
            {
                backPath = null;
            }
        }
    }

    /**
     * Edit mode never creates a coupon, so the public/private choice is hidden.
     */
    private void hidePriteButton()
    {
        final View toggleWrapper = findViewById(R.id.toggleButtonPublicWrapper);
        toggleWrapper.setVisibility(View.GONE);
    }

    /**
     * Initializes the public/private toggle button and its pop-up.
     */
    private void initCouponStateButton()
    {

        // The starting state comes from the keep-coupons-private setting. setChecked runs before
        // the listener is attached, so no pop-up appears at startup.
        SettingsProxy proxy = (SettingsProxy) Model.instance().getProxy("settings.proxy");
        isPublic = !proxy.isKeepCouponsPrivate();
        final CompoundButton button = (CompoundButton) findViewById(R.id.toggleButtonPublic);
        button.setChecked(!proxy.isKeepCouponsPrivate());
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            // These fields are created once per listener, so every toggle reuses the same handler
            // and pop-up.
            final Handler handler = new Handler();
            final View popUpView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.crop_popup, null);
            final CustomPopUp popState = new CustomPopUp(popUpView);
            final TextView textView = (TextView) popUpView.findViewById(R.id.textViewCouponState);

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                isPublic = isChecked;
                Log.d(TAG, "isIs_public: " + isPublic);

                if (!popState.isShowing())
                {
                    popState.showAbove(buttonView);
                }
                if (isChecked)
                {
                    textView.setText("Coupon is Public");
                }
                else
                {
                    textView.setText("Coupon is Private");
                }
                // Clearing pending callbacks before posting restarts the 1.5 s dismissal on each
                // toggle, so quick toggles keep the pop-up open until 1.5 s after the last one.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (popState != null && !isFinishing())
                        {
                            popState.dismiss();
                        }
                    }
                }, 1500L);
            }
        });
        // The toggle itself ignores taps; taps on its wrapper call toggle(), which still fires the
        // listener above.
        button.setClickable(false);
        findViewById(R.id.toggleButtonPublicWrapper).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                button.toggle();
            }
        });
    }

    /**
     * The default front and back photo files are removed on every destroy, including in edit mode.
     */
    @Override
    protected void onDestroy()
    {
        ImageUtils.removeFile("photoBack.jpg");
        ImageUtils.removeFile("photoFront.jpg");
        super.onDestroy();
    }

    public ProgressDialog getDialog()
    {
        return dialog;
    }

    public void setDialog(ProgressDialog dialog)
    {
        this.dialog = dialog;
    }
}
