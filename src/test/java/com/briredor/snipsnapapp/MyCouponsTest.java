package com.briredor.snipsnapapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.briredor.adapters.CouponsAdapter;
import com.briredor.api.LocalBackend;
import com.briredor.model.coupons.CouponDisplayable;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.signup.AccountActivity;
import com.briredor.view.FastCouponPreview;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ls.model.AppSettings;
import com.ls.model.Model;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My coupons from the sliding menu, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MyCouponsTest {

    private String email;
    private Context app;

    @BeforeClass
    public static void pointAtServer() {
        AppLauncher.serverUrl();
    }

    @Before
    public void user() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a phone with free storage: coupons are saved only with 3 MB or more free
        AppLauncher.giveFreeStorage();
        newProcess();
        email = "mine." + System.nanoTime() + "@example.com";
        AppStartTest.signUpAndSignIn(email);
    }

    @Test
    public void listShowsTheServersCouponsAndALaterChangeAfterTheNextSync() throws Exception {
        List<String> guids = snipOnOtherDevice(0, 1, 3);
        CouponsActivity coupons = openMyCoupons();
        assertEquals(sorted(Arrays.asList("$1 off", "$5 off $25", "$10 off")), sorted(titles(coupons)));

        // another device drops one coupon and snips one more; refresh syncs since the last time
        serverEvent("coupon_delete", guids.get(0));
        snipOnOtherDevice(5);
        shadowOf(coupons).clickMenuItem(R.id.refresh);
        waitFor(() -> titles(coupons).contains("Buy 1 Get 1"));
        assertEquals(sorted(Arrays.asList("$5 off $25", "$10 off", "Buy 1 Get 1")), sorted(titles(coupons)));
    }

    @Test
    public void emptyListShowsTheNoCouponsView() throws Exception {
        CouponsActivity coupons = openMyCoupons();
        assertTrue(titles(coupons).isEmpty());
        assertEquals(View.GONE, coupons.findViewById(R.id.listViewCoupons).getVisibility());
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.discover_screen_empty).getVisibility());
    }

    @Test
    public void syncAsksOnlyForChangesSinceTheStoredServerTime() throws Exception {
        List<String> guids = snipOnOtherDevice(0, 2);
        openMyCoupons();
        String since = AppSettings.getLastUpdateTime(app);
        assertTrue(since, since.matches("\\d{10}\\.\\d+"));

        // a row lost locally is not sent again while unchanged on the server...
        proxy().deleteCouponByGuid(guids.get(0));
        CouponsActivity again = openMyCoupons();
        assertEquals(Arrays.asList("20% off"), titles(again));
        assertTrue(Double.parseDouble(AppSettings.getLastUpdateTime(app)) > Double.parseDouble(since));
        // ...but comes back with everything when syncing from the start of time
        AppSettings.saveLastUpdateTime(app, "0.0");
        CouponsActivity full = openMyCoupons();
        assertEquals(Arrays.asList("$1 off", "20% off"), sorted(titles(full)));
    }

    @Test
    public void storesViewGroupsCouponsAndOpensOneStore() throws Exception {
        snipOnOtherDevice(0, 1, 3);
        CouponsActivity coupons = openMyCoupons();
        pickSort(coupons, 3);
        ViewFlipper flipper = (ViewFlipper) coupons.findViewById(R.id.viewFlipper);
        assertEquals(2, flipper.getDisplayedChild());
        ListView stores = (ListView) flipper.getChildAt(2).findViewById(R.id.listViewStores);
        List<String> names = new ArrayList<String>();
        View freshMart = null;
        for (int i = 0; i < stores.getAdapter().getCount(); i++) {
            View row = stores.getAdapter().getView(i, null, stores);
            if (row instanceof TextView) {
                names.add(((TextView) row).getText().toString());
                continue;
            }
            String name = ((TextView) row.findViewById(android.R.id.title)).getText().toString();
            names.add(name + ": " + ((TextView) row.findViewById(R.id.coupon_details)).getText());
            freshMart = name.equals("FreshMart") ? row : freshMart;
        }
        assertEquals(Arrays.asList("F", "FreshMart: 2 Coupons", "G", "GadgetHub: 1 Coupons"), names);

        freshMart.performClick();
        assertEquals(4, flipper.getDisplayedChild());
        assertEquals("FreshMart", coupons.getSupportActionBar().getTitle());
        ListView storeCoupons = (ListView) flipper.getChildAt(4).findViewById(android.R.id.list);
        assertEquals(Arrays.asList("$1 off", "$5 off $25"), sorted(titles(storeCoupons.getAdapter())));
        coupons.onBackPressed();
        assertEquals(2, flipper.getDisplayedChild());
    }

    @Test
    public void searchFiltersAndSortOrdersTheList() throws Exception {
        snipOnOtherDevice(0, 2, 3, 5);
        CouponsActivity coupons = openMyCoupons();

        MenuItem search = shadowOf(coupons).getOptionsMenu().findItem(R.id.search);
        search.expandActionView();
        SearchView field = (SearchView) MenuItemCompat.getActionView(search);
        field.setQuery("Head", false);
        assertEquals(Arrays.asList("$10 off"), titles(coupons));
        field.setQuery("hub", false);
        assertEquals(sorted(Arrays.asList("20% off", "$10 off")), sorted(titles(coupons)));
        search.collapseActionView();
        assertEquals(4, titles(coupons).size());

        pickSort(coupons, 0);
        assertEquals(Arrays.asList("BookNook", "Buy 1 Get 1", "FreshMart", "$1 off", "GadgetHub", "$10 off",
                "StyleHub", "20% off"), rows(coupons));
        pickSort(coupons, 2);
        assertEquals(Arrays.asList("$1 off", "20% off", "$10 off", "Buy 1 Get 1"), titles(coupons));
        pickSort(coupons, 1);
        assertEquals(4, titles(coupons).size());
    }

    @Test
    public void selectTwoAndDeleteThemOnTheServer() throws Exception {
        List<String> guids = snipOnOtherDevice(0, 2, 3);
        CouponsActivity coupons = openMyCoupons();
        longPress(coupons, "$1 off");
        tap(coupons, "20% off");
        assertTrue(AppLauncher.viewTree(coupons).contains("\"2 selected\""));
        clickActionModeItem(coupons, R.id.delete);

        waitFor(() -> titles(coupons).equals(Arrays.asList("$10 off")));
        waitFor(() -> !serverWallet().contains(guids.get(0)) && !serverWallet().contains(guids.get(1)));
        assertEquals(Arrays.asList(guids.get(2)), serverWallet());
    }

    @Test
    public void selectOneAndAddItToABundle() throws Exception {
        List<String> guids = snipOnOtherDevice(0, 2);
        CouponsActivity coupons = openMyCoupons();
        longPress(coupons, "20% off");
        clickActionModeItem(coupons, R.id.addToBundle);

        Intent next = shadowOf(coupons).getNextStartedActivity();
        assertEquals(MoveToBundleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(guids.get(1)), proxy().getTempListCouponId());
    }

    @Test
    public void expiringListOpensFromTheReminderIntent() throws Exception {
        snipOnOtherDevice(0, 1, 2);
        openMyCoupons();
        List<Long> ids = new ArrayList<Long>();
        for (CouponVO c : proxy().getAllCoupons()) {
            if (!"$5 off $25".equals(c.getFaceValue())) {
                ids.add(c.getId());
            }
        }
        Intent reminder = ClearStackLauncherActivity.newInstanceIntentForNotification(app);
        reminder.setAction(BaseActivity.ACTION_OPEN_EXPIRE_LIST);
        reminder.putExtra(BaseActivity.EXTRA_IDS, ids.toArray(new Long[0]));
        CouponsActivity expiring = open(reminder);

        ViewFlipper flipper = (ViewFlipper) expiring.findViewById(R.id.viewFlipper);
        assertEquals(5, flipper.getDisplayedChild());
        assertEquals(app.getString(R.string.expiring_coupons), expiring.getSupportActionBar().getTitle());
        ListView list = (ListView) flipper.getChildAt(5).findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null);
        List<String> rows = rows(list.getAdapter());
        assertEquals(4, rows.size());
        assertEquals(Arrays.asList("$1 off", "20% off"), titles(list.getAdapter()));
        expiring.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
    }

    @Test
    public void thumbnailOpensTheQuickPreviewAndARowTheDetails() throws Exception {
        List<String> guids = snipOnOtherDevice(3);
        CouponsActivity coupons = openMyCoupons();
        View row = rowView(coupons, "$10 off");
        row.findViewById(R.id.coupon_thumbnail).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertNotNull(preview.findViewById(R.id.previewSwitcher));
        preview.findViewById(R.id.buttonRedeem).performClick();
        Intent details = shadowOf(coupons).getNextStartedActivity();
        assertEquals(CouponDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getBooleanExtra("extra.coupon.details.coupon.launch.immediate", false));

        rowView(coupons, "$10 off").performClick();
        details = shadowOf(coupons).getNextStartedActivity();
        assertEquals(guids.get(0), details.getStringExtra("extra.current.guid.coupon.id"));
        assertFalse(details.getBooleanExtra("extra.coupon.details.coupon.launch.immediate", true));
    }

    @Test
    public void aStalePasswordGoesBackToTheAccountScreen() throws Exception {
        // the password is changed from another device
        call("PUT", "users/me", "--part\r\nContent-Disposition: form-data; name=\"password\"\r\n\r\nchanged-elsewhere\r\n--part--\r\n");
        CouponsActivity coupons = open(myCouponsIntent());
        waitFor(() -> coupons.isFinishing());
        assertEquals(AccountActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appRatePromptsFromTheFifthLaunch() throws Exception {
        for (int launch = 1; launch <= 5; launch++) {
            newProcess();
            openMyCoupons();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            boolean prompted = dialog != null && dialog.isShowing()
                    && app.getString(R.string.rate_dialog_title).equals(shadowOf(dialog).getTitle().toString());
            assertEquals("launch " + launch, launch == 5, prompted);
            if (prompted) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(dialog.isShowing());
            }
        }
        newProcess();
        openMyCoupons();
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(after == null || !after.isShowing());
    }

    // ---- the phone ----

    private Intent myCouponsIntent() {
        return ClearStackLauncherActivity.newInstanceIntent(app, ClearStackLauncherActivity.ScreenToLaunch.COUPONS);
    }

    /** Opens My coupons as the sliding menu does, through the launcher, and waits for its sync. */
    private CouponsActivity openMyCoupons() throws Exception {
        String before = AppSettings.getLastUpdateTime(app);
        CouponsActivity coupons = open(myCouponsIntent());
        waitFor(() -> !AppSettings.getLastUpdateTime(app).equals(before)
                && coupons.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        AppLauncher.nextStartedActivity(300);
        return coupons;
    }

    private CouponsActivity open(Intent launch) throws Exception {
        Robolectric.buildActivity(ClearStackLauncherActivity.class, launch).setup();
        Intent next = AppLauncher.nextStartedActivity(3000);
        return Robolectric.buildActivity(CouponsActivity.class, next).setup().get();
    }

    /**
     * A new app process. Robolectric keeps the app's statics between tests: the rate prompt set up
     * once per process, the one open quick preview, and the network and update-event queues.
     */
    private static void newProcess() throws Exception {
        setStatic(CouponsActivity.class, "sFirstRun", true);
        setStatic(FastCouponPreview.class, "mHasActiveDialog", false);
        LocalBackend.newProcess();
        ShadowAlertDialog.reset();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static CouponsProxy proxy() {
        return (CouponsProxy) Model.instance().getProxy("coupons.proxy");
    }

    private static CouponsAdapter couponsAdapter(CouponsActivity coupons) {
        ListView list = (ListView) coupons.findViewById(R.id.listViewCoupons);
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (CouponsAdapter) adapter;
    }

    private static List<String> titles(CouponsActivity coupons) {
        return titles(couponsAdapter(coupons));
    }

    private static List<String> rows(CouponsActivity coupons) {
        return rows(couponsAdapter(coupons));
    }

    /** The coupon rows' titles, in list order. */
    private static List<String> titles(ListAdapter adapter) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CouponDisplayable && ((CouponDisplayable) item).isCoupon()) {
                out.add(((CouponDisplayable) item).getTitle());
            }
        }
        return out;
    }

    /** Every row's title, headers included. */
    private static List<String> rows(ListAdapter adapter) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CouponDisplayable) {
                out.add(((CouponDisplayable) item).getTitle());
            }
        }
        return out;
    }

    private static List<String> sorted(List<String> in) {
        List<String> out = new ArrayList<String>(in);
        java.util.Collections.sort(out);
        return out;
    }

    private static View rowView(CouponsActivity coupons, String title) {
        CouponsAdapter adapter = couponsAdapter(coupons);
        ListView list = (ListView) coupons.findViewById(R.id.listViewCoupons);
        for (int i = 0; i < adapter.getCount(); i++) {
            CouponDisplayable item = (CouponDisplayable) adapter.getItem(i);
            if (item.isCoupon() && title.equals(item.getTitle())) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + title + " in " + rows(coupons));
    }

    private static void tap(CouponsActivity coupons, String title) {
        rowView(coupons, title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void longPress(CouponsActivity coupons, String title) {
        rowView(coupons, title).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickActionModeItem(CouponsActivity coupons, int id) {
        View item = coupons.getWindow().getDecorView().findViewById(id);
        assertNotNull("action mode item", item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickSort(CouponsActivity coupons, int which) {
        shadowOf(coupons).clickMenuItem(R.id.sort);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", LocalBackend.waitFor(15000, condition));
    }

    // ---- the user's other device, talking to the same server ----

    /** Snips sample coupons (by index in the server's samples) into this user's collection. */
    private List<String> snipOnOtherDevice(int... samples) throws Exception {
        JsonArray all = call("GET", "samples", null).getAsJsonArray();
        List<String> guids = new ArrayList<String>();
        for (int i : samples) {
            String guid = all.get(i).getAsJsonObject().get("guid").getAsString();
            serverEvent("coupon_snip", guid);
            guids.add(guid);
        }
        return guids;
    }

    private void serverEvent(String type, String guid) throws Exception {
        call("POST", "users/me/updates", "{\"events\":[{\"type\":\"" + type + "\",\"payload\":{\"guid\":\"" + guid + "\"}}]}");
    }

    private List<String> serverWallet() throws Exception {
        List<String> guids = new ArrayList<String>();
        for (JsonElement c : call("GET", "users/me/coupons", null).getAsJsonArray()) {
            guids.add(c.getAsJsonObject().get("guid").getAsString());
        }
        return guids;
    }

    private JsonElement call(String method, String path, String body) throws Exception {
        return AppStartTest.asUser(email, method, path, body);
    }
}
