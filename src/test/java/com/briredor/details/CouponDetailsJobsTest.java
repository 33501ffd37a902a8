package com.briredor.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briredor.api.LocalBackend;
import com.briredor.api.spotzot.SpotzotIntentService;
import com.briredor.model.SettingsProxy;
import com.briredor.model.coupons.CouponDisplayable;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.database.CouponImageDao;
import com.briredor.snipsnapapp.AppLauncher;
import com.briredor.snipsnapapp.AppStartTest;
import com.briredor.snipsnapapp.ClearStackLauncherActivity;
import com.briredor.snipsnapapp.CouponDetailsActivity;
import com.briredor.snipsnapapp.CouponDetailsInfoActivity;
import com.briredor.snipsnapapp.CouponMoreActivity;
import com.briredor.snipsnapapp.CouponsActivity;
import com.briredor.snipsnapapp.CropActivity;
import com.briredor.snipsnapapp.MoveToBundleActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.RedeemActivity;
import com.briredor.snipsnapapp.ReportCouponActivity;
import com.briredor.snipsnapapp.ReportCouponEnum;
import com.briredor.snipsnapapp.SplashActivity;
import com.briredor.stubserver.ServerProbe;
import com.briredor.stubserver.StubServer;
import com.briredor.utils.DateUtils;
import com.briredor.view.LocationRestrictionWarningPrompt;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ls.model.Model;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A coupon's details screen and its actions, by a signed-in user against a stub
 * server of its own (its probe marks coupons restricted or with a partner pixel, and reads a
 * user's hold on a coupon).
 */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailsJobsTest {

    private static StubServer server;
    private String email;
    private Context app;

    @BeforeClass
    public static void pointAtServer() {
        server = LocalBackend.server();
    }

    @Before
    public void user() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppLauncher.giveFreeStorage();
        email = "details." + System.nanoTime() + "@example.com";
        AppStartTest.signUpAndSignIn(email);
    }

    /** A banner opens a coupon by the JSON it carries or by its guid: the page, its info screen, then a snip and a share. */
    @Test
    public void bannerOpensACouponByItsJsonOrGuidWithItsInfoThenSnipsAndSharesIt() throws Exception {
        JsonObject banner = call("GET", "users/me/activity/featured?before=-1&widgets=true", null).getAsJsonObject()
                .getAsJsonArray("events").get(0).getAsJsonObject().getAsJsonObject("object");
        JsonObject json = banner.getAsJsonArray("items").get(1).getAsJsonObject().getAsJsonObject("link").getAsJsonObject("object");
        String guid = json.get("guid").getAsString();
        CouponDetailsActivity byJson = open(CouponDetailsActivity.newInstanceIntent(app, json.toString()));
        CouponDetailsActivity details = open(CouponDetailsActivity.newInstanceIntentWithGuid(app, guid));
        for (CouponDetailsActivity screen : new CouponDetailsActivity[] {byJson, details}) {
            assertEquals("$1 off", text(page(screen), R.id.textViewCouponDetail));
            assertEquals("FreshMart", text(page(screen), R.id.textViewStoreTitle));
            shadowOf(screen).clickMenuItem(R.id.viewCouponDetails);
            View info = Robolectric.buildActivity(CouponDetailsInfoActivity.class, nextStarted()).setup().get().getWindow().getDecorView();
            assertEquals("FreshMart", text(info, R.id.editTextIhop));
            assertEquals("$1 off", text(info, R.id.text));
            assertEquals("Fresh bananas", text(info, R.id.editProduct));
        }

        page(details).findViewById(R.id.CouponsButtonView03).performClick();
        waitFor(() -> ServerProbe.holding(server, email, guid) != null);
        assertTrue(coupons().checkIsCouponSnipped(guid));

        // shared with a short link of the server's that leads to the coupon
        page(details).findViewById(R.id.CouponsButtonView01).performClick();
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("$1 off"));
        HttpURLConnection link = (HttpURLConnection) new URL(text.substring(text.indexOf("Check it out: ") + 14)).openConnection();
        link.setInstanceFollowRedirects(false);
        assertEquals(server.baseUrl() + "coupons/" + guid, link.getHeaderField("Location"));
    }

    /** A link to a coupon goes through the app's start to My coupons, which opens it by its guid. */
    @Test
    public void aCouponLinkOpensItsDetailsByGuid() throws Exception {
        String guid = sample(5);
        Method startApp = Class.forName("com.briredor.snipsnapapp.AppLauncher").getDeclaredMethod("startApp", Intent.class);
        startApp.setAccessible(true);
        Intent link = new Intent(app, SplashActivity.class).setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("briredor://app?screen=coupon&target=" + guid));
        @SuppressWarnings("unchecked")
        List<Activity> screens = (List<Activity>) startApp.invoke(null, link);
        assertEquals(CouponsActivity.class, screens.get(screens.size() - 2).getClass());
        CouponDetailsActivity details = (CouponDetailsActivity) screens.get(screens.size() - 1);
        waitFor(() -> pager(details).getAdapter() != null && pager(details).getAdapter().getCount() == 1);
        assertEquals("Buy 1 Get 1", text(page(details), R.id.textViewCouponDetail));
        assertEquals("BookNook", text(page(details), R.id.textViewStoreTitle));
    }

    /** My coupons open the details on the tapped coupon, and the pager goes on to the next one. */
    @Test
    public void myCouponOpensOnTheTappedOneAndPagesToTheNext() throws Exception {
        String first = upload();
        ServerProbe.process(server, first, "GadgetHub", "$3 off cables");
        ServerProbe.process(server, upload(), "BookNook", "$2 off books");
        CouponDetailsActivity details = fromMyCoupons(first);
        ViewPager pager = pager(details);
        TextView counter = (TextView) details.findViewById(R.id.tvCounter);
        int at = pager.getCurrentItem();
        assertEquals((at + 1) + " of 2", counter.getText().toString());
        pager.setCurrentItem(1 - at);
        assertEquals((2 - at) + " of 2", counter.getText().toString());
    }

    /** My own coupon (uploaded from my other phone): made private, reported, deleted. */
    @Test
    public void myCouponMadePrivateThenReportedThenDeleted() throws Exception {
        String guid = upload();
        ServerProbe.process(server, guid, "GadgetHub", "$3 off cables");
        CouponDetailsActivity details = fromMyCoupons(guid);
        CompoundButton lock = (CompoundButton) page(details).findViewById(R.id.tbLockText);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertTrue(lock.isChecked());
        lock.performClick();
        waitFor(() -> ServerProbe.holding(server, email, guid).contains("public=false"));
        assertFalse(coupons().getCouponByGuid(guid).isPublic());
        // a rebuilt page still shows it private
        pager(details).getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CompoundButton) page(details).findViewById(R.id.tbLockText)).isChecked());

        shadowOf(details).clickMenuItem(R.id.reportCoupon);
        ReportCouponActivity report = Robolectric.buildActivity(ReportCouponActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        MenuItem send = shadowOf(report).getOptionsMenu().findItem(R.id.send);
        assertFalse(send.isEnabled());
        TextView reason = (TextView) report.findViewById(R.id.button2);
        assertEquals(ReportCouponEnum.PRIVATE_INFORMATION.getText(), reason.getText().toString());
        reason.performClick();
        assertTrue(send.isEnabled());
        ((EditText) report.findViewById(R.id.details)).setText("  It shows my card number ");
        shadowOf(report).clickMenuItem(R.id.send);
        assertTrue(report.isFinishing());
        String complaint = "complaint=" + ReportCouponEnum.PRIVATE_INFORMATION.getText() + ": It shows my card number";
        waitFor(() -> ServerProbe.holding(server, email, guid).contains(complaint));

        shadowOf(details).clickMenuItem(R.id.deleteCoupon);
        assertTrue(details.isFinishing());
        assertNull(coupons().getCouponByGuid(guid));
        waitFor(() -> ServerProbe.holding(server, email, guid) == null);
    }

    /** Edit: a new back photo through the camera and the crop screen, then face value, store, expiry and notes, saved and shown. */
    @Test
    public void editSavesANewBackPhotoAndTheNewValues() throws Exception {
        String guid = sample(1);
        call("POST", "users/me/updates", "{\"events\":[{\"type\":\"coupon_snip\",\"payload\":{\"guid\":\"" + guid + "\"}}]}");
        CouponDetailsActivity details = fromMyCoupons(guid);
        shadowOf(details).clickMenuItem(R.id.editCouponDetails);
        ShadowActivity.IntentForResult started = startedForResult(details);
        CouponMoreActivity edit = Robolectric.buildActivity(CouponMoreActivity.class, started.intent).setup().get();
        assertEquals("$5 off $25", text(edit.getWindow().getDecorView(), R.id.text));
        ((TextView) edit.findViewById(R.id.text)).setText("$6 off $25");

        // the back photo: the camera writes it, the crop screen stores it; the typed value stays
        edit.findViewById(R.id.button2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = startedForResult(edit).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "coupon_back.jpg"))) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        Intent toCrop = startedForResult(edit).intent;
        assertTrue(toCrop.getBooleanExtra(CropActivity.EXTRA_IS_PHOTO_BACK, false));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop).setup().get();
        long id = coupons().getCouponIdByGUID(guid);
        int photos = new CouponImageDao().getCouponPhotos(id).size();
        shadowOf(crop).clickMenuItem(R.id.save);
        waitFor(() -> crop.isFinishing());
        assertEquals(photos + 1, new CouponImageDao().getCouponPhotos(id).size());
        shadowOf(edit).receiveResult(toCrop, 120, shadowOf(crop).getResultIntent());
        assertEquals("Update", text(edit.getWindow().getDecorView(), R.id.button2));
        assertEquals("$6 off $25", text(edit.getWindow().getDecorView(), R.id.text));

        ((TextView) edit.findViewById(R.id.editTextIhop)).setText("FreshMart Downtown");
        ((TextView) edit.findViewById(R.id.editOfferDeatils)).setText("Only on weekdays");
        edit.findViewById(R.id.eitTextexpirationDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar expiry = Calendar.getInstance();
        expiry.clear();
        expiry.set(2031, Calendar.MARCH, 15);
        find(date.getWindow().getDecorView(), CalendarView.class).setDate(expiry.getTimeInMillis());
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03/15/2031", text(edit.getWindow().getDecorView(), R.id.eitTextexpirationDate));
        shadowOf(edit).clickMenuItem(R.id.save);
        shadowOf(details).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        CouponVO saved = coupons().getCouponByGuid(guid);
        assertEquals("$6 off $25", saved.getFaceValue());
        assertEquals("FreshMart Downtown", saved.getStore());
        assertEquals("Only on weekdays", saved.getOfferDetails());
        assertEquals(expiry.getTimeInMillis() / 1000, saved.getExpirationDateDouble().longValue());
        assertEquals("$6 off $25", text(page(details), R.id.textViewCouponDetail));
        assertEquals("FreshMart Downtown", text(page(details), R.id.textViewStoreTitle));
        assertEquals("Only on weekdays", text(page(details), R.id.textViewStoreDescription));
        assertEquals(DateUtils.expirationDate(saved.getExpirationDateDouble()).toString(), text(page(details), R.id.textViewExpires));
    }

    /** A coupon valid only near its store: refused with location services off, approved after a fix near the store. */
    @Test
    public void locationRestrictedCouponIsRefusedWithoutAFixAndApprovedAfterOne() throws Exception {
        String guid = sample(1);
        ServerProbe.restrictToStore(server, guid);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        CouponDetailsActivity off = open(CouponDetailsActivity.newInstanceIntentWithGuid(app, guid));
        assertEquals(app.getString(R.string.loc_restricted_services_off_coupons), text(page(off), R.id.tvPercents));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocationRestrictionWarningPrompt.class));
        assertEquals(View.VISIBLE, page(off).findViewById(R.id.locationRestrictionButton).getVisibility());

        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        CouponDetailsActivity details = open(CouponDetailsActivity.newInstanceIntentWithGuid(app, guid));
        assertEquals(app.getString(R.string.loc_restricted_services_checking_location_coupons), text(page(details), R.id.tvPercents));
        Location atTheStore = new Location(LocationManager.NETWORK_PROVIDER);
        atTheStore.setLatitude(40.7501);
        atTheStore.setLongitude(-73.9899);
        shadowOf(locations).simulateLocation(atTheStore);
        waitFor(() -> app.getString(R.string.new_store).equals(text(page(details), R.id.tvPercents)));
    }

    /** Samsung Wallet (enabled in the server's config) and the Spotzot pixel on redeem. */
    @Test
    public void walletTicketFromTheAddButtonAndThePixelOnRedeem() throws Exception {
        // the app's start loads the server's config
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> settings().getConfig() != null && settings().getConfig().isSamsung_wallet_enabled());
        nextStarted();
        String guid = sample(2);
        ServerProbe.addPixel(server, guid);
        CouponDetailsActivity details = open(CouponDetailsActivity.newInstanceIntentWithGuid(app, guid));
        page(details).findViewById(R.id.CouponsButtonView03).performClick();
        waitFor(() -> ServerProbe.holding(server, email, guid) != null);

        // no wallet app on the phone: the add button goes straight to the bundles
        page(details).findViewById(R.id.btnShare).performClick();
        assertEquals(MoveToBundleActivity.class.getName(), startedForResult(details).intent.getComponent().getClassName());

        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.sec.android.wallet";
        shadowOf(app.getPackageManager()).installPackage(wallet);
        page(details).findViewById(R.id.btnShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.add_to_dialog_samsung_wallet), shadowOf(chooser).getItems()[1].toString());
        shadowOf(chooser).clickOnItem(1);
        String ticket = call("GET", "samsung-tickets/" + guid, null).getAsJsonObject().get("ticket_id").getAsString();
        ShadowActivity.IntentForResult[] download = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (download[0] = startedForResult(details)) != null);
        assertEquals("com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity", download[0].intent.getComponent().getClassName());
        assertEquals(ticket, download[0].intent.getStringExtra("TICKET_ID"));

        // redeem, back from it, "did it work?" yes: the redeem and the partner's pixel
        page(details).findViewById(R.id.CouponsButtonView03).performClick();
        Intent redeem = startedForResult(details).intent;
        shadowOf(details).receiveResult(redeem, 100, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYup).performClick();
        waitFor(() -> ServerProbe.holding(server, email, guid).contains("redeem=2"));
        assertEquals(2, coupons().getCouponByGuid(guid).getRedeemStatus());
        Intent pixel = shadowOf(details).getNextStartedService();
        while (!SpotzotIntentService.class.getName().equals(pixel.getComponent().getClassName())) {
            pixel = shadowOf(details).getNextStartedService();
        }
        Robolectric.buildIntentService(SpotzotIntentService.class, pixel).create().handleIntent();
        assertTrue(ServerProbe.pixelHits(server), ServerProbe.pixelHits(server).contains("c=" + guid + "&uid="));
    }

    /** With a browser on the phone: an in-store coupon redeems in the app, an online offer in the browser. */
    @Test
    public void redeemOpensTheAppForAnInStoreCouponAndTheBrowserForAnOnlineOffer() throws Exception {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        String inStore = sample(1);
        String online = sample(3);
        ServerProbe.addOffer(server, online, "https://shop.example/deal");

        CouponDetailsActivity details = open(CouponDetailsActivity.newInstanceIntentWithGuid(app, inStore));
        page(details).findViewById(R.id.CouponsButtonView03).performClick();
        waitFor(() -> ServerProbe.holding(server, email, inStore) != null);
        page(details).findViewById(R.id.CouponsButtonView03).performClick();
        Intent redeem = startedForResult(details).intent;
        assertEquals(RedeemActivity.class.getName(), redeem.getComponent().getClassName());
        RedeemActivity tabs = Robolectric.buildActivity(RedeemActivity.class, redeem).setup().get();
        assertEquals("00004401014", ((TextView) tabs.findViewById(R.id.viewFlipper).findViewById(R.id.textViewCode)).getText().toString());

        CouponDetailsActivity offer = open(CouponDetailsActivity.newInstanceIntentWithGuid(app, online));
        page(offer).findViewById(R.id.CouponsButtonView03).performClick();
        waitFor(() -> ServerProbe.holding(server, email, online) != null);
        page(offer).findViewById(R.id.CouponsButtonView03).performClick();
        Intent page = startedForResult(offer).intent;
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://shop.example/deal", page.getDataString());
    }

    // ---- helpers ----

    private CouponDetailsActivity open(Intent intent) throws Exception {
        CouponDetailsActivity details = Robolectric.buildActivity(CouponDetailsActivity.class, intent).setup().get();
        waitFor(() -> pager(details).getAdapter() != null && pager(details).getAdapter().getCount() > 0);
        return details;
    }

    /** Opens My coupons as the sliding menu does, waits for its sync and taps the coupon's row. */
    private CouponDetailsActivity fromMyCoupons(String guid) throws Exception {
        Robolectric.buildActivity(ClearStackLauncherActivity.class,
                ClearStackLauncherActivity.newInstanceIntent(app, ClearStackLauncherActivity.ScreenToLaunch.COUPONS)).setup();
        CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class, nextStarted()).setup().get();
        ListView list = (ListView) coupons.findViewById(R.id.listViewCoupons);
        waitFor(() -> row(list, guid) >= 0);
        list.getAdapter().getView(row(list, guid), null, list).performClick();
        return open(nextStarted());
    }

    private static int row(ListView list, String guid) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CouponDisplayable && guid.equals(((CouponDisplayable) item).getGuid())) {
                return i;
            }
        }
        return -1;
    }

    private static Intent nextStarted() throws Exception {
        Intent found = LocalBackend.started(15000, next -> true);
        assertTrue("timed out", found != null);
        return found;
    }

    /** The next activity started for a result (plain starts, e.g. the splash screen's, are passed over). */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        while (next != null && next.requestCode < 0) {
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ViewPager pager(Activity details) {
        return (ViewPager) details.findViewById(R.id.viewSwitcher);
    }

    /** The page of the pager's current coupon. */
    private static View page(Activity details) {
        ViewPager pager = pager(details);
        return pager.getChildAt(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static CouponsProxy coupons() {
        return (CouponsProxy) Model.instance().getProxy("coupons.proxy");
    }

    private static SettingsProxy settings() {
        return (SettingsProxy) Model.instance().getProxy("settings.proxy");
    }

    private String sample(int index) throws Exception {
        return call("GET", "samples", null).getAsJsonArray().get(index).getAsJsonObject().get("guid").getAsString();
    }

    /** A photo coupon uploaded from the user's other phone, public. */
    private String upload() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--part\r\nContent-Disposition: form-data; name=\"share\"\r\n\r\n1\r\n--part\r\n"
                + "Content-Disposition: form-data; name=\"file-1\"; filename=\"front.png\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(png.toByteArray());
        body.write("\r\n--part--\r\n".getBytes(StandardCharsets.UTF_8));
        return request("POST", "users/me/coupons", "multipart/form-data; boundary=part", body.toByteArray())
                .getAsJsonObject().get("guid").getAsString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", LocalBackend.waitFor(15000, condition));
    }

    private JsonElement call(String method, String path, String json) throws Exception {
        return request(method, path, "application/json", json == null ? null : json.getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement request(String method, String path, String type, byte[] body) throws Exception {
        return JsonParser.parseString(LocalBackend.call(server.baseUrl() + path, email, "secret-" + email.hashCode(), method, type, body));
    }
}
