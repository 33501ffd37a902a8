package com.briredor.snipsnapapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ls.model.Model;
import com.briredor.api.LocalBackend;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.utils.UrlTypeEnum;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sliding menu switching sections, and the settings hub with its pages. */
@RunWith(RobolectricTestRunner.class)
public class ShellNavigationTest {

    @BeforeClass
    public static void pointAtServer() {
        LocalBackend.start();
    }

    @Test
    public void slidingMenuOpensASectionThroughTheClearStackLauncher() throws Exception {
        AppLauncher.grantUserPermissions();
        Intent toSettings = ClearStackLauncherActivity.newInstanceIntent(RuntimeEnvironment.getApplication(),
                ClearStackLauncherActivity.ScreenToLaunch.SETTINGS);
        List<Activity> screens = AppLauncher.startApp(toSettings);
        SettingsActivity settings = (SettingsActivity) screens.get(1);

        // the home button of a section opens the menu
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.getSlidingMenuHelper().isSlidingMenuOpen());
        settings.findViewById(R.id.sectionDiscover).performClick();

        Intent launcher = AppLauncher.nextStartedActivity(3000);
        assertEquals(ClearStackLauncherActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        Robolectric.buildActivity(ClearStackLauncherActivity.class, launcher).setup();
        Intent section = AppLauncher.nextStartedActivity(1000);
        assertEquals(DiscoverFragmentActivity.class.getName(), section.getComponent().getClassName());
    }

    @Test
    public void settingsHubOpensItsPagesAndSignsOut() throws Exception {
        AppStartTest.signUpAndSignIn("settings.user@example.com");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.settingsList);

        List<String> opened = new ArrayList<String>();
        Intent faq = null;
        for (int i = 0; i < rows.getCount() - 1; i++) {
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            Intent page = shadowOf(settings).getNextStartedActivity();
            opened.add(page.getComponent().getShortClassName().replace(".", "")
                    + (page.hasExtra(TOSActivity.WEBVIEW_TYPE_EXTRA) ? ":" + page.getSerializableExtra(TOSActivity.WEBVIEW_TYPE_EXTRA) : "")
                    + (page.getBooleanExtra(TutorialActivity.SETTINGS_MODE_EXTRA, false) ? ":settings" : ""));
            faq = UrlTypeEnum.FAQ.equals(page.getSerializableExtra(TOSActivity.WEBVIEW_TYPE_EXTRA)) ? page : faq;
        }
        assertEquals(Arrays.asList("PrivacySettingsActivity", "ExpirationNotificationActivity", "ChangeEmailActivity",
                "ChangePasswordAcitivy", "TutorialActivity:settings", "TOSActivity:FAQ", "TOSActivity:ABOUT",
                "TOSActivity:TOS", "TOSActivity:PRIVACY"), opened);
        TOSActivity faqPage = Robolectric.buildActivity(TOSActivity.class, faq).setup().get();
        assertEquals(UrlTypeEnum.FAQ.getTitle(), faqPage.getActionbarTitle().toString());

        // the last row signs out and hands the result back to the profile screen
        int signOut = rows.getCount() - 1;
        rows.performItemClick(rows.getAdapter().getView(signOut, null, rows), signOut, signOut);
        long end = System.currentTimeMillis() + 5000;
        while (!settings.isFinishing() && System.currentTimeMillis() < end) {
            AppLauncher.nextStartedActivity(100);
        }
        ShadowActivity shadow = shadowOf(settings);
        assertEquals(113, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getExtras() != null);
        assertFalse(((ProfileProxy) Model.instance().getProxy("profile.proxy")).isSignedIn());
    }
}
