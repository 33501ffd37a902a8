package com.briredor.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.briredor.adapters.TopUsersAdapter;
import com.briredor.model.coupons.CouponDisplayable;
import com.briredor.model.store.StoreDisplayable;
import com.briredor.snipsnapapp.BundlesActivity;
import com.briredor.snipsnapapp.ClearStackLauncherActivity.ScreenToLaunch;
import com.briredor.snipsnapapp.CouponDetailsActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.StoreCouponsFragment;
import com.briredor.snipsnapapp.TopScreenFragmentActivity;
import com.briredor.snipsnapapp.UserProfileActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.briredor.profile.ProfileJobsTest.call;
import static com.briredor.profile.ProfileJobsTest.open;
import static com.briredor.profile.ProfileJobsTest.signIn;
import static com.briredor.profile.ProfileJobsTest.started;
import static com.briredor.profile.ProfileJobsTest.viaMenu;
import static com.briredor.profile.ProfileJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four top lists, reached from the sliding menu, against the stub server's rankings. */
@RunWith(RobolectricTestRunner.class)
public class TopListsTest {

    @BeforeClass
    public static void server() {
        ProfileJobsTest.server();
    }

    @Test
    public void topUsersShowTheServersRankingPageOnScrollFollowAndOpen() throws Exception {
        for (int i = 0; i < 21; i++) {
            ProfileJobsTest.signUp("ranked" + i + "." + System.nanoTime() + "@example.com", "Rank" + i);
        }
        String me = signIn("topusers");
        Activity profile = open(ScreenToLaunch.PROFILE);
        TopScreenFragmentActivity top = (TopScreenFragmentActivity) viaMenu(profile, R.id.sectionFeaturedUsers);
        ListView list = (ListView) top.findViewById(R.id.listView);
        waitFor(() -> rows(list).getCount() == 20);
        TopUsersAdapter users = (TopUsersAdapter) rows(list);
        JsonObject first = call(me, "GET", "lists/top-users?p=1", null).getAsJsonObject();
        assertEquals(2, first.get("next_page").getAsInt());
        for (int i = 0; i < 20; i++) {
            assertEquals(first.getAsJsonArray("results").get(i).getAsJsonObject().get("id").getAsLong(), users.getItem(i).userId);
            assertEquals(i + 1, users.getItem(i).ranking);
        }

        // scrolling to the end asks for page 2; its ranks carry on from 21
        list.setSelection(list.getCount() - 1);
        JsonArray second = call(me, "GET", "lists/top-users?p=2", null).getAsJsonObject().getAsJsonArray("results");
        waitFor(() -> users.getCount() == 20 + second.size());
        assertEquals(second.get(0).getAsJsonObject().get("id").getAsLong(), users.getItem(20).userId);
        assertEquals(21, users.getItem(20).ranking);

        // follow the top user from the row, then open his profile
        long id = users.getItem(0).userId;
        View row = users.getView(0, null, list);
        ((CompoundButton) row.findViewById(R.id.btnFollow)).performClick();
        waitFor(() -> call(me, "GET", "users/me/following", null).toString().contains("\"id\":" + id + ","));
        row.performClick();
        assertEquals(id, started(UserProfileActivity.class).getLongExtra("extra.profile.id", 0));
    }

    @Test
    public void topCouponsOpenTheRankedCouponsDetails() throws Exception {
        String me = signIn("topcoupons");
        // opened offline the list stays empty and its spinner goes; back online, Refresh loads it
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TopScreenFragmentActivity top = (TopScreenFragmentActivity) open(ScreenToLaunch.TOP_COUPONS);
        View spinner = top.findViewById(R.id.loadingProgressBar);
        waitFor(() -> spinner.getVisibility() == View.GONE);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        shadowOf(top).clickMenuItem(R.id.refresh);
        ListView list = (ListView) top.findViewById(R.id.listView);
        JsonArray ranked = call(me, "GET", "lists/top-coupons?p=1", null).getAsJsonObject().getAsJsonArray("results");
        waitFor(() -> rows(list).getCount() == ranked.size());
        for (int i = 0; i < ranked.size(); i++) {
            assertEquals(ranked.get(i).getAsJsonObject().get("guid").getAsString(), ((CouponDisplayable) rows(list).getItem(i)).getGuid());
        }
        rows(list).getView(2, null, list).performClick();
        Intent details = started(CouponDetailsActivity.class);
        ViewPager pager = (ViewPager) Robolectric.buildActivity(CouponDetailsActivity.class, details).setup().get().findViewById(R.id.viewSwitcher);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == ranked.size());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void topBundlesAndTopStoresOpenTheirItems() throws Exception {
        String me = signIn("topbundles");
        call(me, "POST", "users/me/bundles", "{\"name\":\"Mine too\"}");
        TopScreenFragmentActivity top = (TopScreenFragmentActivity) open(ScreenToLaunch.TOP_BUNDLES);
        ListView list = (ListView) top.findViewById(R.id.listView);
        JsonArray bundles = call(me, "GET", "lists/top-bundles?p=1", null).getAsJsonObject().getAsJsonArray("results");
        waitFor(() -> rows(list).getCount() == bundles.size());
        rows(list).getView(0, null, list).performClick();
        assertTrue(started(BundlesActivity.class).getStringExtra("extra.bunle.url")
                .endsWith("bundles/" + bundles.get(0).getAsJsonObject().get("id").getAsString()));

        TopScreenFragmentActivity stores = (TopScreenFragmentActivity) viaMenu(top, R.id.sectionTopStores);
        ListView storeList = (ListView) stores.findViewById(R.id.listView);
        JsonArray ranked = call(me, "GET", "lists/top-stores?p=1", null).getAsJsonObject().getAsJsonArray("results");
        waitFor(() -> rows(storeList).getCount() > 0);
        StoreDisplayable best = (StoreDisplayable) rows(storeList).getItem(0);
        assertEquals(ranked.get(0).getAsJsonObject().get("name").getAsString(), best.getName());
        rows(storeList).getView(0, null, storeList).performClick();
        waitFor(() -> stores.getSupportFragmentManager().findFragmentById(R.id.rootView) instanceof StoreCouponsFragment);
        JsonArray found = call(me, "GET", "search?q=" + best.getName() + "&p=1", null).getAsJsonObject().getAsJsonArray("results");
        ListView coupons = (ListView) stores.findViewById(R.id.listView);
        waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == found.size());
        assertEquals(best.getName(), stores.getSupportActionBar().getTitle());
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
