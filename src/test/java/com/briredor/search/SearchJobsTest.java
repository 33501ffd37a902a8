package com.briredor.search;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.briredor.api.LocalBackend;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.SignUpResult;
import com.briredor.api.webmodels.User;
import com.briredor.model.coupons.CouponAutoCompleteVO;
import com.briredor.model.coupons.CouponVO;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.SearchActivity;
import com.ls.model.Model;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: search screen against the stub server, as a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @BeforeClass
    public static void server() {
        LocalBackend.start();
    }

    private String email, password;

    @Before
    public void signIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        User user = new User();
        user.email = "search." + System.nanoTime() + "@example.com";
        user.password = "pw-" + user.email.hashCode();
        user.firstName = "Sue";
        user.lastName = "Search";
        final AtomicReference<Object> out = new AtomicReference<Object>();
        BrireDorWebApiAccessor.signUp(user, new BrireDorResultListener<SignUpResult>() {
            public void onResult(SignUpResult r) { out.set(r); }
            public void onError(BrireDorWebException e) { out.set(e); }
        });
        waitFor(() -> out.get() != null);
        assertTrue(String.valueOf(out.get()), out.get() instanceof SignUpResult);
        out.set(null);
        email = user.email;
        password = user.password;
        ProfileProxy profiles = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        profiles.login(user.email, user.password, new BrireDorResultListener<Boolean>() {
            public void onResult(Boolean r) { out.set(Boolean.TRUE); }
            public void onError(BrireDorWebException e) { out.set(e); }
        });
        waitFor(() -> out.get() != null);
        assertEquals(Boolean.TRUE, out.get());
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
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(LocalBackend.start() + "users/me/coupons").openConnection();
        http.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((email + ":" + password).getBytes("UTF-8")));
        try (java.io.InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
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
        long end = System.currentTimeMillis() + 15000;
        while (!Boolean.TRUE.equals(c.call())) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
