package com.briredor.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.login.LoginManager;
import com.briredor.api.LocalBackend;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.loader.SignOutTask;
import com.briredor.snipsnapapp.ChangeEmailActivity;
import com.briredor.snipsnapapp.ChangePasswordAcitivy;
import com.briredor.snipsnapapp.ClearStackLauncherActivity;
import com.briredor.snipsnapapp.NewPasswordActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.ResetPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up (e-mail + avatar, Facebook, Google), sign in, passwords and e-mail, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        Phone.useOwnServer();
        LoginManager.getInstance().logOut();
    }

    @After
    public void tearDown() {
        Phone.restoreServer();
    }

    @Test
    public void signUpWithAvatarThenSignIn() throws Exception {
        String email = Phone.newEmail("ava");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.account_sign_up_button).performClick();
        SigningUpActivity up = Robolectric.buildActivity(SigningUpActivity.class, Phone.started(SigningUpActivity.class)).setup().get();
        ((EditText) up.findViewById(R.id.text_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Please enter email...", ShadowToast.getTextOfLatestToast());

        // an avatar picked from the gallery
        up.findViewById(android.R.id.edit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(up).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(up.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(up).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(((ImageView) up.findViewById(R.id.image_photo)).getDrawable() != null);

        fillAndSignUp(up, "Ava", "Lane", email, "secret1");
        Phone.started(SignUpFlowActivity.class);
        assertTrue(Phone.waitFor(() -> String.valueOf(Phone.onServer(email)).contains("avatar=true")));

        // the same e-mail again: the app's "account exists" message (409)
        SigningUpActivity again = Robolectric.buildActivity(SigningUpActivity.class).setup().get();
        fillAndSignUp(again, "Ava", "Lane", email, "other1");
        assertTrue(Phone.showsDialog(again.getString(R.string.an_account_already_exists_for_this_e_mail_address)));

        signInByEmail(email, "secret1");
        Phone.started(ClearStackLauncherActivity.class);
        assertEquals(email, Phone.profiles().getCredentials().getUsername());
    }

    @Test
    public void wrongPasswordIsRefusedAndOfflineSignInUsesTheStoredProfile() throws Exception {
        String email = Phone.signedInUser("wrong");
        signInByEmail(email, "not-my-password");
        assertTrue(Phone.waitFor(() -> "Auth Failure".equals(ShadowToast.getTextOfLatestToast())));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        signInByEmail(email, "secret1");
        Phone.started(ClearStackLauncherActivity.class);
    }

    @Test
    public void facebookSignUpSignOutAndSignIn() throws Exception {
        String email = localAccount("fay", "Fay Book");
        SigningUpActivity up = Robolectric.buildActivity(SigningUpActivity.class).setup().get();
        up.findViewById(R.id.facebook_sign_up_button).performClick();
        assertTrue(Phone.waitFor(() -> email.equals(text(up, R.id.text_email))));
        assertEquals("Fay", text(up, R.id.text_first_name));
        fillAndSignUp(up, "Fay", "Book", email, "secret1");
        Phone.started(SignUpFlowActivity.class);
        assertTrue(Phone.onServer(email).contains("fbToken=" + System.getProperty("briredor.signin.token")));

        signOut();
        // a token the server doesn't know for this account is refused: the screen offers Facebook sign-up
        String token = System.getProperty("briredor.signin.token");
        System.setProperty("briredor.signin.token", "other-" + token);
        SigningInActivity refused = Robolectric.buildActivity(SigningInActivity.class).setup().get();
        refused.findViewById(R.id.facebook_sign_in_button).performClick();
        Intent offer = Phone.started(SigningUpActivity.class);
        assertEquals(SigningUpActivity.AccountType.FACEBOOK, offer.getSerializableExtra("com.briredor.signup.SigningUpActivity.AUTO_CREATE_ACCOUNT_WITH"));
        assertTrue(refused.isFinishing());

        System.setProperty("briredor.signin.token", token);
        SigningInActivity in = Robolectric.buildActivity(SigningInActivity.class).setup().get();
        in.findViewById(R.id.facebook_sign_in_button).performClick();
        Phone.started(ClearStackLauncherActivity.class);
        assertEquals(email, Phone.profiles().getCredentials().getUsername());
    }

    @Test
    public void googleSignUpSignOutAndSignIn() throws Exception {
        String email = localAccount("gus", "Gus Plus");
        SigningUpActivity up = Robolectric.buildActivity(SigningUpActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        up.findViewById(R.id.google_plus_sign_in_button).performClick();
        assertTrue(Phone.waitFor(() -> email.equals(text(up, R.id.text_email))));
        assertEquals("Plus", text(up, R.id.text_last_name));
        fillAndSignUp(up, "Gus", "Plus", email, "secret1");
        Phone.started(SignUpFlowActivity.class);
        assertTrue(Phone.onServer(email).contains("gToken=" + System.getProperty("briredor.signin.token")));

        signOut();
        SigningInActivity in = Robolectric.buildActivity(SigningInActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        in.findViewById(R.id.google_plus_sign_in_button).performClick();
        Phone.started(ClearStackLauncherActivity.class);
        assertEquals(email, Phone.profiles().getCredentials().getUsername());
    }

    @Test
    public void resetPasswordFromTheSignInScreen() throws Exception {
        String email = Phone.newEmail("reset");
        Phone.signUp(email, "secret1", "Rae", "Set", null);
        SigningInActivity in = Robolectric.buildActivity(SigningInActivity.class).setup().get();
        in.findViewById(R.id.text_forgot_your_password).performClick();
        ShadowActivity.IntentForResult request = shadowOf(in).getNextStartedActivityForResult();
        assertEquals(117, request.requestCode);

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, request.intent).setup().get();
        Phone.type(reset, R.id.textEmail, "nobody." + email);
        reset.findViewById(R.id.buttonSend).performClick();
        assertTrue(Phone.showsDialog("A user could not be found for this e-mail"));

        Phone.type(reset, R.id.textEmail, email);
        reset.findViewById(R.id.buttonSend).performClick();
        assertTrue(Phone.waitFor(reset::isFinishing));
        shadowOf(in).receiveResult(request.intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertTrue(Phone.showsDialog("A temporary password has been sent to your email address"));
    }

    @Test
    public void changedPasswordAndEmailAreUsedByTheNextSignIn() throws Exception {
        String email = Phone.signedInUser("chg");
        ChangePasswordAcitivy password = Robolectric.buildActivity(ChangePasswordAcitivy.class).setup().get();
        Phone.type(password, R.id.textPassOld, "wrong1");
        Phone.type(password, R.id.editTextNew, "secret2");
        password.findViewById(R.id.buttonSend).performClick();
        assertEquals("You did not enter the correct current password.", ShadowToast.getTextOfLatestToast());
        Phone.type(password, R.id.textPassOld, "secret1");
        password.findViewById(R.id.buttonSend).performClick();
        assertTrue(Phone.waitFor(password::isFinishing));

        String newEmail = Phone.newEmail("changed");
        ChangeEmailActivity mail = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();
        Phone.type(mail, R.id.textOldEmail, newEmail);
        mail.findViewById(R.id.buttonSend).performClick();
        assertTrue(Phone.waitFor(mail::isFinishing));

        assertTrue(Phone.signIn(newEmail, "secret1") instanceof BrireDorWebException);
        assertEquals(Boolean.TRUE, Phone.signIn(newEmail, "secret2"));
        assertEquals(null, Phone.onServer(email));
    }

    @Test
    public void firstFacebookSignInAsksForANewPassword() throws Exception {
        String email = localAccount("newpw", "New Pass");
        SigningInActivity in = Robolectric.buildActivity(SigningInActivity.class).setup().get();
        in.findViewById(R.id.facebook_sign_in_button).performClick();
        Robolectric.buildActivity(ClearStackLauncherActivity.class, Phone.started(ClearStackLauncherActivity.class)).setup();
        NewPasswordActivity fresh = Robolectric.buildActivity(NewPasswordActivity.class, Phone.started(NewPasswordActivity.class)).setup().get();
        Phone.type(fresh, R.id.textPass, "secret3");
        fresh.findViewById(R.id.buttonSend).performClick();
        assertTrue(fresh.isFinishing());
        assertTrue(Phone.waitFor(() -> Phone.onServer(email).contains("password=secret3 ")));
        assertEquals(Boolean.TRUE, Phone.signIn(email, "secret3"));
    }

    private static String localAccount(String name, String fullName) {
        String email = Phone.newEmail(name);
        System.setProperty("briredor.signin.email", email);
        System.setProperty("briredor.signin.name", fullName);
        System.setProperty("briredor.signin.token", "token-" + email.hashCode());
        return email;
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void fillAndSignUp(SigningUpActivity up, String first, String last, String email, String password) {
        Phone.type(up, R.id.text_first_name, first);
        Phone.type(up, R.id.text_last_name, last);
        Phone.type(up, R.id.text_email, email);
        Phone.type(up, R.id.text_password, password);
        assertTrue(up.findViewById(R.id.email_sign_up_button).isEnabled());
        up.findViewById(R.id.email_sign_up_button).performClick();
    }

    private static void signInByEmail(String email, String password) throws Exception {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.account_sign_in_button).performClick();
        SigningInActivity in = Robolectric.buildActivity(SigningInActivity.class, Phone.started(SigningInActivity.class)).setup().get();
        Phone.type(in, R.id.text_email, email);
        Phone.type(in, R.id.text_password, password);
        in.findViewById(R.id.email_sign_in_button).performClick();
    }

    private static void signOut() throws Exception {
        // the sign-up signs in once more when the avatar has gone up
        LocalBackend.idle(3000);
        final boolean[] done = {false};
        new SignOutTask(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onResult(Void result) {
                done[0] = true;
            }
        }.execute();
        assertTrue(Phone.waitFor(() -> done[0]));
        assertFalse(Phone.profiles().isSignedIn());
    }
}
