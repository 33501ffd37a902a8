package com.briredor.signup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.ls.model.Model;
import com.briredor.api.LocalBackend;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.SignUpResult;
import com.briredor.api.webmodels.User;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.stubserver.ServerProbe;
import com.briredor.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the account and onboarding tests do as the phone's user: grant permissions, type, wait
 * while the app talks to its own stub server (whose state they can then read), and set up users
 * through the app's own classes.
 */
public final class Phone {

    static StubServer server;
    private static int counter;

    private Phone() {
    }

    /** Points the app at a stub server of these tests, so that what it holds can be read. */
    static void useOwnServer() throws Exception {
        LocalBackend.start();
        LocalBackend.newProcess();
        if (server == null) {
            server = new StubServer(0);
            server.start();
        }
        BrireDorWebApiAccessor.BASE_URL = server.baseUrl();
        // what the launcher asks for, all allowed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS);
    }

    static void restoreServer() {
        BrireDorWebApiAccessor.BASE_URL = System.getProperty(LocalBackend.PROPERTY);
        for (String setting : new String[]{"name", "email", "token", "twitter.followers"}) {
            System.clearProperty("briredor.signin." + setting);
        }
    }

    public static String newEmail(String name) {
        return name + "." + (++counter) + "." + System.nanoTime() % 100000 + "@example.com";
    }

    /** The server's record of the user, as text; null when it has none. */
    static String onServer(String email) {
        return ServerProbe.user(server, email);
    }

    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return LocalBackend.waitFor(15000, condition);
    }

    /** Waits for the app to start an activity of the given class and returns its intent. */
    static Intent started(final Class<? extends Activity> type) throws Exception {
        return started(LocalBackend.startOf(type));
    }

    /** Waits for the app to start an activity whose intent matches. */
    static Intent started(final Predicate<Intent> match) throws Exception {
        Intent found = LocalBackend.started(15000, match);
        assertTrue("not started", found != null);
        return found;
    }

    /** Starts the intent's activity and each one the app starts next, until one of the given class. */
    @SuppressWarnings("unchecked")
    static Activity follow(Intent launch, Class<? extends Activity> target) throws Exception {
        Intent next = launch;
        for (int i = 0; i < 8; i++) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            if (type == target) {
                return activity;
            }
            next = started(intent -> intent.getComponent() != null);
        }
        throw new AssertionError("never reached " + target.getSimpleName());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits until the latest dialog shows this message. */
    static boolean showsDialog(final String message) throws Exception {
        return waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
    }

    public static void signUp(String email, String password, String first, String last, String facebookToken) throws Exception {
        User user = new User();
        user.email = email;
        user.password = password;
        user.firstName = first;
        user.lastName = last;
        user.facebookToken = facebookToken;
        final AtomicReference<Object> outcome = new AtomicReference<Object>();
        BrireDorWebApiAccessor.signUp(user, new BrireDorResultListener<SignUpResult>() {
            @Override
            public void onResult(SignUpResult data) {
                outcome.set(data);
            }

            @Override
            public void onError(BrireDorWebException error) {
                outcome.set(error);
            }
        });
        waitFor(() -> outcome.get() != null);
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof SignUpResult);
    }

    /** Signs in through the profile proxy, as the app does; the outcome is TRUE or the error. */
    public static Object signIn(String email, String password) throws Exception {
        final AtomicReference<Object> outcome = new AtomicReference<Object>();
        profiles().login(email, password, new BrireDorResultListener<Boolean>() {
            @Override
            public void onResult(Boolean data) {
                outcome.set(Boolean.TRUE);
            }

            @Override
            public void onError(BrireDorWebException error) {
                outcome.set(error);
            }
        });
        waitFor(() -> outcome.get() != null);
        return outcome.get();
    }

    /** A new user, signed up on the server and signed in on the phone. */
    static String signedInUser(String name) throws Exception {
        String email = newEmail(name);
        signUp(email, "secret1", name, "Tester", null);
        assertEquals(Boolean.TRUE, signIn(email, "secret1"));
        return email;
    }

    static ProfileProxy profiles() {
        return (ProfileProxy) Model.instance().getProxy("profile.proxy");
    }
}
