package com.briredor.discover;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ls.model.AppSettings;
import com.ls.model.Model;
import com.briredor.api.LocalBackend;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.FeaturedCollection;
import com.briredor.deeplink.DeepLinkFragmentActivity;
import com.briredor.enums.BundleStatus;
import com.briredor.model.PushInfoProxy;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.bundles.BundlesProxy;
import com.briredor.model.config.Config;
import com.briredor.model.featured.FeaturedProxy;
import com.briredor.snipsnapapp.BundlesActivity;
import com.briredor.snipsnapapp.ClearStackLauncherActivity;
import com.briredor.snipsnapapp.CouponDetailsActivity;
import com.briredor.snipsnapapp.DiscoverCouponList;
import com.briredor.snipsnapapp.DiscoverFragmentActivity;
import com.briredor.snipsnapapp.DiscoverSectionFragment;
import com.briredor.snipsnapapp.FeaturedActivity;
import com.briredor.snipsnapapp.MoveToBundleActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.UserProfileActivity;
import com.briredor.snipsnapapp.WebViewActivity;
import com.briredor.signup.SignUpFlowActivity;
import com.briredor.signup.SigningInActivity;
import com.briredor.updatednetwork.model.BannerCarouselItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static com.briredor.discover.DiscoverPhone.http;
import static com.briredor.discover.DiscoverPhone.row;
import static com.briredor.discover.DiscoverPhone.started;
import static com.briredor.discover.DiscoverPhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discover after sign-in, its two feeds from the stub server, the banner carousel, feed actions, pushes. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

    @BeforeClass
    public static void server() {
        DiscoverPhone.serverUrl();
    }

    @Test
    public void opensOnTheConfiguredTabWithTheFeaturedFeedAndBanners() throws Exception {
        String me = DiscoverPhone.signedInUser("Dana");
        assertTrue(new JSONObject(http("GET", "config", me, null)).getBoolean("discover_defaults_to_featured"));
        DiscoverFragmentActivity discover = openDiscover();
        assertEquals(0, ((ViewPager) discover.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(DiscoverSectionFragment.ModeEnum.FEATURED, discover.getCurrentActiveTabMode());

        // the editors' events, as the server builds them
        ListView featured = list(discover, 0);
        row(featured, "Editors P.", "created the bundle", "Editors' picks");
        View gallery = row(featured, "Editors P.", "snipped", "3 coupons");
        tapText((TextView) gallery.findViewById(android.R.id.title), "3 coupons");
        Intent multi = started(DiscoverCouponList.class);
        DiscoverCouponList coupons = Robolectric.buildActivity(DiscoverCouponList.class, multi).setup().get();
        assertEquals(3, ((ListView) coupons.findViewById(android.R.id.list)).getCount());

        // the carousel: the featured bundle, then featured coupons; a tap opens the item's link
        ViewPager banners = (ViewPager) featured.findViewById(R.id.header_discover_featured_banner_view_pager);
        assertTrue(waitFor(() -> banners.getAdapter() != null && banners.getChildCount() >= 2));
        View bundleBanner = banner(banners, "bundle");
        assertEquals("Editors' picks", item(bundleBanner).getLink().getTitle());
        bundleBanner.performClick();
        assertTrue(started(BundlesActivity.class).getStringExtra("extra.bunle.url")
                .endsWith("bundles/" + item(bundleBanner).getLink().getTarget()));
        banner(banners, "coupon").performClick();
        started(CouponDetailsActivity.class);
        ImageView container = new ImageView(discover);
        container.setTag(DiscoverUtils.getDebugBannerCarouselLinkForContainer());
        ((DiscoverAutoScrollViewPagerAdapter) banners.getAdapter()).onClick(container);
        started(WebViewActivity.class);
    }

    @Test
    public void afterSignInOpensOnFollowingWhenTheServersConfigSaysSo() throws Exception {
        // the server's config stops defaulting to Featured once the user follows someone
        String me = DiscoverPhone.signUp(DiscoverPhone.newEmail("Flo"), "Flo", "Tester");
        http("POST", "users/me/updates", me, "{\"events\":[{\"type\":\"user_follow\",\"payload\":{\"id\":1}}]}");
        SigningInActivity in = Robolectric.buildActivity(SigningInActivity.class).setup().get();
        ((EditText) in.findViewById(R.id.text_email)).setText(me);
        ((EditText) in.findViewById(R.id.text_password)).setText("secret1");
        in.findViewById(R.id.email_sign_in_button).performClick();
        Intent launch = started(ClearStackLauncherActivity.class);
        // the config is fetched alongside the sign-in and saved when it arrives
        assertTrue(waitFor(() -> !AppSettings.getBoolean(Config.DISCOVER_DEFAULTS_TO_FEATURED, RuntimeEnvironment.getApplication(), true)));
        Robolectric.buildActivity(ClearStackLauncherActivity.class, launch).setup();
        DiscoverFragmentActivity discover = Robolectric.buildActivity(DiscoverFragmentActivity.class, started(DiscoverFragmentActivity.class)).setup().get();
        assertEquals(1, ((ViewPager) discover.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(DiscoverSectionFragment.ModeEnum.FOLLOWING, discover.getCurrentActiveTabMode());
    }

    @Test
    public void followingPagesThroughTheServersEventsAndItsRowsAct() throws Exception {
        String friend = DiscoverPhone.signUp(DiscoverPhone.newEmail("Fran"), "Fran", "Follow");
        for (int i = 1; i <= 21; i++) {
            http("POST", "users/me/bundles", friend, "{\"name\":\"Fran deals " + i + "\"}");
        }
        String guid = new JSONArray(http("GET", "users/1/coupons", friend, null)).getJSONObject(1).getString("guid");
        http("POST", "users/me/updates", friend, "{\"events\":[{\"type\":\"coupon_snip\",\"payload\":{\"guid\":\"" + guid + "\"}}]}");
        String me = DiscoverPhone.signedInUser("Mo");
        int friendId = DiscoverPhone.userId(friend);
        http("POST", "users/me/updates", me, "{\"events\":[{\"type\":\"user_follow\",\"payload\":{\"id\":" + friendId + "}}]}");

        DiscoverFragmentActivity discover = openDiscover();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) discover.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        assertEquals(DiscoverSectionFragment.ModeEnum.FOLLOWING, discover.getCurrentActiveTabMode());

        // 23 events: my follow, Fran's snip, her 21 bundles; 20 a page, the rest with before=, then no more
        ListView following = list(discover, 1);
        row(following, "Fran deals 1 ", "Fran F.", "created the bundle");
        following.setSelection(23);
        LocalBackend.idle(2000);
        assertEquals(23, ((HeaderViewListAdapter) following.getAdapter()).getWrappedAdapter().getCount());

        View snipped = row(following, "Fran F.", "snipped");
        int position = following.getPositionForView(snipped);
        snipped.findViewById(android.R.id.icon).performClick();
        assertEquals(friendId, started(UserProfileActivity.class).getLongExtra("extra.profile.id", -1));
        snipped.findViewById(R.id.imageViewDiscoverItemBunne).performClick();
        assertEquals(position, started(CouponDetailsActivity.class).getIntExtra("extra.position", -1));
        snipped.findViewById(R.id.buttondistoversnip).performClick();
        assertTrue(waitFor(() -> DiscoverPhone.wallet(me).contains(guid)));
        snipped.findViewById(R.id.Button01).performClick();
        Intent move = shadowOf(discover).getNextStartedActivityForResult().intent;
        assertEquals(position, move.getIntExtra("extra.position", -1));
        assertEquals(0, move.getIntExtra("extra.position.coupon", -1));
        BundleVO mine = new BundleVO();
        mine.setTitle("Mo's saves");
        mine.setMyBundle(true);
        mine.setStatus(BundleStatus.FROM_SERVER);
        mine.setServerId(new JSONObject(http("POST", "users/me/bundles", me, "{\"name\":\"Mo's saves\"}")).getInt("id"));
        ((BundlesProxy) Model.instance().getProxy(BundlesProxy.NAME)).saveBundle(mine);
        ListView bundles = (ListView) Robolectric.buildActivity(MoveToBundleActivity.class, move).setup().get()
                .findViewById(android.R.id.list);
        bundles.performItemClick(bundles.getChildAt(0), 0, 0);
        assertTrue(waitFor(() -> http("GET", "users/me/bundles", me, null).contains("\"coupon_guids\":[\"" + guid + "\"]")));

        View bundle = row(following, "Fran deals 21");
        bundle.findViewById(android.R.id.content).performClick();
        assertTrue(started(BundlesActivity.class).getStringExtra("extra.bunle.url").matches(".*bundles/\\d+"));

        shadowOf(discover).clickMenuItem(R.id.add_user);
        assertEquals(1, started(SignUpFlowActivity.class).getIntExtra("open_constacts", 0));
    }

    @Test
    public void pushesReachingDiscoverOpenTheirScreens() throws Exception {
        DiscoverPhone.signedInUser("Pat");
        PushInfoProxy push = (PushInfoProxy) Model.instance().getProxy(PushInfoProxy.NAME);
        String[][] cases = {{"coupons", "COUPONS"}, {"search", "SEARCH"}, {"list", "TOP_USERS"}, {"camera", "CAMERA"},
                {"profile", "PROFILE"}, {"container", "CONTAINER"}, {"categories", "CATEGORIES"},
                {"friends", "FIND_FRIENDS"}, {"start-snipping", "START_SNIPPING"}};
        for (String[] c : cases) {
            push.initPush(c[0], "top-users", "From a push");
            Robolectric.buildActivity(DiscoverFragmentActivity.class).setup();
            boolean deepLink = c[0].matches("categories|friends|start-snipping");
            Intent next = started(deepLink ? DeepLinkFragmentActivity.class : ClearStackLauncherActivity.class);
            assertEquals(c[0], c[1], String.valueOf(next.getSerializableExtra(deepLink ? "KEY_ARG_PAGE_NAME" : "KEY_ARG_SCREEN_TO_LAUNCH")));
            push.release();
        }
        for (String tab : new String[] {"discover-following", "discover-featured"}) {
            push.initPush(tab, null, "Deals");
            DiscoverFragmentActivity discover = Robolectric.buildActivity(DiscoverFragmentActivity.class).setup().get();
            assertEquals(tab.endsWith("following") ? 1 : 0, ((ViewPager) discover.findViewById(R.id.pager)).getCurrentItem());
            assertTrue(!push.isPushReceived());
        }
    }

    @Test
    public void featuredActivityListsAFeaturedBundlesCoupons() throws Exception {
        DiscoverPhone.signedInUser("Fey");
        AtomicReference<FeaturedCollection> featured = new AtomicReference<FeaturedCollection>();
        BrireDorWebApiAccessor.loadFeatured(new BrireDorResultListener<FeaturedCollection>() {
            @Override
            public void onResult(FeaturedCollection data) {
                featured.set(data);
            }

            @Override
            public void onError(BrireDorWebException error) {
            }
        });
        assertTrue(waitFor(() -> featured.get() != null));
        ((FeaturedProxy) Model.instance().getProxy(FeaturedProxy.NAME)).setFeatured(featured.get().get(0));
        FeaturedActivity screen = Robolectric.buildActivity(FeaturedActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertEquals(featured.get().get(0).getCouponList().size() + 1, list.getCount());
        assertTrue(DiscoverPhone.text(list).contains("$1 off"));
    }

    private static DiscoverFragmentActivity openDiscover() throws Exception {
        Robolectric.buildActivity(ClearStackLauncherActivity.class,
                ClearStackLauncherActivity.newInstanceIntentForLaunch(RuntimeEnvironment.getApplication())).setup();
        return Robolectric.buildActivity(DiscoverFragmentActivity.class, started(DiscoverFragmentActivity.class)).setup().get();
    }

    /** The feed list of a tab (0 Featured, 1 Following). */
    private static ListView list(DiscoverFragmentActivity discover, int tab) {
        return (ListView) discover.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab)
                .getView().findViewById(R.id.discover_screen_following);
    }

    private static BannerCarouselItem item(View page) {
        return (BannerCarouselItem) page.getTag();
    }

    private static View banner(ViewPager banners, String type) {
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (type.equals(DiscoverUtils.getBannerCarouselItemType(item(banners.getChildAt(i))))) {
                return banners.getChildAt(i);
            }
        }
        throw new AssertionError("no " + type + " banner");
    }

    /** A finger lifted over this piece of a MultiClickableTextView. */
    private static void tapText(TextView view, String piece) {
        Layout layout = view.getLayout();
        int offset = view.getText().toString().indexOf(piece) + 1;
        float y = layout.getLineTop(layout.getLineForOffset(offset)) + 1;
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, layout.getPrimaryHorizontal(offset), y, 0));
    }
}
