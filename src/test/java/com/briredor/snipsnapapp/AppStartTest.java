package com.briredor.snipsnapapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ls.model.Model;
import com.briredor.api.LocalBackend;
import com.briredor.model.PushInfoProxy;
import com.briredor.model.coupons.CouponsProxy;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.signup.AccountActivity;
import com.briredor.signup.Phone;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start from its launcher, signed out and signed in, and its deep links. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void pointAtServer() {
        LocalBackend.start();
    }

    @Test
    public void signedOutStartLandsOnAccountScreen() throws Exception {
        AppLauncher.grantUserPermissions();
        Activity last = last(AppLauncher.startApp(splash(null)));
        assertEquals(AccountActivity.class, last.getClass());

        // My coupons, opened with no account on the phone, sends the user there too
        CouponsActivity mine = Robolectric.buildActivity(CouponsActivity.class).setup().get();
        assertEquals(AccountActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mine.isFinishing());
    }

    @Test
    public void signedInStartLandsOnDiscoverAndKeepsTheServersCoupons() throws Exception {
        String email = "start.user@example.com";
        signUpAndSignIn(email);
        // a coupon the user snipped on another device
        String guid = asUser(email, "GET", "samples", null).getAsJsonArray().get(0).getAsJsonObject().get("guid").getAsString();
        asUser(email, "POST", "users/me/updates", "{\"events\":[{\"type\":\"coupon_snip\",\"payload\":{\"guid\":\"" + guid + "\"}}]}");
        List<Activity> screens = AppLauncher.startApp(splash(null));
        assertEquals(ClearStackLauncherActivity.class, screens.get(1).getClass());
        Activity discover = last(screens);
        assertEquals(DiscoverFragmentActivity.class, discover.getClass());

        // the phone has room, so My coupons saves what the server holds
        shadowOf(discover).clickMenuItem(android.R.id.home);
        discover.findViewById(R.id.sectionMyCoupons).performClick();
        assertEquals(CouponsActivity.class, last(AppLauncher.startApp(AppLauncher.nextStartedActivity(3000))).getClass());
        CouponsProxy coupons = (CouponsProxy) Model.instance().getProxy(CouponsProxy.NAME);
        assertTrue(LocalBackend.waitFor(10000, () -> coupons.checkIsCouponSnipped(guid)));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksForPermissionsFirstAndGoesOnOnceAllowed() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, splash(null)).setup();
        // fine location is asked on its own; the rest is asked once that answer is in
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        splash.get().onRequestPermissionsResult(1, request.requestedPermissions, new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        request = shadowOf(splash.get()).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        assertNull(AppLauncher.nextStartedActivity(1500));

        // the user allows everything and the prompt goes away
        AppLauncher.grantUserPermissions();
        splash.pause().resume();
        Intent next = AppLauncher.nextStartedActivity(10000);
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void appLinkOpensItsScreen() throws Exception {
        signUpAndSignIn("link.user@example.com");
        String page = LocalBackend.start() + "config";
        Activity last = last(AppLauncher.startApp(splash("briredor://app?screen=container&target="
                + Uri.encode(page) + "&n=Summer%20deals")));
        assertEquals(WebViewActivity.class, last.getClass());
        assertEquals("Summer deals", last.getTitle().toString());
        assertEquals(page, shadowOf((WebView) last.findViewById(R.id.webView)).getLastLoadedUrl());
        assertFalse(pushInfo().isPushReceived());
    }

    @Test
    public void sharedLinkIsResolvedByTheServerIntoAScreen() throws Exception {
        AppLauncher.grantUserPermissions();
        // user 1 is the server's editors account
        Activity last = last(AppLauncher.startApp(splash("https://links.example/users/1")));
        assertEquals(AccountActivity.class, last.getClass());
        assertTrue(pushInfo().isPushReceived());
        assertEquals(ScreenTypes.PROFILE, pushInfo().getType());
        assertEquals("1", pushInfo().getType().getTarget());
    }

    static Intent splash(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        return intent;
    }

    static Activity last(List<Activity> screens) {
        return screens.get(screens.size() - 1);
    }

    static PushInfoProxy pushInfo() {
        return (PushInfoProxy) Model.instance().getProxy(PushInfoProxy.NAME);
    }

    /** A JSON call to the server as a user of signUpAndSignIn (that user's own phone, or a look at its state). */
    public static JsonElement asUser(String email, String method, String path, String body) throws Exception {
        return JsonParser.parseString(LocalBackend.call(LocalBackend.start() + path, email, "secret-" + email.hashCode(), method,
                body != null && body.startsWith("--part") ? "multipart/form-data; boundary=part" : "application/json",
                body == null ? null : body.getBytes(StandardCharsets.UTF_8)));
    }

    /** Signs a new user up on the server and in on the phone, through the app's own classes. */
    public static void signUpAndSignIn(String email) throws Exception {
        LocalBackend.newProcess();
        AppLauncher.grantUserPermissions();
        String password = "secret-" + email.hashCode();
        Phone.signUp(email, password, "Sam", "Shell", null);
        assertEquals(Boolean.TRUE, Phone.signIn(email, password));
        assertTrue(((ProfileProxy) Model.instance().getProxy("profile.proxy")).isSignedIn());
    }
}
