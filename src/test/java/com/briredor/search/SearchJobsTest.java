package com.briredor.search;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.briredor.api.LocalBackend;
import com.briredor.model.coupons.CouponAutoCompleteVO;
import com.briredor.model.PushInfoProxy;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.store.StoreDisplayable;
import com.briredor.signup.Phone;
import com.briredor.snipsnapapp.ClearStackLauncherActivity;
import com.briredor.snipsnapapp.DiscoverFragmentActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.SearchActivity;
import com.briredor.snipsnapapp.TopScreenFragmentActivity;
import com.briredor.stubserver.ServerProbe;
import com.briredor.stubserver.StubServer;
import com.ls.model.Model;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search screen against the stub server, as a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private static StubServer server;

    @BeforeClass
    public static void server() {
        server = LocalBackend.server();
    }

    private String email, password;

    @Before
    public void signIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        email = "search." + System.nanoTime() + "@example.com";
        password = "pw-" + email.hashCode();
        Phone.signUp(email, password, "Sue", "Search", null);
        assertEquals(Boolean.TRUE, Phone.signIn(email, password));
    }

    private static SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private static int page(SearchActivity a) {
        return ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getDisplayedChild();
    }

    private static List<String> results(SearchActivity a) {
        ListAdapter ad = ((ListView) a.findViewById(android.R.id.list)).getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < ad.getCount(); i++) {
            Object o = ad.getItem(i);
            if (o instanceof CouponVO && ((CouponVO) o).getStore() != null) out.add(((CouponVO) o).getStore() + ": " + ((CouponVO) o).getFaceValue());
        }
        Collections.sort(out);
        return out;
    }

    private static void typeAndGo(SearchActivity a, String text) throws Exception {
        EditText field = (EditText) a.findViewById(R.id.txtSearch);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> page(a) == 1 || page(a) == 3 || page(a) == 4);
    }

    @Test
    public void textSearchWithSpacesShowsTheServersMatches() throws Exception {
        SearchActivity a = open();
        typeAndGo(a, "wireless headphones");
        assertEquals(1, page(a));
        assertEquals(java.util.Arrays.asList("GadgetHub: $10 off"), results(a));
    }

    @Test
    public void snipFromTheResultsReachesTheServer() throws Exception {
        SearchActivity a = open();
        typeAndGo(a, "headphones");
        ListView list = (ListView) a.findViewById(android.R.id.list);
        int i = 0;
        while (!(list.getAdapter().getItem(i) instanceof CouponVO) || ((CouponVO) list.getAdapter().getItem(i)).getStore() == null) i++;
        String guid = ((CouponVO) list.getAdapter().getItem(i)).getGuid();
        list.getAdapter().getView(i, null, list).findViewById(R.id.searchSnip).performClick();
        waitFor(() -> wallet().contains(guid));
    }

    private String wallet() throws Exception {
        return call("GET", "users/me/coupons", null);
    }

    private String call(String method, String path, String json) throws Exception {
        return LocalBackend.call(LocalBackend.start() + path, email, password, method, "application/json", json == null ? null : json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyState() throws Exception {
        SearchActivity a = open();
        typeAndGo(a, "zzznothing");
        assertEquals(3, page(a));
    }

    @Test
    public void categoryFromTheGridSearchesByCategory() throws Exception {
        SearchActivity a = open();
        ListView grid = (ListView) a.findViewById(R.id.lstSearchCategories);
        View row = null;
        for (int i = 0; i < grid.getAdapter().getCount() && row == null; i++) {
            View v = grid.getAdapter().getView(i, null, grid);
            if (hasText(v, a.getString(R.string.text_category_electronics))) row = v;
        }
        assertTrue("no Electronics tile", row != null);
        clickText(row, a.getString(R.string.text_category_electronics));
        waitFor(() -> page(a) == 1 || page(a) == 3 || page(a) == 4);
        assertEquals(java.util.Arrays.asList("GadgetHub: $10 off", "GadgetHub: 15% off"), results(a));
    }

    @Test
    public void typingPartOfAStoreNameSuggestsIt() throws Exception {
        SearchActivity a = open();
        ((EditText) a.findViewById(R.id.txtSearch)).setText("gadg");
        ListView list = (ListView) a.findViewById(R.id.lstSearchAutoComplete);
        waitFor(() -> list.getAdapter().getCount() > 1);
        List<String> names = new ArrayList<String>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            names.add(((CouponAutoCompleteVO) list.getAdapter().getItem(i)).getStoreName());
        }
        assertEquals(java.util.Arrays.asList("GadgetHub"), names);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        ServerProbe.addCoupons(server, "StyleHub", "Scarf", 21);
        SearchActivity a = open();
        typeAndGo(a, "scarf");
        assertEquals(20, results(a).size());
        ListView list = (ListView) a.findViewById(android.R.id.list);
        list.setSelection(list.getCount() - 1);
        waitFor(() -> results(a).size() == 21);
    }

    @Test
    public void statsFooterShowsTheServersFigures() throws Exception {
        String guid = new org.json.JSONObject(call("GET", "search?q=headphones", null)).getJSONArray("results").getJSONObject(0).getString("guid");
        call("POST", "users/me/updates", "{\"events\":[{\"type\":\"coupon_snip\",\"payload\":{\"guid\":\"" + guid
                + "\"}},{\"type\":\"coupon_redeem\",\"payload\":{\"guid\":\"" + guid + "\",\"success\":true}}]}");
        org.json.JSONArray stats = new org.json.JSONArray(call("GET", "stats/search", null));
        SearchActivity a = open();
        ListView grid = (ListView) a.findViewById(R.id.lstSearchCategories);
        View footer = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        // the counters start from the server's figures, then grow by its rates
        waitFor(() -> counter(footer, R.id.search_stats_layout_total_coupons) >= stats.getJSONObject(0).getInt("value")
                && counter(footer, R.id.search_stats_layout_total_savings) >= stats.getJSONObject(1).getInt("value"));
        assertTrue(stats.getJSONObject(1).getInt("value") >= 10);
    }

    private static int counter(View footer, int id) {
        android.view.ViewGroup slots = (android.view.ViewGroup) footer.findViewById(id);
        StringBuilder digits = new StringBuilder("0");
        for (int i = 0; i < slots.getChildCount(); i++) {
            digits.append(((android.widget.TextView) ((android.widget.TextSwitcher) slots.getChildAt(i)).getCurrentView()).getText());
        }
        return Integer.parseInt(digits.toString().replaceAll("[^0-9]", ""));
    }

    @Test
    public void nearMeListsStoresNearestFirstAndOpensAStoresCoupons() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.78);
        fix.setLongitude(-73.954);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        nearMePush();
        Robolectric.buildActivity(ClearStackLauncherActivity.class, started(ClearStackLauncherActivity.class)).setup();
        SearchActivity near = Robolectric.buildActivity(SearchActivity.class, started(SearchActivity.class)).setup().get();
        ListView list = (ListView) near.findViewById(android.R.id.list);
        waitFor(() -> page(near) == 1);
        List<String> stores = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof StoreDisplayable) stores.add(((StoreDisplayable) list.getAdapter().getItem(i)).getName());
        }
        assertEquals(java.util.Arrays.asList("BookNook", "GadgetHub", "StyleHub", "FreshMart"), stores);

        list.getAdapter().getView(0, null, list).performClick();
        TopScreenFragmentActivity store = Robolectric.buildActivity(TopScreenFragmentActivity.class, started(TopScreenFragmentActivity.class)).setup().get();
        ListView coupons = (ListView) store.findViewById(R.id.listView);
        waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() > 0 && coupons.getAdapter().getItem(0) instanceof CouponVO);
        assertEquals("BookNook", ((CouponVO) coupons.getAdapter().getItem(0)).getStore());
    }

    @Test
    public void nearMeWithoutLocationPermissionShowsTheAppsMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        nearMePush();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_err_permission), ShadowToast.getTextOfLatestToast());
    }

    /** A "near-me" push or link reaches Discover, which opens search through the sliding menu. */
    private static void nearMePush() {
        ((PushInfoProxy) Model.instance().getProxy(PushInfoProxy.NAME)).initPush("near-me", null, null);
        Robolectric.buildActivity(DiscoverFragmentActivity.class).setup();
    }

    private static Intent started(Class<?> type) throws Exception {
        Intent found = LocalBackend.started(15000, LocalBackend.startOf(type));
        assertTrue("timed out", found != null);
        return found;
    }

    static boolean hasText(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static boolean clickText(View v, String text) {
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        if (hasText(v, text) && v.hasOnClickListeners()) return v.performClick();
        return false;
    }

    static void waitFor(Callable<Boolean> c) throws Exception {
        assertTrue("timed out", LocalBackend.waitFor(15000, c));
    }
}
