package com.briredor.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briredor.api.LocalBackend;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.signup.AccountActivity;
import com.briredor.signup.Phone;
import com.briredor.snipsnapapp.AppStartTest;
import com.briredor.snipsnapapp.ClearStackLauncherActivity;
import com.briredor.snipsnapapp.ClearStackLauncherActivity.ScreenToLaunch;
import com.briredor.snipsnapapp.MyFollowActivity;
import com.briredor.snipsnapapp.ProfileActivity;
import com.briredor.snipsnapapp.ProfileCoupon;
import com.briredor.snipsnapapp.ProfileEditActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.SettingsActivity;
import com.briredor.snipsnapapp.UserProfileActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ls.model.Model;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile and its editing, other users' profiles, followers/following and the way back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

    @BeforeClass
    public static void server() {
        LocalBackend.start();
    }

    @Test
    public void myProfileShowsMeAndEditingItReachesTheServer() throws Exception {
        String me = signIn("me");
        String star = signUp("star." + System.nanoTime() + "@example.com", "Stella");
        follow(me, star);
        ProfileActivity profile = (ProfileActivity) open(ScreenToLaunch.PROFILE);
        waitFor(() -> "1".equals(text(profile, R.id.tvNumFollowing)));
        assertEquals("Sam Shell", text(profile, R.id.tvName));
        assertEquals("0", text(profile, R.id.tvNumFollowers));
        // my activity: I followed Stella
        ListView activity = (ListView) profile.findViewById(android.R.id.list);
        waitFor(() -> ((HeaderViewListAdapter) activity.getAdapter()).getWrappedAdapter().getCount() > 0);

        profile.findViewById(R.id.buttonEditProfile).performClick();
        Intent editIntent = started(ProfileEditActivity.class);
        // the cover can be changed on featured accounts only; the stub server features no new account
        profiles().getProfile().setIsFeatured(true);
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.editFirstName)).setText("Samantha");
        ((EditText) edit.findViewById(R.id.editLocation)).setText("Lisbon");
        ((EditText) edit.findViewById(R.id.editBio)).setText("Deal hunter");
        pickFromGallery(edit, R.id.buttonEditProfile, Color.RED);
        pickFromGallery(edit, R.id.buttonEditPhoto, Color.BLUE);
        shadowOf(edit).clickMenuItem(R.id.save);
        waitFor(edit::isFinishing);
        JsonObject saved = call(me, "GET", "users/me/profile", null).getAsJsonObject();
        assertEquals("Samantha", saved.get("first_name").getAsString());
        assertEquals("Lisbon", saved.get("location").getAsString());
        assertEquals("Deal hunter", saved.get("bio").getAsString());
        assertFalse(saved.get("avatar_image_url").isJsonNull());
        assertFalse(saved.get("cover_image_url").isJsonNull());

        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("avatar.was.updated", false));
        shadowOf(profile).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> "Samantha Shell".equals(text(profile, R.id.tvName)));
        assertEquals("Lisbon", text(profile, R.id.tvLocation));
        // hidden while empty, shown once filled in
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tvLocation).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.textDescription).getVisibility());
        assertEquals("Deal hunter", text(profile, R.id.textDescription));
    }

    @Test
    public void anotherUsersProfileFollowUnfollowAndTheirCouponsAndBundles() throws Exception {
        String olga = signUp("olga." + System.nanoTime() + "@example.com", "Olga");
        String guid = call(olga, "GET", "samples", null).getAsJsonArray().get(0).getAsJsonObject().get("guid").getAsString();
        event(olga, "coupon_snip", "{\"guid\":\"" + guid + "\"}");
        call(olga, "POST", "users/me/bundles", "{\"name\":\"Olga's finds\"}");
        String me = signIn("visitor");
        long olgaId = id(olga);

        UserProfileActivity user = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("extra.profile.id", olgaId)).setup().get();
        waitFor(() -> "1".equals(text(user, R.id.tvNumCoupons)));
        assertEquals("Olga T.", text(user, R.id.tvName));
        View follow = user.findViewById(R.id.tbFollow);
        follow.performClick();
        waitFor(() -> call(me, "GET", "users/me/following", null).toString().contains("\"id\":" + olgaId + ","));
        follow.performClick();
        waitFor(() -> call(me, "GET", "users/me/following", null).getAsJsonArray().size() == 0);
        assertFalse(shadowOf(user).getResultIntent().getBooleanExtra("extra.profile.is_following", true));

        user.findViewById(R.id.profileCoupons).performClick();
        ProfileCoupon theirs = Robolectric.buildActivity(ProfileCoupon.class, started(ProfileCoupon.class)).setup().get();
        ListView coupons = (ListView) theirs.findViewById(R.id.listViewCoupons);
        waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 1);
        theirs.findViewById(R.id.button_bundles).performClick();
        ListView bundles = (ListView) theirs.findViewById(R.id.listViewBundles);
        waitFor(() -> bundles.getAdapter().getCount() == 1);
        assertEquals("Olga Tester", theirs.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void followersAndFollowingLeadFromUserToUserAndBack() throws Exception {
        String me = signIn("hub");
        String bea = signUp("bea." + System.nanoTime() + "@example.com", "Bea");
        String cy = signUp("cy." + System.nanoTime() + "@example.com", "Cy");
        follow(bea, me);
        follow(bea, cy);
        ProfileActivity profile = (ProfileActivity) open(ScreenToLaunch.PROFILE);
        waitFor(() -> "1".equals(text(profile, R.id.tvNumFollowers)));

        // my followers -> Bea -> whom Bea follows -> Cy
        profile.findViewById(R.id.profileBundles).performClick();
        MyFollowActivity followers = follows(started(MyFollowActivity.class), 1);
        assertFalse(profile.isFinishing());
        UserProfileActivity beaPage = openRow(followers);
        waitFor(() -> "2".equals(text(beaPage, R.id.tvNumFollowing)));
        beaPage.findViewById(R.id.profileStores).performClick();
        assertTrue(beaPage.isFinishing());
        MyFollowActivity following = follows(started(MyFollowActivity.class), 2);
        UserProfileActivity cyPage = openRow(following);
        waitFor(() -> "1".equals(text(cyPage, R.id.tvNumFollowers)));

        // back: Bea's following list, at once from the navigation stack, then Bea, my followers, my profile
        cyPage.onBackPressed();
        MyFollowActivity again = Robolectric.buildActivity(MyFollowActivity.class, started(MyFollowActivity.class)).setup().get();
        assertEquals(2, ((ListView) again.findViewById(R.id.listFollowers)).getAdapter().getCount());
        assertEquals("Following", again.getActionbarTitle().toString());
        again.onBackPressed();
        Intent toBea = started(UserProfileActivity.class);
        assertEquals(id(bea), toBea.getLongExtra("extra.profile.id", 0));
        UserProfileActivity beaAgain = Robolectric.buildActivity(UserProfileActivity.class, toBea).setup().get();
        waitFor(() -> "2".equals(text(beaAgain, R.id.tvNumFollowing)));
        beaAgain.onBackPressed();
        MyFollowActivity mine = follows(started(MyFollowActivity.class), 1);
        assertEquals("Followers", mine.getActionbarTitle().toString());
        mine.onBackPressed();
        assertTrue(mine.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aUserWithNoFollowersHasAnEmptyListAndBackSimplyLeaves() throws Exception {
        signIn("loner");
        ProfileActivity profile = (ProfileActivity) open(ScreenToLaunch.PROFILE);
        waitFor(() -> "0".equals(text(profile, R.id.tvNumFollowers)) && !"".equals(text(profile, R.id.tvName).trim()));
        assertFalse(profile.findViewById(R.id.profileBundles).isClickable());

        Intent list = new Intent(profile, MyFollowActivity.class).putExtra("extra.follow.type", com.briredor.enums.FollowType.FOLLOWERS)
                .putExtra("extra.profile.id", -2L);
        MyFollowActivity followers = Robolectric.buildActivity(MyFollowActivity.class, list).setup().get();
        ListView rows = (ListView) followers.findViewById(R.id.listFollowers);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(View.GONE, followers.findViewById(R.id.progressFollowers).getVisibility());
        followers.onBackPressed();
        assertTrue(followers.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void profileMenuOpensSettingsAndSigningOutThereReturnsToTheAccountScreen() throws Exception {
        signIn("leaving");
        ProfileActivity profile = (ProfileActivity) open(ScreenToLaunch.PROFILE);
        shadowOf(profile).clickMenuItem(R.id.settings);
        ShadowActivity.IntentForResult toSettings = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(113, toSettings.requestCode);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings.intent).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.settingsList);
        int signOut = rows.getCount() - 1;
        rows.performItemClick(rows.getAdapter().getView(signOut, null, rows), signOut, signOut);
        waitFor(settings::isFinishing);
        shadowOf(profile).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(profile.isFinishing());
        started(AccountActivity.class);
        assertFalse(profiles().isSignedIn());
    }

    // ---- helpers (TopListsTest uses them too) ----

    private static MyFollowActivity follows(Intent intent, int count) throws Exception {
        MyFollowActivity follows = Robolectric.buildActivity(MyFollowActivity.class, intent).setup().get();
        ListView rows = (ListView) follows.findViewById(R.id.listFollowers);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
        return follows;
    }

    /** Taps the list's last row: it opens that user's profile and closes the list. */
    private static UserProfileActivity openRow(MyFollowActivity follows) throws Exception {
        ListView rows = (ListView) follows.findViewById(R.id.listFollowers);
        rows.getAdapter().getView(rows.getCount() - 1, null, rows).performClick();
        assertTrue(follows.isFinishing());
        return Robolectric.buildActivity(UserProfileActivity.class, started(UserProfileActivity.class)).setup().get();
    }

    private static void pickFromGallery(ProfileEditActivity edit, int button, int color) throws Exception {
        edit.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File picture = File.createTempFile("gallery", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ProfileProxy profiles() {
        return (ProfileProxy) Model.instance().getProxy("profile.proxy");
    }

    /** A new user signed up and in on this phone; returns the e-mail. */
    static String signIn(String name) throws Exception {
        String email = name + "." + System.nanoTime() + "@example.com";
        AppStartTest.signUpAndSignIn(email);
        return email;
    }

    /** Another person, signed up on the server only (their own phone). */
    static String signUp(String email, String first) throws Exception {
        Phone.signUp(email, "secret-" + email.hashCode(), first, "Tester", null);
        return email;
    }

    static long id(String email) throws Exception {
        return call(email, "GET", "users/me/profile", null).getAsJsonObject().get("id").getAsLong();
    }

    static void follow(String who, String whom) throws Exception {
        event(who, "user_follow", "{\"id\":" + id(whom) + "}");
    }

    static void event(String who, String type, String payload) throws Exception {
        call(who, "POST", "users/me/updates", "{\"events\":[{\"type\":\"" + type + "\",\"payload\":" + payload + "}]}");
    }

    /** Opens a section as the sliding menu does: through the ClearStackLauncherActivity. */
    static Activity open(ScreenToLaunch screen) throws Exception {
        Intent launch = ClearStackLauncherActivity.newInstanceIntent(RuntimeEnvironment.getApplication(), screen);
        Robolectric.buildActivity(ClearStackLauncherActivity.class, launch).setup();
        return build(started(null));
    }

    /** Taps a section of the sliding menu and follows the launcher to the section's screen. */
    static Activity viaMenu(Activity from, int section) throws Exception {
        from.findViewById(section).performClick();
        Intent launcher = started(ClearStackLauncherActivity.class);
        assertTrue(from.isFinishing());
        Robolectric.buildActivity(ClearStackLauncherActivity.class, launcher).setup();
        return build(started(null));
    }

    @SuppressWarnings("unchecked")
    private static Activity build(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the app to start an activity of this class (others are passed over), or of any class. */
    static Intent started(Class<? extends Activity> type) throws Exception {
        Intent found = LocalBackend.started(20000, type == null ? next -> next.getComponent() != null : LocalBackend.startOf(type));
        assertTrue("timed out", found != null);
        return found;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", LocalBackend.waitFor(20000, condition));
    }

    /** A call to the stub server as that user (their own phone, or a check of the server's state). */
    static JsonElement call(String email, String method, String path, String body) throws Exception {
        return AppStartTest.asUser(email, method, path, body);
    }
}
