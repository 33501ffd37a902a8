package com.briredor.bundles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.briredor.api.LocalBackend;
import com.briredor.model.bundles.BundlesProxy;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.signup.BrireDor;
import com.briredor.snipsnapapp.AppLauncher;
import com.briredor.snipsnapapp.AppStartTest;
import com.briredor.snipsnapapp.BundleSettingsActivity;
import com.briredor.snipsnapapp.BundlesActivity;
import com.briredor.snipsnapapp.ClearStackLauncherActivity;
import com.briredor.snipsnapapp.CouponsActivity;
import com.briredor.snipsnapapp.MoveToBundleActivity;
import com.briredor.snipsnapapp.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ls.model.Model;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bundles, driven through the app's screens by a signed-in user against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BundleJobsTest {

    private String email;
    private Context app;

    @BeforeClass
    public static void pointAtServer() {
        LocalBackend.start();
    }

    @Before
    public void user() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppLauncher.giveFreeStorage();
        email = "bundles." + System.nanoTime() + "@example.com";
        AppStartTest.signUpAndSignIn(email);
    }

    @Test
    public void openSomeoneElsesBundleByUrlThenFollowAndUnfollowIt() throws Exception {
        JsonObject picks = call("GET", "bundles/featured", null).getAsJsonArray().get(0).getAsJsonObject();
        String id = picks.get("id").getAsString();
        Intent open = new Intent(app, BundlesActivity.class).putExtra("extra.bunle.url", BrireDor.URL.COUPON_FROM_USER_BUNDLE + id);
        BundlesActivity bundle = Robolectric.buildActivity(BundlesActivity.class, open).setup().get();
        ListView list = (ListView) bundle.findViewById(R.id.listViewFeatured);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(picks.get("name").getAsString(), bundle.getSupportActionBar().getTitle());
        assertTrue(list.getAdapter().getCount() >= picks.get("num_coupons").getAsInt());

        CompoundButton follow = (CompoundButton) bundle.findViewById(R.id.toggleButton1);
        follow.performClick();
        waitFor(() -> call("GET", "bundles/" + id, null).getAsJsonObject().get("is_followed").getAsBoolean());
        follow.performClick();
        waitFor(() -> !call("GET", "bundles/" + id, null).getAsJsonObject().get("is_followed").getAsBoolean());
    }

    @Test
    public void createFromMoveToBundleThenRenameMakePrivateAndDelete() throws Exception {
        String guid = call("GET", "samples", null).getAsJsonArray().get(0).getAsJsonObject().get("guid").getAsString();
        call("POST", "users/me/updates", "{\"events\":[{\"type\":\"coupon_snip\",\"payload\":{\"guid\":\"" + guid + "\"}}]}");
        coupons().setTempListCouponId(Arrays.asList(guid));

        // with no bundles yet, "add to bundle" goes straight to the new bundle screen
        MoveToBundleActivity move = Robolectric.buildActivity(MoveToBundleActivity.class, new Intent(app, MoveToBundleActivity.class)).setup().get();
        Intent create = shadowOf(move).getNextStartedActivity();
        assertEquals(BundleSettingsActivity.class.getName(), create.getComponent().getClassName());
        BundleSettingsActivity settings = Robolectric.buildActivity(BundleSettingsActivity.class, create).setup().get();
        ((EditText) settings.findViewById(R.id.editName)).setText("Groceries");
        shadowOf(settings).clickMenuItem(R.id.save);
        waitFor(() -> myBundle("Groceries") != null && myBundle("Groceries").getAsJsonArray("coupon_guids").size() == 1);
        JsonObject made = myBundle("Groceries");
        assertTrue(made.get("is_public").getAsBoolean());
        int serverId = made.get("id").getAsInt();
        waitFor(() -> bundles().getBundleByServerId(serverId) != null);
        // the picker waited for the new bundle, then closes and tells its caller
        assertFalse(move.isFinishing());
        shadowOf(move).receiveResult(create, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(move.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(move).getResultCode());

        // rename and make private from the bundle's settings
        BundleSettingsActivity edit = openSettings(serverId);
        EditText name = (EditText) edit.findViewById(R.id.editName);
        assertEquals("Groceries", name.getText().toString());
        name.setText("Weekly shop");
        ((CompoundButton) edit.findViewById(R.id.switchBundlePrivacy)).setChecked(true);
        shadowOf(edit).clickMenuItem(R.id.save);
        waitFor(() -> myBundle("Weekly shop") != null && !myBundle("Weekly shop").get("is_public").getAsBoolean());
        assertEquals("Weekly shop", bundles().getBundleByServerId(serverId).getTitle());
        assertFalse(bundles().getBundleByServerId(serverId).getIsPublic());

        // saving again unchanged keeps it private
        BundleSettingsActivity again = openSettings(serverId);
        shadowOf(again).clickMenuItem(R.id.save);
        LocalBackend.idle(1000);
        assertFalse(myBundle("Weekly shop").get("is_public").getAsBoolean());

        openSettings(serverId).findViewById(R.id.buttonDelete).performClick();
        waitFor(() -> myBundle("Weekly shop") == null);
        assertNull(bundles().getBundleByServerId(serverId));
    }

    @Test
    public void myBundlesListsMyBundlesWithCountsAndMovesCouponsInAndOut() throws Exception {
        JsonArray samples = call("GET", "samples", null).getAsJsonArray();
        String first = samples.get(0).getAsJsonObject().get("guid").getAsString();
        String second = samples.get(1).getAsJsonObject().get("guid").getAsString();
        int id = call("POST", "users/me/bundles", "{\"name\":\"Trips\",\"is_public\":true}").getAsJsonObject().get("id").getAsInt();
        call("POST", "users/me/updates", "{\"events\":[{\"type\":\"coupon_snip\",\"payload\":{\"guid\":\"" + first + "\"}},"
                + "{\"type\":\"coupon_snip\",\"payload\":{\"guid\":\"" + second + "\"}},"
                + "{\"type\":\"coupon_bundle_move\",\"payload\":{\"coupon_guid\":\"" + first + "\",\"bundle_id\":\"" + id + "\"}}]}");

        // the sliding menu's My Bundles
        Activity launcher = Robolectric.buildActivity(ClearStackLauncherActivity.class,
                ClearStackLauncherActivity.newInstanceIntent(app, ClearStackLauncherActivity.ScreenToLaunch.BUNDLES)).setup().get();
        CouponsActivity mine = Robolectric.buildActivity(CouponsActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.listViewBundles);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list); // after the "My Bundles (1)" heading
        assertEquals("Trips", ((TextView) row.findViewById(R.id.bundlesTitle)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.bundlesFollowing)).getText().toString().startsWith("1 coupons"));

        // move the second coupon in from "add to bundle"
        coupons().setTempListCouponId(Arrays.asList(second));
        MoveToBundleActivity move = Robolectric.buildActivity(MoveToBundleActivity.class, new Intent(app, MoveToBundleActivity.class)).setup().get();
        ListView choices = (ListView) move.findViewById(android.R.id.list);
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        waitFor(() -> myBundle("Trips").getAsJsonArray("coupon_guids").size() == 2);

        // and the first one out, from the bundle's own coupon list
        row.performClick();
        ListView inBundle = (ListView) mine.findViewById(R.id.listViewFeatured);
        assertEquals(2, inBundle.getAdapter().getCount());
        inBundle.getAdapter().getView(0, null, inBundle).performLongClick();
        mine.getWindow().getDecorView().findViewById(R.id.delete).performClick();
        waitFor(() -> myBundle("Trips").getAsJsonArray("coupon_guids").size() == 1);
        assertEquals(1, inBundle.getAdapter().getCount());

        // deleted from the page's settings: the page goes back to the emptied list
        mine.findViewById(R.id.tbFollow).performClick();
        ShadowActivity.IntentForResult toSettings = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(103, toSettings.requestCode);
        BundleSettingsActivity delete = Robolectric.buildActivity(BundleSettingsActivity.class, toSettings.intent).setup().get();
        delete.findViewById(R.id.buttonDelete).performClick();
        assertTrue(delete.isFinishing());
        shadowOf(mine).receiveResult(toSettings.intent, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        assertEquals(list.getParent(), ((ViewFlipper) mine.findViewById(R.id.viewFlipper)).getCurrentView());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void anEmptyBundleNameIsRefused() throws Exception {
        Intent create = new Intent(app, BundleSettingsActivity.class).putExtra("create_new_bundle", "").putExtra("extra.position", -1);
        BundleSettingsActivity settings = Robolectric.buildActivity(BundleSettingsActivity.class, create).setup().get();
        ((EditText) settings.findViewById(R.id.editName)).setText("   ");
        shadowOf(settings).clickMenuItem(R.id.save);
        assertEquals("Bundle name can't be empty.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        assertEquals(0, call("GET", "users/me/bundles", null).getAsJsonArray().size());
    }

    // ---- helpers ----

    private BundleSettingsActivity openSettings(int serverId) {
        Intent intent = new Intent(app, BundleSettingsActivity.class).putExtra("bundle_id", (long) serverId);
        return Robolectric.buildActivity(BundleSettingsActivity.class, intent).setup().get();
    }

    private JsonObject myBundle(String name) throws Exception {
        for (JsonElement b : call("GET", "users/me/bundles", null).getAsJsonArray()) {
            if (name.equals(b.getAsJsonObject().get("name").getAsString())) {
                return b.getAsJsonObject();
            }
        }
        return null;
    }

    private static CouponsProxy coupons() {
        return (CouponsProxy) Model.instance().getProxy("coupons.proxy");
    }

    private static BundlesProxy bundles() {
        return (BundlesProxy) Model.instance().getProxy(BundlesProxy.NAME);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", LocalBackend.waitFor(15000, condition));
    }

    private JsonElement call(String method, String path, String body) throws Exception {
        return AppStartTest.asUser(email, method, path, body);
    }
}
