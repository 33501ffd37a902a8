package com.briredor.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.briredor.api.https.util.BrireDorHttpClient;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.netops.CouponsNetworkOperation;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.Bundle;
import com.briredor.api.webmodels.BundleName;
import com.briredor.api.webmodels.CouponDelete;
import com.briredor.api.webmodels.CouponsCollection;
import com.briredor.api.webmodels.SignInObject;
import com.briredor.api.webmodels.SignUpResult;
import com.briredor.api.webmodels.User;
import com.briredor.beacons.BeaconConfig;
import com.briredor.enums.BrireDorWebExceptionTypeEnum;
import com.briredor.model.bundles.BundleVO;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.profile.Profile;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.signup.BrireDor;
import com.briredor.updatednetwork.BrireDorRestClient;
import com.ls.model.Model;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's network layer (BrireDorWebApiAccessor, its network operations, Volley and the
 * Retrofit client) against the in-process stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    private static final String PASSWORD = "secret1";

    @BeforeClass
    public static void backend() {
        LocalBackend.start();
    }

    /** Collects one answer; Volley delivers on the main looper, so waiting idles it. */
    static class Answer<T> implements BrireDorResultListener<T> {
        T result;
        BrireDorWebException error;
        boolean done;

        @Override
        public void onResult(T dto) {
            result = dto;
            done = true;
        }

        @Override
        public void onError(BrireDorWebException e) {
            error = e;
            done = true;
        }

        Answer<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertTrue("no answer in time", done);
            return this;
        }

        T ok() throws InterruptedException {
            await();
            if (error != null) {
                throw new AssertionError("HTTP " + error.getStatusCode() + ": " + error.getMessage(), error);
            }
            return result;
        }

        BrireDorWebException failed() throws InterruptedException {
            await();
            assertNotNull("expected an error, got " + result, error);
            assertEquals(BrireDorWebExceptionTypeEnum.STATUS_CODE_FAILURE, error.getType());
            return error;
        }
    }

    private static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    private static Answer<SignUpResult> signUp(String email) throws Exception {
        User user = new User();
        user.email = email;
        user.firstName = "Ann";
        user.lastName = "Lee";
        user.password = PASSWORD;
        Answer<SignUpResult> answer = new Answer<>();
        BrireDorWebApiAccessor.signUp(user, answer);
        return answer.await();
    }

    /** Signs up a new user and signs in through the profile proxy, which stores the credentials. */
    private static ProfileProxy signedIn() throws Exception {
        String email = newEmail();
        assertTrue(signUp(email).ok().isOk());
        ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy(ProfileProxy.NAME);
        Answer<Boolean> login = new Answer<>();
        proxy.login(email, PASSWORD, login);
        assertFalse(login.ok());
        assertTrue(proxy.getAuthHeader().startsWith("Basic "));
        return proxy;
    }

    private static Answer<CouponsCollection> myCoupons(final boolean gzip) throws Exception {
        final boolean[] decoded = {false};
        CouponsNetworkOperation op = new CouponsNetworkOperation("me") {
            @Override
            public HashMap<String, String> getCustomHeaders() {
                HashMap<String, String> headers = super.getCustomHeaders();
                if (!gzip) {
                    headers.remove("Accept-Encoding");
                }
                return headers;
            }

            @Override
            public String decode(byte[] data) throws com.android.volley.ParseError {
                decoded[0] = true;
                return super.decode(data);
            }
        };
        Answer<CouponsCollection> answer = new Answer<>();
        op.setResultListener(answer);
        op.setClazz(CouponsCollection.class);
        new BrireDorHttpClient<CouponsCollection>().execute(op);
        answer.ok();
        assertEquals("gzip body decoded", gzip, decoded[0]);
        return answer;
    }

    private static boolean holds(CouponsCollection coupons, String guid) {
        for (CouponVO c : coupons) {
            if (guid.equals(c.getGuid())) {
                return true;
            }
        }
        return false;
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void signUpThenSignInAndASecondSignUpIsAConflict() throws Exception {
        String email = newEmail();
        assertTrue(signUp(email).ok().isOk());
        assertEquals(409, signUp(email).failed().getStatusCode());
        assertEquals(400, signUp("no-at-sign").failed().getStatusCode());

        Answer<SignInObject> signIn = new Answer<>();
        BrireDorWebApiAccessor.signIn(email, PASSWORD, null, null, signIn);
        assertTrue(signIn.ok().isOK());

        Answer<Profile> profile = new Answer<>();
        BrireDorWebApiAccessor.getMyProfile(email, PASSWORD, profile);
        assertEquals("Ann", profile.ok().getFirst_name());

        Answer<SignInObject> wrong = new Answer<>();
        BrireDorWebApiAccessor.signIn(email, "not-the-password", null, null, wrong);
        assertEquals(401, wrong.failed().getStatusCode());
    }

    @Test
    public void uploadedPhotoIsServedBackAndADeleteEventRemovesTheCoupon() throws Exception {
        signedIn();
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9};
        Answer<CouponVO> upload = new Answer<>();
        BrireDorWebApiAccessor.sendCouponData(Collections.singletonList(jpeg), true, upload);
        CouponVO coupon = upload.ok();
        assertNotNull(coupon.getGuid());
        assertArrayEquals(jpeg, get(coupon.getImageUrl()));

        CouponsCollection zipped = myCoupons(true).result;
        CouponsCollection plain = myCoupons(false).result;
        assertTrue(holds(zipped, coupon.getGuid()));
        assertEquals(zipped.size(), plain.size());

        Answer<String> event = new Answer<>();
        BrireDorWebApiAccessor.updateWS(new CouponDelete(coupon.getGuid()), event);
        event.ok();
        assertFalse(holds(myCoupons(true).result, coupon.getGuid()));
    }

    @Test
    public void renameEventChangesTheBundleReadThroughTheBundleUrl() throws Exception {
        signedIn();
        Answer<Bundle> created = new Answer<>();
        BrireDorWebApiAccessor.sendBundle("Groceries", true, created);
        int id = created.ok().getId();
        String url = BrireDor.URL.COUPON_FROM_USER_BUNDLE + id;
        assertTrue(url.startsWith(BrireDorWebApiAccessor.BASE_URL));

        Answer<BundleVO> before = new Answer<>();
        BrireDorWebApiAccessor.loadSingleBundle(url, before);
        assertEquals("Groceries", before.ok().getTitle());

        Answer<String> rename = new Answer<>();
        BrireDorWebApiAccessor.updateWS(new BundleName(String.valueOf(id), "Weekly"), rename);
        rename.ok();
        Answer<BundleVO> after = new Answer<>();
        BrireDorWebApiAccessor.loadSingleBundle(url, after);
        assertEquals("Weekly", after.ok().getTitle());
    }

    @Test
    public void errorsReachTheListenerWithTheirStatusCode() throws Exception {
        signedIn();
        Answer<CouponVO> missing = new Answer<>();
        BrireDorWebApiAccessor.getCoupon("no-such-coupon", missing);
        assertEquals(404, missing.failed().getStatusCode());

        // nothing listens on a port just released: no response, so the generic 500
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Answer<BundleVO> down = new Answer<>();
        BrireDorWebApiAccessor.loadSingleBundle("http://127.0.0.1:" + closedPort + "/v2/bundles/1", down);
        assertEquals(500, down.failed().getStatusCode());
    }

    @Test
    public void offlineThrowsBeforeAnythingIsQueued() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            BrireDorWebApiAccessor.getConfig(new Answer<com.briredor.model.config.Config>());
            fail("no NO_CONNECTION");
        } catch (BrireDorWebException e) {
            assertEquals(BrireDorWebExceptionTypeEnum.NO_CONNECTION, e.getType());
        }
    }

    @Test
    public void retrofitClientUsesTheSameServer() {
        BeaconConfig config = BrireDorRestClient.get().getConfig();
        assertNotNull(config);
    }
}
