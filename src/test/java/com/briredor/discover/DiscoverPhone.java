package com.briredor.discover;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ls.model.Model;
import com.briredor.api.LocalBackend;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.signup.Phone;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Discover tests' side of the phone: one stub server per JVM (shared through the
 * "briredor.base.url" setting, as the app reads it), users signed up on it, other users' phones
 * reduced to plain HTTP calls, and waiting while the app talks to the server.
 */
final class DiscoverPhone {


    private DiscoverPhone() {
    }

    static synchronized String serverUrl() {
        if (System.getProperty("briredor.base.url") == null) {
            StubServer server = new StubServer(0);
            server.start();
            System.setProperty("briredor.base.url", server.baseUrl());
        }
        return System.getProperty("briredor.base.url");
    }

    static String newEmail(String name) {
        return Phone.newEmail(name);
    }

    /** Signs a user up on the server only (another person's phone). */
    static String signUp(String email, String first, String last) throws Exception {
        Phone.signUp(email, "secret1", first, last, null);
        return email;
    }

    /** A new user, signed up and signed in on this phone through the app's profile proxy. */
    static String signedInUser(String first) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String email = signUp(newEmail(first), first, "Tester");
        assertEquals(Boolean.TRUE, Phone.signIn(email, "secret1"));
        return email;
    }

    static ProfileProxy profiles() {
        return (ProfileProxy) Model.instance().getProxy("profile.proxy");
    }

    /** A call to the server as the given user (what that user's own phone would send). */
    static String http(String method, String path, String email, String body) throws Exception {
        return LocalBackend.call(BrireDorWebApiAccessor.BASE_URL + path, email, "secret1", method, "application/json",
                body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    static int userId(String email) throws Exception {
        return new JSONObject(http("GET", "users/me/profile", email, null)).getInt("id");
    }

    /** Guids of the coupons the server keeps in this user's wallet. */
    static String wallet(String email) throws Exception {
        StringBuilder guids = new StringBuilder();
        JSONArray coupons = new JSONArray(http("GET", "users/me/coupons", email, null));
        for (int i = 0; i < coupons.length(); i++) {
            guids.append(coupons.getJSONObject(i).getString("guid")).append(' ');
        }
        return guids.toString();
    }

    /** Update events share the app's one retrying queue, so a send may wait behind earlier ones. */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return LocalBackend.waitFor(40000, condition);
    }

    /** Waits for the app to start an activity of this class; returns its intent. */
    static Intent started(Class<? extends Activity> type) throws Exception {
        Intent found = LocalBackend.started(40000, LocalBackend.startOf(type));
        assertTrue(type.getSimpleName() + " not started", found != null);
        return found;
    }

    /** The row of the list whose text contains all the given pieces (the list is scrolled to it). */
    static View row(ListView list, String... pieces) throws Exception {
        AtomicReference<View> found = new AtomicReference<View>();
        waitFor(() -> {
            for (int i = 0; i < list.getCount() && found.get() == null; i++) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                View view = list.getChildAt(i - list.getFirstVisiblePosition());
                if (view != null && containsAll(text(view), pieces)) {
                    found.set(view);
                }
            }
            return found.get() != null;
        });
        assertTrue("no row with " + String.join(", ", pieces), found.get() != null);
        return found.get();
    }

    private static boolean containsAll(String text, String... pieces) {
        for (String piece : pieces) {
            if (!text.contains(piece)) {
                return false;
            }
        }
        return true;
    }

    /** All the text a view shows. */
    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
