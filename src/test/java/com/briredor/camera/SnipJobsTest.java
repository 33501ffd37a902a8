package com.briredor.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briredor.api.LocalBackend;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.User;
import com.briredor.camera.focus.CameraActivity;
import com.briredor.enums.CouponStatus;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.database.CouponImageDao;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.snipsnapapp.AppStartTest;
import com.briredor.snipsnapapp.BundlesActivity;
import com.briredor.snipsnapapp.ClearStackLauncherActivity;
import com.briredor.snipsnapapp.CouponsActivity;
import com.briredor.snipsnapapp.CropActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.view.CropView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ls.model.Model;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Snipping as a signed-in user does it from the sliding menu's camera button: snap, import, scan a
 * bundle's QR code, crop and save, and the upload queue sending the coupon to the stub server.
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PhoneCamera.class, PhoneSurfaceView.class})
public class SnipJobsTest {

    private static String server;
    private Application app;

    @BeforeClass
    public static void pointAtServer() {
        server = LocalBackend.start();
    }

    /** A phone with a rear camera mounted at 90 degrees, free storage and a signed-in user. */
    @Before
    public void phone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        rear.orientation = 90;
        ShadowCamera.addCameraInfo(0, rear);
        setFreeBlocks(50000);
        PhoneCamera.scene = jpeg(Color.YELLOW);
        signIn("snip." + System.nanoTime() + "@example.com");
    }

    @Test
    public void snapFrontAndBackCropSaveAndTheQueueUploadsIt() throws Exception {
        CameraActivity camera = openCamera();
        snap(camera, R.id.camera_back_thumb);
        PhoneCamera.scene = jpeg(Color.CYAN);
        snap(camera, R.id.camera_front_thumb);
        assertFalse(camera.findViewById(R.id.camera_button).isEnabled());

        CropActivity crop = useTheseAndCrop(camera, 90);
        assertEquals(View.VISIBLE, crop.findViewById(R.id.crop_bar).getVisibility());
        crop.findViewById(R.id.btnBackSide).performClick();
        assertEquals(View.VISIBLE, crop.findViewById(R.id.crop_view_back).getVisibility());
        // private: the toggle starts public (the keep-private setting is off)
        crop.findViewById(R.id.toggleButtonPublicWrapper).performClick();
        Intent next = save(crop);

        List<CouponVO> pen = coupons().getHoldingPenCoupons();
        assertEquals(1, pen.size());
        assertFalse(pen.get(0).isPublic());
        assertEquals(2, new CouponImageDao().getCouponPhotos(pen.get(0).getId().intValue()).size());

        // My coupons starts the upload queue
        myCoupons(next);
        JsonObject uploaded = awaitUploaded(2);
        assertFalse(uploaded.get("is_public").getAsBoolean());
    }

    @Test
    public void tapOnThePreviewFocusesThereAndTheNextShotUsesThatFocus() throws Exception {
        CameraActivity camera = openCamera();
        View preview = camera.findViewById(R.id.preview_layout);
        long t = SystemClock.uptimeMillis();
        float x = preview.getWidth() / 2f;
        float y = preview.getHeight() / 2f;
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(1, PhoneCamera.focusRuns);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.focus_indicator_rotate_layout).getVisibility());
        Camera.Parameters params = PhoneCamera.opened.getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, params.getFocusMode());
        assertEquals(1, params.getFocusAreas().size());
        // in the camera's -1000..1000 coordinates, centred across (the tap was mid-width)
        Rect area = params.getFocusAreas().get(0).rect;
        assertEquals(0, area.centerX(), 1);
        assertTrue(new Rect(-1000, -1000, 1000, 1000).contains(area));

        // once the camera reports focus, the shot is taken at once, without focusing again
        assertTrue(waitFor(() -> !((ShadowCamera) Shadow.extract(PhoneCamera.opened)).hasRequestedAutoFocus()));
        snap(camera, R.id.camera_back_thumb);
        assertEquals(1, PhoneCamera.focusRuns);
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.focus_indicator_rotate_layout).getVisibility());
    }

    @Test
    public void importFromTheGalleryOpensCropWithIt() throws Exception {
        CameraActivity camera = openCamera();
        File picked = new File(app.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(jpeg(Color.MAGENTA));
        }
        pickFromGallery(camera, Uri.fromFile(picked));
        assertTrue(waitFor(() -> camera.findViewById(R.id.camera_usebutton).getVisibility() == View.VISIBLE));

        CropActivity crop = useTheseAndCrop(camera, 90);
        assertEquals(View.GONE, crop.findViewById(R.id.crop_bar).getVisibility());
        CropView front = (CropView) crop.findViewById(R.id.crop_view_front);
        assertTrue(waitFor(() -> !front.isBitMapNull()));
    }

    @Test
    public void galleryFileThatIsNoImageIsRefused() throws Exception {
        CameraActivity camera = openCamera();
        File text = new File(app.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes(StandardCharsets.UTF_8));
        }
        pickFromGallery(camera, Uri.fromFile(text));
        assertEquals("Not an image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.camera_usebutton).getVisibility());
    }

    @Test
    public void qrCodeOfABundleOpensItAndOtherTextIsAnInvalidBundleCode() throws Exception {
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.camera_switchlayout).performClick();
        View invalid = camera.findViewById(R.id.invalid_bundle_code);

        showFrame("https://elsewhere.example/hello", 0);
        assertTrue(waitFor(() -> invalid.getVisibility() == View.VISIBLE));
        assertEquals(camera.getString(R.string.label_invalid_bundle_code), ((TextView) invalid).getText().toString());

        // the code of one of the server's bundles, under the setting's web address
        JsonObject picks = AppStartTest.asUser(profiles().getCredentials().getUsername(), "GET", "bundles/featured", null)
                .getAsJsonArray().get(0).getAsJsonObject();
        String bundle = CameraActivity.Const.CAMERA_QR_URL + picks.get("id").getAsString();
        assertTrue(bundle.startsWith(server));
        // the hand holding the phone turns a little from frame to frame; a few frames read it
        Intent opened = null;
        for (int turn = 0; opened == null && turn <= 20; turn += 10) {
            showFrame(bundle, turn);
            awaitBackgroundTasks();
            opened = LocalBackend.started(0, LocalBackend.startOf(BundlesActivity.class));
        }
        assertTrue("BundlesActivity not started", opened != null);
        assertEquals(bundle + ".json", opened.getStringExtra("extra.bunle.url"));
        assertFalse(opened.getBooleanExtra("extra.is.bunle.my", true));
        assertTrue(camera.isFinishing());
        BundlesActivity shown = Robolectric.buildActivity(BundlesActivity.class, opened).setup().get();
        ListView coupons = (ListView) shown.findViewById(R.id.listViewFeatured);
        assertTrue(waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() >= picks.get("num_coupons").getAsInt()));
        assertEquals(picks.get("name").getAsString(), shown.getSupportActionBar().getTitle());
    }

    @Test
    public void uploadFailedOfflineStaysInTheHoldingPenAndIsSentAgain() throws Exception {
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        CameraActivity camera = openCamera();
        snap(camera, R.id.camera_back_thumb);
        ActivityController<CouponsActivity> myCoupons = myCoupons(save(useTheseAndCrop(camera, 90)));

        // the upload was tried and the coupon went back to saved, in the holding pen
        assertTrue(waitFor(() -> coupons().getHoldingPenCoupons().size() == 1
                && coupons().getHoldingPenCoupons().get(0).getIsProcessed() == CouponStatus.SAVED.getKey()));
        TextView header = (TextView) myCoupons.get().findViewById(R.id.textViewHeaderText);
        assertTrue(header.getText().toString().contains("1 coupon "));
        assertEquals(0, onServer().size());

        // back online, the coupons screen comes back to the front and sends it
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        myCoupons.pause().resume();
        awaitUploaded(1);
    }

    @Test
    public void lowStorageShowsTheOutOfStorageWarningAndSavesNothing() throws Exception {
        CameraActivity camera = openCamera();
        snap(camera, R.id.camera_back_thumb);
        CropActivity crop = useTheseAndCrop(camera, 90);
        setFreeBlocks(100); // 400 KB
        save(crop);
        String warning = app.getString(R.string.out_of_storage_warning_dialog_message);
        assertTrue(waitFor(() -> warning.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(coupons().getAllCoupon().isEmpty());
    }

    // ---- the user's steps ----

    /** The sliding menu's camera button: the stack-clearing launcher opens the camera. */
    private CameraActivity openCamera() throws Exception {
        Robolectric.buildActivity(ClearStackLauncherActivity.class,
                ClearStackLauncherActivity.newInstanceIntent(app, ClearStackLauncherActivity.ScreenToLaunch.CAMERA)).setup();
        // shown, its window has the focus
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started(CameraActivity.class))
                .setup().windowFocusChanged(true).get();
        assertTrue(waitFor(() -> ((ShadowCamera) Shadow.extract(PhoneCamera.opened)).isPreviewing()));
        return camera;
    }

    private static void snap(CameraActivity camera, int thumbId) throws Exception {
        camera.findViewById(R.id.camera_button).performClick();
        ImageView thumb = (ImageView) camera.findViewById(thumbId);
        assertTrue(waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable));
        assertTrue(waitFor(() -> camera.findViewById(R.id.camera_usebutton).getVisibility() == View.VISIBLE));
    }

    /** A gallery app answers the library button's pick with the given picture. */
    private void pickFromGallery(CameraActivity camera, Uri picture) {
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);

        camera.findViewById(R.id.camera_library).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    private CropActivity useTheseAndCrop(CameraActivity camera, int rotation) throws Exception {
        camera.findViewById(R.id.camera_usebutton).performClick();
        Intent crop = started(CropActivity.class);
        assertEquals(rotation, crop.getIntExtra(CropActivity.INITIAL_PHOTO_ROTATION, -1));
        assertTrue(camera.isFinishing());
        return Robolectric.buildActivity(CropActivity.class, crop).setup().get();
    }

    /** Save in the crop screen's menu; the app goes on to My coupons through this intent. */
    private static Intent save(CropActivity crop) throws Exception {
        shadowOf(crop).clickMenuItem(R.id.save);
        Intent launcher = started(ClearStackLauncherActivity.class);
        assertTrue(crop.isFinishing());
        return launcher;
    }

    private static ActivityController<CouponsActivity> myCoupons(Intent launcher) throws Exception {
        Robolectric.buildActivity(ClearStackLauncherActivity.class, launcher).setup();
        return Robolectric.buildActivity(CouponsActivity.class, started(CouponsActivity.class)).setup();
    }

    /**
     * The camera's next preview frame shows this text as a QR code, four fifths of the frame's
     * height across, turned by the given degrees.
     */
    private static void showFrame(String text, int turn) throws Exception {
        Camera.Size size = PhoneCamera.opened.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        double module = size.height * 0.8 / code.getWidth();
        double cos = Math.cos(Math.toRadians(turn)), sin = Math.sin(Math.toRadians(turn));
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                double dx = x + 0.5 - size.width / 2.0, dy = y + 0.5 - size.height / 2.0;
                double u = (cos * dx + sin * dy) / module + code.getWidth() / 2.0;
                double v = (cos * dy - sin * dx) / module + code.getHeight() / 2.0;
                boolean dark = u >= 0 && v >= 0 && u < code.getWidth() && v < code.getHeight() && code.get((int) u, (int) v);
                nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        ((ShadowCamera) Shadow.extract(PhoneCamera.opened)).invokePreviewCallback(nv21);
    }

    /**
     * Waits until the background tasks started so far have reported back: AsyncTasks run one
     * after another, so a task started now reports after them.
     */
    private static void awaitBackgroundTasks() throws Exception {
        AtomicReference<Boolean> done = new AtomicReference<Boolean>(false);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                done.set(true);
            }
        }.execute();
        assertTrue(waitFor(done::get));
    }

    // ---- the phone, the server and the app's state ----

    private static void setFreeBlocks(int blocks) {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, blocks, blocks);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
    }

    private static byte[] jpeg(int color) {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(120, 90, 520, 390, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static CouponsProxy coupons() {
        return (CouponsProxy) Model.instance().getProxy("coupons.proxy");
    }

    private static ProfileProxy profiles() {
        return (ProfileProxy) Model.instance().getProxy("profile.proxy");
    }

    /** Signs a new user up on the server and in on the phone, through the app's own classes. */
    private static void signIn(String email) throws Exception {
        User user = new User();
        user.email = email;
        user.password = "secret-" + email.hashCode();
        user.firstName = "Cam";
        user.lastName = "Snip";
        AtomicReference<Object> outcome = new AtomicReference<Object>();
        BrireDorWebApiAccessor.signUp(user, into(outcome));
        assertTrue(waitFor(() -> outcome.get() != null));
        assertFalse(String.valueOf(outcome.get()), outcome.get() instanceof BrireDorWebException);
        outcome.set(null);
        profiles().login(user.email, user.password, into(outcome));
        assertTrue(waitFor(() -> profiles().isSignedIn()));
    }

    private static <T> BrireDorResultListener<T> into(final AtomicReference<Object> outcome) {
        return new BrireDorResultListener<T>() {
            @Override
            public void onResult(T result) {
                outcome.set(result == null ? Boolean.TRUE : result);
            }

            @Override
            public void onError(BrireDorWebException error) {
                outcome.set(error);
            }
        };
    }

    /** The signed-in user's coupons as the stub server holds them. */
    private static JsonArray onServer() throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(server + "users/me/coupons").openConnection();
        get.setRequestProperty("Authorization", profiles().getAuthHeader());
        try (InputStreamReader in = new InputStreamReader(get.getInputStream(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(in);
            return body.isJsonArray() ? body.getAsJsonArray() : body.getAsJsonObject().getAsJsonArray("coupons");
        }
    }

    /**
     * The server holds the one coupon with its images; on the phone it stays in the holding pen,
     * now with the server's id, while the server processes it.
     */
    private static JsonObject awaitUploaded(int images) throws Exception {
        assertTrue(waitFor(() -> onServer().size() == 1));
        JsonObject uploaded = onServer().get(0).getAsJsonObject();
        assertEquals(images, uploaded.get("image_count").getAsInt());
        String guid = uploaded.get("guid").getAsString();
        assertTrue(waitFor(() -> coupons().getHoldingPenCoupons().size() == 1
                && guid.equals(coupons().getHoldingPenCoupons().get(0).getGuid())));
        assertEquals(CouponStatus.PROCESSING.getKey(), coupons().getHoldingPenCoupons().get(0).getIsProcessed());
        return uploaded;
    }

    private static Intent started(Class<? extends Activity> type) throws Exception {
        Intent found = LocalBackend.started(15000, LocalBackend.startOf(type));
        assertTrue(type.getSimpleName() + " not started", found != null);
        return found;
    }

    /** Runs the main looper (and lets background work go on) until the condition holds. */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return LocalBackend.waitFor(15000, condition);
    }
}
