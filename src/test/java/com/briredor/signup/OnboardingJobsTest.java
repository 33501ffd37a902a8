package com.briredor.signup;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.ls.model.AppSettings;
import com.briredor.deeplink.DeepLinkFragmentActivity;
import com.briredor.services.ReminderService;
import com.briredor.signup.contact.Contact;
import com.briredor.signup.contact.NetworkContact;
import com.briredor.snipsnapapp.ClearStackLauncherActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.ReviewSettingsActivity;
import com.briredor.snipsnapapp.SplashActivity;
import com.briredor.snipsnapapp.fragments.CategoryFragment;
import com.briredor.snipsnapapp.fragments.FriendsFragment;
import com.briredor.snipsnapapp.fragments.SnippingFragment;
import com.briredor.twitter.EnterPinDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The four-step onboarding flow, finding friends, and the deep-link pages. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    @Before
    public void setUp() throws Exception {
        Phone.useOwnServer();
        LoginManager.getInstance().logOut();
        PhoneBook.rows.clear();
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        Phone.restoreServer();
    }

    @Test
    public void interestsAreSentAndTheFlowResumesAtTheSavedStep() throws Exception {
        String me = Phone.signedInUser("cat");
        SignUpFlowActivity flow = Robolectric.buildActivity(SignUpFlowActivity.class,
                flowIntent().putExtra(SigningUpActivity.KEY_ARG_NEW_USER, true)).setup().get();
        GridView grid = (GridView) flow.findViewById(R.id.gridViewCategory);
        for (int position : new int[]{0, 2}) {
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
        flow.findViewById(android.R.id.button1).performClick();
        String sent = "[\"" + flow.getString(R.string.text_category_auto) + "\",\"" + flow.getString(R.string.text_category_beauty) + "\"]";
        assertTrue(Phone.waitFor(() -> Phone.onServer(me).contains("interests=" + sent)));
        assertEquals(2, AppSettings.getSignupFlowLastScreen(flow));

        SignUpFlowActivity resumed = Robolectric.buildActivity(SignUpFlowActivity.class).setup().get();
        assertTrue(shown(resumed, R.id.fragmentHolder) instanceof FriendsFragment);
        assertTrue(resumed.getSupportActionBar().getTitle().toString().startsWith("2/4"));
    }

    @Test
    public void phoneContactsAreMatchedFollowedAndInvited() throws Exception {
        String pal = Phone.newEmail("pal");
        Phone.signUp(pal, "secret1", "Pal", "Friend", null);
        String me = Phone.signedInUser("finder");
        PhoneBook.add("Pal Friend", "555-0100", pal.toUpperCase());
        PhoneBook.add("Zed Phone", "555-0199", null);
        PhoneBook.add("Eve Mail", "555-0142", "eve@mail.example");
        PhoneBook.add("Max Mail", "555-0143", "max@mail.example");

        SignUpFlowActivity flow = Robolectric.buildActivity(SignUpFlowActivity.class,
                flowIntent().putExtra(SignUpFlowActivity.EXTRA_OPEN_CONTACTS, SignUpFlowActivity.OPEN_CONTACTS)).setup().get();
        ListView list = (ListView) flow.findViewById(R.id.phonecontact);
        assertTrue(Phone.waitFor(() -> type(list, "Pal Friend") == Contact.TYPE.FOLLOW));

        tap(list, "Pal Friend");
        assertTrue(Phone.waitFor(() -> !Phone.onServer(me).contains("following=[]")));

        tap(list, "Zed Phone");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent sms = Phone.started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("sms:555-0199", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("http://"));

        // offline, Eve's invite waits in the queue and goes out with the next one
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(list, "Eve Mail");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        tap(list, "Max Mail");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(Phone.waitFor(() -> Phone.onServer(me).contains("eve@mail.example") && Phone.onServer(me).contains("max@mail.example")));
    }

    @Test
    public void anEmptyPhoneBookShowsAnEmptyList() throws Exception {
        Phone.signedInUser("lonely");
        SignUpFlowActivity flow = Robolectric.buildActivity(SignUpFlowActivity.class,
                flowIntent().putExtra(SignUpFlowActivity.EXTRA_OPEN_CONTACTS, SignUpFlowActivity.OPEN_CONTACTS)).setup().get();
        ListView list = (ListView) flow.findViewById(R.id.phonecontact);
        assertTrue(Phone.waitFor(() -> list.getAdapter() != null
                && flow.findViewById(android.R.id.progress).getVisibility() == View.GONE));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void facebookFriendsAndTwitterFollowersAreFollowedAndInvited() throws Exception {
        String fay = Phone.newEmail("fbpal");
        Phone.signUp(fay, "secret1", "Fbpal", "Friend", "token-of-fbpal");
        Phone.signUp(Phone.newEmail("tess"), "secret1", "Tess", "Tweet", null);
        System.setProperty("briredor.signin.twitter.followers", "TessTweet,nobody_here");
        String me = Phone.signedInUser("social");
        SignUpFlowActivity flow = Robolectric.buildActivity(SignUpFlowActivity.class,
                flowIntent().putExtra(SignUpFlowActivity.EXTRA_OPEN_CONTACTS, SignUpFlowActivity.OPEN_CONTACTS)).setup().get();

        flow.findViewById(R.id.layoutPromoCode).performClick();
        View facebook = page(flow, R.id.button_connect_facebook);
        facebook.findViewById(R.id.button_connect_facebook).performClick();
        ListView friends = (ListView) facebook.findViewById(R.id.listview_contact);
        assertTrue(Phone.waitFor(() -> type(friends, "Fbpal Friend") == Contact.TYPE.FOLLOW));
        tap(friends, "Fbpal Friend");
        assertTrue(Phone.waitFor(() -> !Phone.onServer(me).contains("following=[]")));

        flow.findViewById(R.id.layoutPhoto).performClick();
        assertTrue(Phone.waitFor(() -> flow.findViewById(R.id.button_connect_twitter) != null));
        View twitter = page(flow, R.id.button_connect_twitter);
        twitter.findViewById(R.id.button_connect_twitter).performClick();
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EnterPinDialog));
        Dialog pin = ShadowDialog.getLatestDialog();
        ((TextView) pin.findViewById(R.id.edit_pin)).setText("4321");
        pin.findViewById(R.id.button_enter_pin).performClick();
        ListView followers = (ListView) twitter.findViewById(R.id.listview_contact);
        assertTrue(Phone.waitFor(() -> type(followers, "TessTweet") == Contact.TYPE.FOLLOW
                && type(followers, "nobody_here") == Contact.TYPE.INVITE));
        tap(followers, "TessTweet");
        tap(followers, "nobody_here");
        assertTrue(Phone.onServer(me), Phone.waitFor(() -> Phone.onServer(me).contains("nobody_here")
                && Phone.onServer(me).matches(".*following=\\[\\d+, \\d+\\].*")));
    }

    @Test
    public void featuredUserSampleCouponAndReviewSettingsEndOnDiscover() throws Exception {
        String me = Phone.signedInUser("starter");
        AppSettings.setSignupFlowLastScreen(RuntimeEnvironment.getApplication(), 3);
        SignUpFlowActivity flow = Robolectric.buildActivity(SignUpFlowActivity.class).setup().get();
        ListView featured = (ListView) flow.findViewById(R.id.featured_user_list);
        assertTrue(Phone.waitFor(() -> featured.getAdapter() != null && featured.getAdapter().getCount() > 1));
        ((CompoundButton) firstWith(featured, android.R.id.toggle).findViewById(android.R.id.toggle)).performClick();
        assertTrue(Phone.waitFor(() -> !Phone.onServer(me).contains("following=[]")));

        flow.findViewById(android.R.id.button1).performClick();
        assertTrue(Phone.waitFor(() -> shown(flow, R.id.fragmentHolder) instanceof SnippingFragment
                && flow.findViewById(R.id.button_snip) != null));
        flow.findViewById(R.id.button_snip).performClick();
        assertTrue(Phone.waitFor(() -> !Phone.onServer(me).contains("wallet=[]")));

        flow.findViewById(android.R.id.button1).performClick();
        ReviewSettingsActivity review = Robolectric.buildActivity(ReviewSettingsActivity.class,
                Phone.started(ReviewSettingsActivity.class)).setup().get();
        ((CompoundButton) review.findViewById(R.id.expiration)).setChecked(true);
        ((CompoundButton) review.findViewById(R.id.store)).setChecked(false);
        review.findViewById(android.R.id.button1).performClick();
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service != null && !service.getComponent().getClassName().equals(ReminderService.class.getName()));
        assertTrue(service != null);
        Phone.started(ClearStackLauncherActivity.class);
        assertTrue(AppSettings.isExpNotificationsOn(review));
        assertEquals(-1, AppSettings.getSignupFlowLastScreen(review));
    }

    @Test
    public void deepLinkPagesShowTheirStep() throws Exception {
        Phone.signedInUser("linked");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("briredor://app?screen=categories"))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        DeepLinkFragmentActivity fromLink = (DeepLinkFragmentActivity) Phone.follow(link, DeepLinkFragmentActivity.class);
        assertTrue(shown(fromLink, R.id.fragment_activity_deep_link_fragment_container) instanceof CategoryFragment);

        Object[][] pages = {{DeepLinkFragmentActivity.DeepLinkPageName.CATEGORIES, CategoryFragment.class},
                {DeepLinkFragmentActivity.DeepLinkPageName.FIND_FRIENDS, FriendsFragment.class},
                {DeepLinkFragmentActivity.DeepLinkPageName.START_SNIPPING, SnippingFragment.class}};
        for (Object[] page : pages) {
            DeepLinkFragmentActivity activity = Robolectric.buildActivity(DeepLinkFragmentActivity.class,
                    DeepLinkFragmentActivity.newInstanceIntent(RuntimeEnvironment.getApplication(),
                            (DeepLinkFragmentActivity.DeepLinkPageName) page[0])).setup().get();
            assertEquals(page[1], shown(activity, R.id.fragment_activity_deep_link_fragment_container).getClass());
        }
    }

    private static Intent flowIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), SignUpFlowActivity.class);
    }

    private static Fragment shown(android.support.v4.app.FragmentActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** The friends pager page holding the view with this id. */
    private static View page(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        while (!(view.getParent() instanceof ViewPager)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static List<NetworkContact> contacts(ListView list) {
        List<NetworkContact> result = new ArrayList<NetworkContact>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            result.add((NetworkContact) list.getAdapter().getItem(i));
        }
        return result;
    }

    private static Contact.TYPE type(ListView list, String name) {
        for (NetworkContact contact : contacts(list)) {
            if (name.equals(contact.getName())) {
                return contact.getType();
            }
        }
        return null;
    }

    /** Taps the toggle on the contact's row. */
    private static void tap(ListView list, String name) {
        List<NetworkContact> all = contacts(list);
        for (int i = 0; i < all.size(); i++) {
            if (name.equals(all.get(i).getName())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.tbFollow).performClick();
                return;
            }
        }
        fail("no row " + name);
    }

    private static View firstWith(ListView list, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(id) != null) {
                return row;
            }
        }
        throw new AssertionError("no row with a button");
    }

    /** The phone's contacts provider: one phone number and at most one e-mail per person. */
    public static class PhoneBook extends ContentProvider {
        static final List<String[]> rows = new ArrayList<String[]>();

        static void add(String name, String phone, String email) {
            rows.add(new String[]{String.valueOf(rows.size() + 1), name, phone, email});
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            boolean emails = uri.getPath().contains("emails");
            MatrixCursor cursor = new MatrixCursor(new String[]{"contact_id", "display_name", "lookup", "photo_id", "data1"});
            for (String[] row : rows) {
                String id = selection == null ? row[0] : selection.contains("?") ? args[0] : selection.replaceAll("\\D+", "");
                String value = emails ? row[3] : row[2];
                if (value != null && id.equals(row[0])) {
                    cursor.addRow(new Object[]{Long.parseLong(row[0]), row[1], "lookup-" + row[0], 0, value});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
