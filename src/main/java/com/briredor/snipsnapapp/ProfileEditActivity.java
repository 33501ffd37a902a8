/*
 * Lets the user edit profile text fields and swap the avatar and cover images, then uploads
 * everything in one multipart request. The image flow is: an edit button points saveImage at the
 * avatar or cover staging file, a dialog picks camera or gallery, and onActivityResult decodes the
 * result for preview. The camera writes straight into saveImage, while a gallery pick is copied
 * into it. On save, doSendData re-decodes both staging files, deletes them, and sends the text and
 * image parts through BrireDorWebApiAccessor.updateProfile. saveImage is shared state that must be
 * set before openCamera or onActivityResult runs, so it is saved and restored across recreation.
 */
package com.briredor.snipsnapapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ls.model.Model;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.https.util.ContentBody;
import com.briredor.api.https.util.FileContentBody;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.https.util.StringContentBody;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.profile.Profile;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.tasks.SimpleImageLoader;
import com.briredor.utils.FileUtils;
import com.briredor.utils.ImageUtils;
import com.briredor.utils.Log;
import com.briredor.utils.NetworkHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class ProfileEditActivity extends BaseActivity {
    public static final String TAG=ProfileEditActivity.class.getName();

    private static final class Const {
        public static final int SELECT_PICTURE_FROM_GALLERY = 1;
        public static final int SELECT_PICTURE_FROM_CAMERA = 2;
    }

    private Profile profile;
    /**
     * Fixed staging files in the app's external pictures directory; a picked image lands here and
     * is only sent when doSendData decodes it to a non-null bitmap.
     */
    private File avatar_file,cover_file;
    private int display_width;
    private ImageView imageViewAvatar;
    private ImageView imageViewCover;

    public static final String AVATAR_NAME = "briredorAvatar.jpg";
    public static final String AVATAR_NAME_THUBMAIL = "briredorAvatarThubmail.jpg";
    /**
     * Staging file name for the cover image, despite the prefix it shares with the avatar.
     */
    public static final String COVER_NAME = "briredorAvatarTemp.jpg";

    public static final int RESULT_CODE = 101;

    /**
     * Always either avatar_file or cover_file once an edit button is pressed; tells the camera
     * where to write and tells onActivityResult, via equals, which preview to update.
     */
    private File saveImage;
    private ProgressDialog dialog;
    /**
     * Set only when an avatar part is attached, and reported to the caller through onPostSave.
     */
    private boolean hadAvatarUpdate = false;

    @Override
    protected void onStop() {
        // Removes the progress dialog when the screen goes away; the upload callback later only
        // dismisses it again if the activity is not finishing.
        if(dialog != null) {
            dialog.dismiss();
        }

        super.onStop();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app can cause this activity to be recreated; without restoring saveImage it
        // would be null when onActivityResult calls saveImage.equals.
        outState.putSerializable("camera.picture.file", saveImage);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        saveImage = (File) state.getSerializable("camera.picture.file");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrireDorUsersStateUtils.addScreenViewed("Edit Profile");

        setActionbarTitle(getString(R.string.edit_profile));

        avatar_file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), AVATAR_NAME);
        cover_file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), COVER_NAME);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen width in pixels sets the decode targets: the avatar uses a third of it, the cover
        // the full width, e.g. 1080 gives 360x360 and 1080x1080.
        display_width = metrics.widthPixels;
        init();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    public int getContentView() {
        return R.layout.profile_screen_edit;
    }

    @Override
    protected Integer getOptionMenuResId() {
        return R.menu.profile_edit;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.save: {
                // Only connectivity is checked here; any failure during the request itself is
                // reported by doSendData.
                if(NetworkHelper.isOnline(getBaseContext())) {
                    doSendData();
                } else {
                    showToastMessage("Can't update profile. Turn on Internet connection");
                }

                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    private void init(){
        ProfileProxy proxy = (ProfileProxy)Model.instance().getProxy("profile.proxy");
        profile = proxy.getProfile();

        // The photo-edit layout is shown only for featured profiles and hidden otherwise.
        if(proxy.getProfile().getIsFeatured()) {
            View layoutEditPhoto = findViewById(R.id.p);
            layoutEditPhoto.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.p).setVisibility(View.GONE);
        }

        //Get Avatar
        imageViewAvatar = (ImageView)findViewById(R.id.imageViewAvatar);
        String avatarUrl = profile.getAvatar_image_url();
        if(avatarUrl!=null){
            new SimpleImageLoader(avatarUrl,imageViewAvatar).execute();
        }

        imageViewCover = (ImageView)findViewById(R.id.imageView4Thubmail);
        String coverUrl = profile.getCover_image_url();
        if(coverUrl != null){
            // Overriding onPostExecute replaces the loader's default display step, so the cover is
            // resized to the screen width first and a null bitmap leaves the view unchanged.
            new SimpleImageLoader(coverUrl,imageViewCover){
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if(bitmap != null) {
                        bitmap = ImageUtils.getResizedBitmap(bitmap, display_width);
                        imageViewCover.setImageBitmap(bitmap);
                    }
                }
            }.execute();
        }

        fillData();


        initEditPhotoButton();
    }

    private void fillData(){
        //FillFirstName
        EditText editFirstName = (EditText)findViewById(R.id.editFirstName);
        editFirstName.setText(profile.getFirst_name());

        //Fill Last Name
        EditText editLastName = (EditText)findViewById(R.id.editLastName);
        editLastName.setText(profile.getLast_name());

        //Fill Location
        EditText editLocation = (EditText)findViewById(R.id.editLocation);
        editLocation.setText(profile.getLocation());

        EditText editBio = (EditText)findViewById(R.id.editBio);
        editBio.setText(profile.getBio());

        // This sets the avatar view once more through ImageUtils.setImageFromUrl, independently of
        // the SimpleImageLoader started in init.
        ImageView imageViewAvatar = (ImageView)findViewById(R.id.imageViewAvatar);
        String urlAvatar = profile.getAvatar_image_url();
        ImageUtils.setImageFromUrl(urlAvatar,imageViewAvatar);
    }

    private void doSendData(){
        // Ordered name and body pairs; the keys are the form field names the upload sends.
        List<AbstractMap.SimpleEntry<String,ContentBody>> listEntries = new ArrayList<>();

        EditText editFirstName = (EditText)findViewById(R.id.editFirstName);
        listEntries.add(new AbstractMap.SimpleEntry<String,ContentBody>("first_name", new StringContentBody(editFirstName.getText().toString())));

        EditText editLastName = (EditText)findViewById(R.id.editLastName);
        listEntries.add(new AbstractMap.SimpleEntry<String,ContentBody>("last_name",new StringContentBody(editLastName.getText().toString())));

        EditText editLocation = (EditText)findViewById(R.id.editLocation);
        listEntries.add(new AbstractMap.SimpleEntry<String,ContentBody>("location",new StringContentBody(editLocation.getText().toString())));

        EditText editBio = (EditText)findViewById(R.id.editBio);
        listEntries.add(new AbstractMap.SimpleEntry<String,ContentBody>("bio",new StringContentBody(editBio.getText().toString())));

        // The avatar staging file is decoded within 500x500 bounds, and a null result skips the
        // avatar part. The file is deleted before the request is made, whatever its outcome, so a
        // second save sends no image unless a new one is picked.
        Bitmap imgBitmap = ImageUtils.decodeBitmapFromFile(avatar_file.getAbsolutePath(),500,500);
        avatar_file.delete();
        if(imgBitmap != null) {
            java.io.ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            // The image is re-encoded as JPEG at quality 100 and sent as a file part named
            // avatar_image.jpg; the bitmap is recycled once its bytes are copied out.
            imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteBuffer);
            byte[] imageAsBytes = byteBuffer.toByteArray();
            imgBitmap.recycle();
            listEntries.add(new AbstractMap.SimpleEntry<String, ContentBody>("avatar_image", new FileContentBody("avatar_image.jpg", imageAsBytes)));
            hadAvatarUpdate = true;
        }

        // The cover goes through the same decode, delete and encode steps as the avatar, but it
        // does not set hadAvatarUpdate.
        imgBitmap = ImageUtils.decodeBitmapFromFile(cover_file.getAbsolutePath(), 500, 500);
        cover_file.delete();
        if (imgBitmap != null) {
            java.io.ByteArrayOutputStream byteBuffer2 = new ByteArrayOutputStream();
            imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteBuffer2);
            byte[] imageAsBytes2 = byteBuffer2.toByteArray();
            imgBitmap.recycle();
            listEntries.add(new AbstractMap.SimpleEntry<String, ContentBody>("cover_image", new FileContentBody("cover_image.jpg", imageAsBytes2)));
        }

        dialog = new ProgressDialog(this);
        dialog.setMessage("Applying changes...");
        dialog.show();
        // The dialog is made cancelable so the user can dismiss it if no callback ever closes it.
        dialog.setCancelable(true);
        try{
            BrireDorWebApiAccessor.updateProfile(listEntries, new BrireDorResultListener<String>() {
                @Override
                public void onResult(String data) {
                    // runOnUiThread ensures the dialog dismissal and finish run on the main
                    // thread, whichever thread delivers the result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // By this point onStop may have cleared the dialog from the screen, or
                            // the activity may already be finishing.
                            if(dialog != null && !isFinishing()) {
                                dialog.dismiss();
                            }

                            onPostSave(hadAvatarUpdate);
                        }
                    });

                }

                @Override
                public void onError(BrireDorWebException error) {
                    // On error only a toast is shown; the progress dialog stays up until it is
                    // cancelled or onStop dismisses it.
                    Toast.makeText(ProfileEditActivity.this, "The internet connection appears to be offline", Toast.LENGTH_LONG).show();
                }
            });

        } catch (BrireDorWebException e) {
            // This catches errors thrown while starting the request; errors that occur during the
            // request arrive through onError instead.
            Crashlytics.logException(e);
            e.printStackTrace();
            Toast.makeText(ProfileEditActivity.this, "The internet connection appears to be offline", Toast.LENGTH_LONG).show();
        }
    }

    private void onPostSave(boolean hadAvatarUpdate) {
        // The "avatar.was.updated" extra lets the caller tell an avatar change apart from a
        // text-only save; both cases return RESULT_OK and close the screen.
        if(hadAvatarUpdate) {
            Intent data = new Intent();
            data.putExtra("avatar.was.updated", true);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_OK);
        }

        finish();
    }

    private void initEditPhotoButton(){
        View buttonEdit = findViewById(R.id.buttonEditProfile);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveImage must be chosen before the dialog so the camera output and the result
                // routing both target the avatar.
                saveImage = avatar_file;
                initDiaolog();
            }
        });

        View buttonEditThubmail = findViewById(R.id.buttonEditPhoto);
        buttonEditThubmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage = cover_file;
                initDiaolog();
            }
        });
    }

    private void initDiaolog(){
        String[] itemTitle = {"Camera","Gallery"};
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Select photo");
        alert.setItems(itemTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The indexes follow the order of itemTitle: 0 is Camera and 1 is Gallery.
                switch (which) {
                    case 0:
                        //camera
                        openCamera();
                        break;
                    case 1:
                        //gallery
                        openGallery();
                        break;
                }
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    private void openGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser's result comes back to onActivityResult with SELECT_PICTURE_FROM_GALLERY.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), Const.SELECT_PICTURE_FROM_GALLERY);
    }

    private void openCamera(){
        // The camera target sits under external storage, so without mounted media no capture is
        // attempted.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            showToastMessage("Cannot take photos without SD Card");
        } else {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // The FileProvider authority is the package name plus ".provider" and must match the
            // provider the app declares. The camera then writes the full image into saveImage.
            Uri outputFileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", saveImage);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            try {
                startActivityForResult(cameraIntent, Const.SELECT_PICTURE_FROM_CAMERA);
            } catch (ActivityNotFoundException e) {
                Crashlytics.logException(e);
                Log.e(TAG, "Err", e);
                Toast.makeText(this,getString(R.string.can_t_connect_to_camera_txt),Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled pick leaves the preview and any existing staging
        // file as they were.
        if(resultCode == RESULT_OK){
            if(requestCode==Const.SELECT_PICTURE_FROM_GALLERY){
                if(data == null) {
                    showCantLoadImageToast();
                } else {

                    Uri selectedImageUri = data.getData();
                    if(selectedImageUri == null) {
                        showCantLoadImageToast();
                    } else {

                        // getScheme on the intent returns the scheme of its data URI, the same URI
                        // as selectedImageUri.
                        String scheme = data.getScheme();
                        if(scheme == null) {
                            showCantLoadImageToast();
                        } else {

                            String filePath = null;

                            try {

                                // A "file" URI gives its path directly and a "content" URI is
                                // resolved by ImageUtils.getPath. Any other scheme, or an
                                // IllegalArgumentException, leaves filePath null and shows the
                                // toast.
                                if (scheme.equals("file")) {
                                    filePath = selectedImageUri.getPath();
                                } else if (scheme.equals("content")) {
                                    filePath = ImageUtils.getPath(selectedImageUri, this);
                                }
                            } catch(IllegalArgumentException e) { }

                            if(filePath == null) {
                                showCantLoadImageToast();
                            } else {

                                //LoadImage
                                BitmapFactory.Options options = new BitmapFactory.Options();

                                // The avatar gets the smaller target, a third of the screen width,
                                // because it is displayed smaller than the full-width cover.
                                boolean isAvatar = saveImage.equals(avatar_file);
                                if(isAvatar) {
                                    options.inSampleSize = ImageUtils.calculateInSampleSize(filePath,
                                            display_width / 3, display_width / 3);
                                } else {
                                    options.inSampleSize = ImageUtils.calculateInSampleSize(filePath,
                                            display_width, display_width);
                                }


                                Bitmap bitmap = null;
                                // Content URIs are decoded from the resolver's stream, while the
                                // resolved path is still needed for sizing and for the copy below.
                                if (scheme.equals("file")) {
                                    bitmap = BitmapFactory.decodeFile(filePath, options);
                                } else if (scheme.equals("content")) {
                                    bitmap = getBitmapForContentUri(selectedImageUri, options);
                                }

                                if(bitmap == null) {
                                    showCantLoadImageToast();
                                } else {

                                // The original file is copied, not the downsampled bitmap, so
                                // doSendData decodes the full source again at its own 500x500
                                // bounds.
                                FileUtils.copyFile(new File(filePath), saveImage);
                                if(isAvatar) {
                                    imageViewAvatar.setImageBitmap(bitmap);
                                } else {
                                    imageViewCover.setImageBitmap(bitmap);
                                }
                                }
                            }
                        }
                    }
                }
            }

            if(requestCode==Const.SELECT_PICTURE_FROM_CAMERA){
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving the memory of
                // the preview bitmap.
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                boolean isAvatar = saveImage.equals(avatar_file);

                // Only the four plain EXIF rotations map to degrees; flipped or undefined
                // orientations stay at 0. For example, ORIENTATION_ROTATE_270 gives 270.
                int rotate = 0;
                int orientation = ImageUtils.getExifData(saveImage.getAbsolutePath());
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        rotate = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                }

                if(isAvatar) {
                    options.inSampleSize = ImageUtils.calculateInSampleSize(saveImage.getAbsolutePath(),
                            display_width / 3, display_width / 3);
                } else {
                    options.inSampleSize = ImageUtils.calculateInSampleSize(saveImage.getAbsolutePath(),
                            display_width, display_width);
                }
                // No copy is needed here because the camera already wrote into saveImage.
                Bitmap image = BitmapFactory.decodeFile(saveImage.getAbsolutePath(), options);
                if(image == null) {
                    showCantLoadImageToast();
                } else {

                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotate);
                    // The rotation is applied only to the preview bitmap; the staging file itself
                    // is left untouched, and filtering smooths the rotated pixels.
                    Bitmap imageRotate = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
                            image.getHeight(), matrix, true);
                    if (isAvatar) {
                        imageViewAvatar.setImageBitmap(imageRotate);
                    } else {
                        imageViewCover.setImageBitmap(imageRotate);
                    }
                }
            }
        }
    }

    /**
     * A null URI returns null. If the stream cannot be opened, the error is logged and the decode
     * still runs on a null stream, and the caller treats a null bitmap as a failed load.
     */
    private Bitmap getBitmapForContentUri(Uri uriImage, BitmapFactory.Options options) {
        InputStream in;
        Bitmap bitmap = null;
        if (uriImage != null) {
            ContentResolver cr = this.getContentResolver();
            in = null;
            try {
                in = cr.openInputStream(uriImage);
            } catch (FileNotFoundException e) {
                Crashlytics.logException(e);
                Log.e(TAG, "Err", e);
            }
            bitmap = BitmapFactory.decodeStream(in, null, options);
            // The stream is closed only if it was opened; a close failure is logged and the
            // decoded bitmap is still returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "Err", e);
                }
            }
        }

        return bitmap;
    }

    private void showCantLoadImageToast() {
        showToastMessage("Can't load this image");
    }


    @Override
    protected void onDestroy() {
        // removeFile is given the bare staging names rather than the avatar_file and cover_file
        // objects.
        ImageUtils.removeFile(AVATAR_NAME);
        ImageUtils.removeFile(COVER_NAME);
        super.onDestroy();
    }
}
