/*
 * Runs the account sign-up screen: the user types a name, email and password, or has them filled
 * in from a Facebook or Google+ login, optionally picks an avatar, and the account is created
 * through the web API. Social logins, the camera and the gallery all report back through callbacks
 * and onActivityResult. Their data lands in the form fields, the two token fields and the shared
 * avatarFile, which every photo source writes and doSendPhoto later reads. A submit runs
 * validatFields, doSignUp and onSignUpResult, then a login with the same credentials, the avatar
 * upload and a hand-off to SignUpFlowActivity. One ProgressDialog field is shown by each slow step
 * and dismissed through hideDialog.
 */
package com.briredor.signup;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.ls.model.Model;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.https.util.ContentBody;
import com.briredor.api.https.util.FileContentBody;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.netops.SignUpNetworkOperation;
import com.briredor.api.webmodels.SignUpResult;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.User;
import com.briredor.model.loader.Task;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.snipsnapapp.GooglePlusActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.TOSActivity;
import com.briredor.utils.FileUtils;
import com.briredor.utils.ImageUtils;
import com.briredor.utils.Log;
import com.briredor.utils.UrlTypeEnum;
import com.briredor.utils.UserAboutRequest;
import com.briredor.utils.UserAboutVO;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the Facebook login callback, the Graph "me" request callback and the click listener
 * itself, so the same instance is handed to LoginManager, GraphRequest.newMeRequest and the button
 * listeners.
 */
public final class SigningUpActivity extends GooglePlusActivity implements FacebookCallback<LoginResult>,
        GraphRequest.GraphJSONObjectCallback, View.OnClickListener {

    private static final String TAG = SigningUpActivity.class.getName();

    /**
     * Intent extra key holding an AccountType; when it is present, the first onResume starts that
     * social sign-up without a tap.
     */
    private final static String AUTO_CREATE_ACCOUNT_WITH = "com.briredor.signup.SigningUpActivity.AUTO_CREATE_ACCOUNT_WITH";

    /**
     * Set to true on the intent that opens SignUpFlowActivity after a successful sign-up.
     */
    public static final String KEY_ARG_NEW_USER = "KEY_ARG_NEW_USER";

    public static final String AVATAR_NAME = "briredorAvatar.jpg";

    private EditText mFirstNameText;
    private EditText mLastNameText;
    private EditText mEmailText;
    private EditText mPasswordText;
    private View mFacebookSignUpButton;

    private SignInButton mGooglePlusSignInButton;

    private Button mEmailSignUpButton;

    private ImageView mPhotoImage;

    private ProgressDialog mProgressDialog;

    /**
     * Shared avatar location: the camera writes it, the gallery copies into it, social logins save
     * downloaded pictures to it, doSendPhoto uploads it and onDestroy deletes it.
     */
    private File avatarFile;

    /**
     * Cleared after the first onResume, so the auto sign-up runs once and is not repeated when the
     * activity resumes after the login screen or the camera.
     */
    private boolean mIsFirstResume = true;

    private AccessToken mAccessToken;

    /**
     * Created anew on each Facebook button tap; while it is non-null, onActivityResult forwards
     * every result to it.
     */
    private CallbackManager mCallbackManager;

    private AccountType mAutoCreateAccountType = null;

    /**
     * Taken from a successful Facebook login and copied into the User by validatFields; the
     * Google+ path resets it to null.
     */
    private String mFacebookToken = null;

    /**
     * Filled by the background thread in onUserInstigatedConnectionToGooglePlus; validatFields
     * copies whatever value is present at submit time, so it is null if the user submits before
     * that thread posts its result.
     */
    private String mGooglePlusToken = null;

    /**
     * Set by either social start; once true, the email button no longer reports an email
     * registration start to analytics.
     */
    private boolean signingUpWithFacebookOrGoogle = false;

    public enum AccountType {
        FACEBOOK,
        GOOGLE_PLUS
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, SigningUpActivity.class);
    }

    /**
     * The enum is Serializable, so it travels as a serializable extra and is read back with
     * getSerializable in onCreate.
     */
    public static Intent createIntent(Context context, AccountType autoCreateAccountOfType) {
        Intent intent = new Intent(context, SigningUpActivity.class);
        intent.putExtra(AUTO_CREATE_ACCOUNT_WITH, autoCreateAccountOfType);
        return intent;
    }


    /**
     * The menu-drawer flag is set ahead of super.onCreate so it is in place before the base
     * class's own creation runs; the Facebook SDK is initialised before the layout is set and
     * before any LoginManager call in onClick.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setShouldMenuDrawerBeAdded(false);

        super.onCreate(savedInstanceState);

        setActionbarTitle(getString(R.string.sign_up));

        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(getContentView());

        initWidgets();

        // The extra is optional; without it mAutoCreateAccountType stays null and onResume starts
        // nothing on its own.
        if(getIntent() != null && getIntent().getExtras() != null) {
            mAutoCreateAccountType = (AccountType) getIntent().getExtras().getSerializable(AUTO_CREATE_ACCOUNT_WITH);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Auto sign-up is tied to the first resume so that the UI is already attached when the
        // Facebook or Google flow is started.
        if(mIsFirstResume) {
            if(AccountType.FACEBOOK == mAutoCreateAccountType) {
                onClick(mFacebookSignUpButton);

            } else if(AccountType.GOOGLE_PLUS == mAutoCreateAccountType) {
                onSignInClicked(mGooglePlusSignInButton);
            }
        }

        mIsFirstResume = false;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_signing_up;
    }


    private void initWidgets() {
        // Fixed path reused by every avatar source; the file holds no image until the camera, the
        // gallery or a social login fills it.
        avatarFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "briredorAvatar.jpg");

        mPhotoImage = (ImageView) findViewById(R.id.image_photo);

        initFocus();

        mEmailSignUpButton =  (Button) findViewById(R.id.email_sign_up_button);
        mEmailSignUpButton.setOnClickListener(this);

        //Google Plus initialization
        mGooglePlusSignInButton = (SignInButton) findViewById(R.id.google_plus_sign_in_button);
        // The Google+ button is wired through the base-class helper rather than through this
        // class's onClick.
        registerClickHandlerForSignInButton(mGooglePlusSignInButton);
        setGooglePlusButtonText(mGooglePlusSignInButton, getString(R.string.sign_up_with_google));

        mFacebookSignUpButton = findViewById(R.id.facebook_sign_up_button);
        mFacebookSignUpButton.setOnClickListener(this);

        // android.R.id.edit is the avatar edit control; in onClick it opens the Camera/Gallery
        // chooser.
        findViewById(android.R.id.edit).setOnClickListener(this);

        TextView termsText = (TextView) findViewById(R.id.text_terms_of_service);

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTermsOfServices();
            }
        });

        mFirstNameText= (EditText) findViewById(R.id.text_first_name);
        // The same watcher is attached to all four fields, so the email button's enabled state is
        // recomputed on every keystroke in any of them.
        mFirstNameText.addTextChangedListener(mTextWatcher);

        mLastNameText= (EditText) findViewById(R.id.text_last_name);
        mLastNameText.addTextChangedListener(mTextWatcher);

        mEmailText = (EditText) findViewById(R.id.text_email);
        mEmailText.addTextChangedListener(mTextWatcher);

        mPasswordText = (EditText) findViewById(R.id.text_password);
        mPasswordText.addTextChangedListener(mTextWatcher);

        hideSocialLoginInAmazonBuild();

    }

    private void hideSocialLoginInAmazonBuild() {
    }


    private void openTermsOfServices() {
        Intent intent = new Intent(this, TOSActivity.class);
        intent.putExtra("webview.type.extra", UrlTypeEnum.TOS);
        startActivity(intent);
    }

    private void onFacebookUserDataLoaded( GraphResponse response, AccessToken token ) {
        Log.v( TAG, response.toString() );
    }

    /**
     * Hides the Facebook button together with the "or" separator once social data has filled the
     * form.
     */
    private void hideSignupFacebook(){
        mFacebookSignUpButton.setVisibility(View.GONE);
        View text_or = findViewById(R.id.text_or);
        text_or.setVisibility(View.GONE);
    }

    private void hideSignupGooglePlus() {
        findViewById(R.id.google_plus_sign_in_button).setVisibility(View.GONE);
    }


    private void initFocus() {
        TextView passwordText = (TextView) findViewById(R.id.text_password);

        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A non-null event that is not ACTION_DOWN (the key release) is consumed without
                // validating, so a hardware Enter press validates once. An IME action arrives with
                // a null event and validates directly; returning true consumes the action in both
                // cases.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                validatFields();
                return true;
            }
        });
    }

    /**
     * Validate all fields in their specific content
     */
    private void validatFields() {
        // First and last name are read but not checked here; the IME path can therefore submit
        // empty names, even though the email button stays disabled until all four fields have
        // text.
        String firstName = mFirstNameText.getText().toString().trim();
        String lastName = mLastNameText.getText().toString().trim();
        String email = mEmailText.getText().toString().trim();

        // The checks run in order (empty email, email pattern, then empty password), and the first
        // failure shows a toast and stops the submit.
        if(email.isEmpty()) {
            showToastMessage("Please enter email...");
        } else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            showToastMessage("Invalid email address...");
        } else {
            // The password is trimmed, so surrounding spaces are not sent and a password made only
            // of spaces counts as empty.
            String password = mPasswordText.getText().toString().trim();
            if(password.isEmpty()) {
                showToastMessage("Please enter password...");
            } else {

                // The keyboard is hidden for each field's window before the progress dialog
                // appears.
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPasswordText.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mEmailText.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mFirstNameText.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mLastNameText.getWindowToken(), 0);

                User newUser = new User();
                newUser.firstName = firstName;
                newUser.lastName = lastName;
                newUser.email = email;
                newUser.password = password;
                newUser.googlePlusToken = mGooglePlusToken;
                newUser.facebookToken = mFacebookToken;
                doSignUp(newUser);
            }
        }
    }

    /**
     * Init choose avatar image Dialog
     */
    private void initChoosePhotoSourceDialog () {
        // The switch below depends on this order: index 0 is Camera and index 1 is Gallery.
        String[] itemTitle = {"Camera", "Gallery"};
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Select photo");

        alert.setItems(itemTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        // Only an already granted camera permission is accepted; when it is
                        // denied, a message is shown instead of asking for the permission.
                        if (ContextCompat.checkSelfPermission(SigningUpActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                            Toast.makeText(SigningUpActivity.this, R.string.msg_err_permission, Toast.LENGTH_LONG).show();
                        } else {
                            openCamera();
                        }
                        break;

                    case 1:
                        openGallery();
                        break;

                    default:
                        break;
                }
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }


    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser's result returns to onActivityResult under the gallery request code.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), Const.SELECT_PICTURE_FROM_GALLERY);
    }

    private void openCamera() {
        // External storage must be mounted because avatarFile lives in the app's external pictures
        // directory.
        if ( !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToastMessage("Cannot take photos without SD Card");
        } else {
            try {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                avatarFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "briredorAvatar.jpg");

                // The authority is the package name plus ".provider" and must match the
                // FileProvider declared for the app; the camera app writes the full-size photo
                // straight into avatarFile through this URI.
                Uri outputFileUri = FileProvider.getUriForFile(
                        getBaseContext(),
                        getApplicationContext()
                                .getPackageName() + ".provider", avatarFile);

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(cameraIntent, Const.SELECT_PICTURE_FROM_CAMERA);

            } catch (ActivityNotFoundException e) {
                Crashlytics.logException(e);
                Log.e(TAG, "Err", e);
                Toast.makeText(this, getString(R.string.can_t_connect_to_camera_txt), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Handles results from the Facebook login, the gallery, the camera and SignUpFlowActivity
     * (request code 115).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is forwarded first, whatever the request code, so Facebook login results
        // reach mCallbackManager before the switch handles its own codes.
        if ( mCallbackManager != null) {
            mCallbackManager.onActivityResult( requestCode, resultCode, data );
        }

        switch(requestCode) {
            case Const.SELECT_PICTURE_FROM_GALLERY:
                if( resultCode == RESULT_OK ) {
                    {
                        // A null data intent on RESULT_OK would fail here; a null URI inside the
                        // intent is handled by the toast below.
                        Uri selectedImageUri = data.getData();

                        if( selectedImageUri == null) {
                            showCantLoadImageToast();
                            return;
                        }

                        String selectedImagePath = null;
                        String scheme = data.getScheme();

                        if( scheme == null) {
                            showCantLoadImageToast();
                            return;
                        }

                        try {
                            // Content URIs are resolved to a file path through ImageUtils.getPath,
                            // and file URIs use their path directly. Any other scheme, or an
                            // exception, leaves the path null, which leads to the toast below.
                            if( scheme.equals( ContentResolver.SCHEME_CONTENT ) ) {
                                selectedImagePath = ImageUtils.getPath(selectedImageUri, this);

                            } else if( scheme.equals( ContentResolver.SCHEME_FILE ) ) {
                                selectedImagePath = selectedImageUri.getPath();
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }

                        if( selectedImagePath == null ) {
                            showCantLoadImageToast();
                            return;
                        }

                        // The target is a third of the screen width on both sides; for a 1080 px
                        // wide screen, 1080 / 3 = 360, so the image is sampled down toward 360 by
                        // 360 for the preview.
                        int display_width = getResources().getDisplayMetrics().widthPixels / 3;

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = ImageUtils.calculateInSampleSize( selectedImagePath, display_width, display_width );

                        Bitmap selectedImage = BitmapFactory.decodeFile( selectedImagePath, options );
                        if( selectedImage == null ) {
                            showCantLoadImageToast();
                            return;
                        }

                        // The original file is copied, not the downsampled bitmap, so doSendPhoto
                        // later decodes the full-size picture.
                        FileUtils.copyFile(new File( selectedImagePath ), avatarFile );
                        mPhotoImage.setImageBitmap( selectedImage );
                    }
                }
                break;
            case Const.SELECT_PICTURE_FROM_CAMERA:
                if( resultCode == RESULT_OK ) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves the
                    // preview's memory.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    int rotation = 0;
                    // EXIF orientations other than the three rotations (normal, flips, undefined)
                    // leave the rotation at 0.
                    switch (ImageUtils.getExifData(avatarFile.getAbsolutePath())) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotation = 270;
                            break;
                    }

                    int display_width = getResources().getDisplayMetrics().widthPixels / 3;
                    options.inSampleSize = ImageUtils.calculateInSampleSize( avatarFile.getAbsolutePath(), display_width, display_width );
                    Bitmap image = BitmapFactory.decodeFile(avatarFile.getAbsolutePath(), options);

                    if (image == null) {
                        showCantLoadImageToast();
                        return;
                    }

                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation);

                    // With rotation 0 the matrix is the identity. The rotation affects only the
                    // preview; avatarFile on disk keeps its original pixels and EXIF data.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                    mPhotoImage.setImageBitmap(rotatedBitmap);
                }
                break;
            // 115 is the request code used by doOpenSignUpFlow; any result other than cancel
            // finishes this screen with RESULT_OK.
            case 115:
                if (resultCode != RESULT_CANCELED) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void showCantLoadImageToast() {
        showToastMessage( "Can't load this image");
    }

    /**
     * Shows a non-cancelable progress dialog and posts the new User. Success continues in
     * onSignUpResult; an error, whether reported through the listener or thrown synchronously,
     * ends in onRegisterError with a message chosen from the HTTP status code.
     */
    private void doSignUp(final User theUser) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.creating_account));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        try {
            BrireDorWebApiAccessor.signUp(theUser, new BrireDorResultListener<SignUpResult>() {
                @Override
                public void onResult(final SignUpResult data) {
                    onSignUpResult(theUser, data);
                }

                @Override
                public void onError(BrireDorWebException error) {
                    Log.e( TAG, "doSignUp onError", error);
                    // A null error has no status code to map, so a fixed message is shown instead.
                    if( error != null ) {
                        onRegisterError(SignUpNetworkOperation.getDisplayableErrorReason(SigningUpActivity.this, error.getStatusCode()));
                    } else {
                        onRegisterError( "Something wrong. Please try again later, or write to our supprt." );
                    }
                }
            });
        } catch (BrireDorWebException e) {
            Crashlytics.logException(e);
            onRegisterError(SignUpNetworkOperation.getDisplayableErrorReason(this, e.getStatusCode()));
        }
    }

    /**
     * A server result that is not OK shows the server's message. An OK result logs in with the
     * same email and password through the profile proxy, and only after that login succeeds are
     * the avatar uploaded, the follow-up flow opened and this activity finished.
     */
    private void onSignUpResult(final User theUser, final SignUpResult theResult) {

        if( theResult.isOk() ) {
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            try {
                profileProxy.login(theUser.email, theUser.password, new BrireDorResultListener<Boolean>() {
                    @Override
                    public void onResult(Boolean data) {
                        doSendPhoto(theUser.email, theUser.password);
                        doOpenSignUpFlow();
                        finish();
                    }

                    @Override
                    public void onError(BrireDorWebException error) {
                        Log.e( TAG, "onSignUpResult login onError", error);
                        if( error != null ) {
                            onRegisterError(SignUpNetworkOperation.getDisplayableErrorReason(SigningUpActivity.this, error.getStatusCode()));
                        } else {
                            onRegisterError( "Something wrong. Please try again later, or write to our supprt." );
                        }
                    }
                });
            } catch (BrireDorWebException e) {
                onRegisterError(SignUpNetworkOperation.getDisplayableErrorReason(this, e.getStatusCode()));
            }
        } else {
            Log.e( TAG, "onSignUpResult else result not ok");
            onRegisterError( theResult.getMessage() );
        }

        // Runs as soon as the login request has been issued, not when it completes, so the dialog
        // is gone while the login is still pending.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        hideDialog();
            }
        });
    }

    /**
     * Posted to the UI thread because it touches dialogs. The Facebook session is cleared so a
     * retry starts a fresh Facebook login, and the alert is shown only while the activity is in
     * the foreground.
     */
    private void onRegisterError(final String theMessage) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                facebookSessionClear();
                hideDialog();
                if (isActivityInForeground()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SigningUpActivity.this);
                    builder.setTitle("Sign-Up Error");
                    builder.setMessage(theMessage);
                    builder.setNeutralButton("Okay", null);
                    builder.create().show();
                }
            }

        });
    }

    private void doOpenSignUpFlow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Result code 101 tells the caller that a new account was created; the result is
                // set before this activity finishes.
                setResult(101);

                Intent intent = new Intent(SigningUpActivity.this, SignUpFlowActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The flag tells SignUpFlowActivity that the user was just created.
                intent.putExtra(KEY_ARG_NEW_USER, true);

                // Started with request code 115, which onActivityResult handles; this activity
                // then finishes right away.
                startActivityForResult(intent, 115);

                hideDialog();
                finish();
            }
        });
    }

    /**
     * Dismisses only when a dialog exists, the activity is not finishing and it is in the
     * foreground; otherwise the call does nothing.
     */
    private void hideDialog() {
        if (mProgressDialog != null && !isFinishing() && isActivityInForeground() )
            mProgressDialog.dismiss();
    }


    /**
     * Uploads avatarFile as the profile picture. When the file cannot be decoded (for example when
     * no avatar was chosen), the entry list stays empty and updateProfile is still called with it.
     */
    private void doSendPhoto(final String theName, final String thePass){
        List<AbstractMap.SimpleEntry<String, ContentBody>> listEntries = new ArrayList<>();

        // 500 by 500 is passed as the decode bound, which caps the size of the uploaded picture.
        Bitmap imgBitmap = ImageUtils.decodeBitmapFromFile(avatarFile.getAbsolutePath(), 500, 500);

        if( imgBitmap != null ) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG quality is 100, and the bitmap is recycled once its bytes have been copied into
            // the array.
            imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            imgBitmap.recycle();

            // Sent as the multipart field "avatar_image" with the file name "avatar_image.jpg".
            listEntries.add(new AbstractMap.SimpleEntry<String, ContentBody>("avatar_image", new FileContentBody("avatar_image.jpg", byteArray)));
        }

        try {
            BrireDorWebApiAccessor.updateProfile(listEntries, new BrireDorResultListener<String>() {
                @Override
                public void onResult(String data) {
                    ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                    try {
                        // After a successful upload, logs in again with the same credentials
                        // (theName carries the email); the outcome of this login is ignored.
                        profileProxy.login(theName, thePass, new BrireDorResultListener<Boolean>() {
                            @Override
                            public void onResult(Boolean data) {
                            }

                            @Override
                            public void onError(BrireDorWebException error) {

                            }
                        });
                    } catch (BrireDorWebException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SigningUpActivity.this, "The internet connection appears to be offline", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

                @Override
                public void onError(BrireDorWebException error) {
                    Toast.makeText(SigningUpActivity.this, "The internet connection appears to be offline", Toast.LENGTH_LONG).show();
                }
            });
        } catch (BrireDorWebException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }


    /**
     * Saves the downloaded Facebook picture into avatarFile so that doSendPhoto uploads it after
     * sign-up, then fills the form on the UI thread.
     */
    private void onFacebookResult( final UserAboutVO userAboutVO ){
        ImageUtils.saveImageToFile(userAboutVO.getUserLogo(), avatarFile.getAbsolutePath());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideSignupFacebook();
                hideSignupGooglePlus();

                mFirstNameText.setText(userAboutVO.getFirstName());
                mLastNameText.setText(userAboutVO.getLastName());
                mEmailText.setText(userAboutVO.getEmail());

                // Focus moves to the password field because it is the only field the social data
                // cannot fill.
                mPasswordText.requestFocus();
                // The preview is loaded by URL from the user's id, with the placeholder shown if
                // the load fails; the bitmap saved above is the one that gets uploaded.
                Picasso.with(SigningUpActivity.this)
                        .load(UserAboutRequest.getUserAvatarSmallUrl(userAboutVO.getId()))
                        .error(R.drawable.ic_avatar_placeholder)
                        .into(mPhotoImage);
                hideDialog();
            }
        });
    }


    /**
     * Request codes for the two photo sources; they must stay distinct from 115, which
     * onActivityResult uses for SignUpFlowActivity.
     */
    private static final class Const {
        public static final int SELECT_PICTURE_FROM_GALLERY = 1;
        public static final int SELECT_PICTURE_FROM_CAMERA = 2;
    }

    /**
     * Dispatches the avatar edit control, the Facebook button and the email sign-up button by view
     * id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.edit:
                initChoosePhotoSourceDialog();
                break;
             case R.id.facebook_sign_up_button:
                 signingUpWithFacebookOrGoogle = true;
                 ExternalAnalytics.trackStartRegistrationWithFacebook();
                 // A new CallbackManager is made for each attempt. The callback is registered
                 // right after the login starts, which is still before the result arrives through
                 // onActivityResult; this class then receives onSuccess, onCancel or onError.
                 mCallbackManager = CallbackManager.Factory.create();
                 LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_friends", "user_status","email"));
                 LoginManager.getInstance().registerCallback(mCallbackManager, this);
                 break;
            case R.id.email_sign_up_button:
                // The email button also submits forms that were pre-filled from a social login,
                // which is why the email analytics event is skipped once
                // signingUpWithFacebookOrGoogle is set.
                if(!signingUpWithFacebookOrGoogle) {
                    ExternalAnalytics.trackStartRegistrationWithEmail();
                }
                this.validatFields();
                break;
        }
    }
    /**
     * Created by a field initializer, so it already exists when initWidgets attaches it in
     * onCreate.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            enableOrDisableSignUpButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };


    /**
     * Hook from the base class for Google sign-in starts; it marks the social path and reports the
     * analytics event.
     */
    @Override
    public void trackGoogleSignInOrSignUp() {
        signingUpWithFacebookOrGoogle = true;
        ExternalAnalytics.trackStartRegistrationWithGoogle();
    }

    @Override
    protected void onStop() {
        // The dialog is hidden before the base class stops.
        hideDialog();
        super.onStop();
    }

    private void facebookSessionClear() {
        LoginManager.getInstance().logOut();
    }

    @Override
    protected void onDestroy() {
        // The avatar is deleted whenever the activity is destroyed, so a picture chosen but not
        // yet uploaded is discarded.
        if( avatarFile != null ) {
            avatarFile.delete(); //erasing avatar file
        }
        super.onDestroy();
    }

    /**
     * Enables the email button only when all four trimmed fields are non-empty; for example, a
     * last name of only spaces keeps it disabled.
     */
    private void enableOrDisableSignUpButton() {
        String firstName = mFirstNameText.getText().toString().trim();
        String lastName = mLastNameText.getText().toString().trim();
        String email = mEmailText.getText().toString().trim();
        String password = mPasswordText.getText().toString().trim();

        if( (!TextUtils.isEmpty(firstName)) && (!TextUtils.isEmpty(lastName)) && (!TextUtils.isEmpty(email)) && (!TextUtils.isEmpty(password))) {
            mEmailSignUpButton.setEnabled(true);
        } else{
            mEmailSignUpButton.setEnabled(false);
        }
    }


    /**
     * After the base class connects, shows a non-cancelable loading dialog. It then fetches the
     * server token and the signed-in person's profile in parallel, fills a UserAboutVO and
     * continues in doneLoadingGooglePLusImage.
     */
    @Override
    protected void onUserInstigatedConnectionToGooglePlus() {
        super.onUserInstigatedConnectionToGooglePlus();

        mProgressDialog = ProgressDialog.show(this, "", "Loading...");
        mProgressDialog.setCancelable(false);

        // The server token is fetched on a separate thread, and the assignment is posted back to
        // the UI thread so mGooglePlusToken is only written there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String token = getGooglePlusServerToken();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGooglePlusToken = token;
                    }
                });
            }
        }).start();

        PendingResult<People.LoadPeopleResult> result = getGooglePlusLoggedInUsersInfo();
        result.setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
            @Override
            public void onResult(People.LoadPeopleResult loadPeopleResult) {
                PersonBuffer persons = loadPeopleResult.getPersonBuffer();
                // Only the first person in the buffer is used; an empty or null buffer leaves the
                // dialog open and changes nothing.
                if( persons!= null && persons.getCount() != 0) {
                    Person person = persons.get(0);

                    if(person != null) {

                        // Clearing the Facebook token makes the submitted User carry only the
                        // Google token.
                        mFacebookToken = null;

                        final UserAboutVO userAbout = new UserAboutVO();
                        String email = getGooglePlusEmail();
                        userAbout.setEmail(email);

                        String fullName =  person.getDisplayName();
                        String firstName = "";
                        String lastName = "";
                        // The name is split at the first space. "Ann Lee Smith" gives "Ann" and
                        // "Lee Smith", and a name with no space gives the whole name and an empty
                        // last name. With a leading space (position 0) or a trailing single space,
                        // the last name stays empty.
                        int spacePos = fullName.indexOf(" ");
                        if (spacePos != -1) {
                            firstName = fullName.substring(0, spacePos);
                            lastName = "";
                            if (spacePos > 0 && (spacePos + 1) < fullName.length()) {
                                lastName = fullName.substring(spacePos+1, fullName.length());
                            }
                        } else {
                            firstName = fullName;
                            lastName = "";
                        }

                        userAbout.setFirstName(firstName);
                        userAbout.setLastName(lastName);

                        if( person.getImage() != null ) {
                            // When the person has an image, the form is filled only after the
                            // task's onResult; without one it is filled immediately with no logo.
                            BitmapLoadTaskGooglePlus task = new BitmapLoadTaskGooglePlus(userAbout, person.getImage().getUrl()) {
                                @Override
                                protected void onResult(Void result) {
                                    doneLoadingGooglePLusImage(userAbout);
                                }
                            };
                            task.execute();
                        } else {
                            doneLoadingGooglePLusImage(userAbout);
                        }

                        // No social id is passed for Google users, unlike the Facebook path, which
                        // passes the Graph id.
                        BrireDorUsersStateUtils.initBrireDorUserWithInfo( email, null, person.getGender() );
                    } else {
                        hideDialog();
                        showToastMessage(getString(R.string.error_getting_details_from_google_));
                    }
                }
            }
        });
    }

    /**
     * Saves the Google picture into avatarFile for the later upload, then fills the form, hides
     * both social buttons and shows the logo on the UI thread.
     */
    private void doneLoadingGooglePLusImage(final UserAboutVO userInfo) {
        ImageUtils.saveImageToFile(userInfo.getUserLogo(), avatarFile.getAbsolutePath());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideSignupFacebook();
                hideSignupGooglePlus();

                mFirstNameText.setText(userInfo.getFirstName());
                mLastNameText.setText(userInfo.getLastName());
                mEmailText.setText(userInfo.getEmail());

                mPasswordText.requestFocus();
                mPhotoImage.setImageBitmap(userInfo.getUserLogo());
                hideDialog();
            }
        });
    }

    /**
     * Stores the Facebook token for the sign-up request and asks the Graph API for the profile
     * fields; the answer arrives in onCompleted.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        mProgressDialog = ProgressDialog.show(this, "", "Loading...");
        // Unlike the email and Google dialogs, this one can be cancelled by the user.
        mProgressDialog.setCancelable(true);
        mAccessToken = loginResult.getAccessToken();
        mFacebookToken = mAccessToken.getToken();

        GraphRequest request = GraphRequest.newMeRequest( mAccessToken, this );
        Bundle parameters = new Bundle();
        parameters.putString( "fields", "email,gender,first_name,id,last_name" );
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * A cancelled login still proceeds when a current, unexpired token exists, fetching the same
     * fields as onSuccess; otherwise only the dialog is hidden.
     */
    @Override
    public void onCancel() {
        mAccessToken = AccessToken.getCurrentAccessToken();
        if (mAccessToken != null && !mAccessToken.isExpired()) {
            GraphRequest request = GraphRequest.newMeRequest( mAccessToken, this );
            Bundle parameters = new Bundle();
            parameters.putString( "fields", "email,gender,first_name,id,last_name" );
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            hideDialog();
        }
    }

    /**
     * Hides the dialog and shows the error's message; no toast appears when the error or its
     * message is null.
     */
    @Override
    public void onError(FacebookException error) {
        hideDialog();
        if(error != null) {
            if(error.getMessage() != null) {
                showToastMessage(error.getMessage());
            }
        }
    }


    /**
     * Downloads the small Facebook avatar for userId into userAbout on run. A
     * NumberFormatException or IOException is logged and the logo is left unset, and
     * onResult(null) is called in every case, so the caller always goes on to fill the form.
     */
    abstract class BitmapLoadFacebookTask extends Task<Void> {
        private UserAboutVO userAbout;
        private long userId;

        public BitmapLoadFacebookTask(UserAboutVO userAbout, long userId) {
            this.userAbout = userAbout;
            this.userId = userId;
        }

        @Override
        public void run() {
            try {
                userAbout.setUserLogo(UserAboutRequest.getUserAvatarSmall(userId));
            } catch (NumberFormatException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } catch (IOException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }

            onResult(null);
        }
    }

    /**
     * Same pattern as the Facebook task, but the avatar is loaded from the image URL given by
     * Google+; onResult(null) is reached even when the download fails.
     */
    abstract class BitmapLoadTaskGooglePlus extends Task<Void> {
        private UserAboutVO mUserAbout;
        private String mUrl;

        public BitmapLoadTaskGooglePlus(UserAboutVO thUserAbout, String theUrl) {
            mUserAbout = thUserAbout;
            mUrl = theUrl;
        }

        @Override
        public void run() {
            try {
                mUserAbout.setUserLogo(UserAboutRequest.getUserAvatar(mUrl));
            } catch (NumberFormatException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } catch (IOException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }

            onResult(null);
        }
    }

    /**
     * Reads the profile from the response's JSON, not from the object argument. A Graph error
     * shows its message, and a missing response shows a generic error. The dialog is hidden at the
     * end either way, while the avatar task may still be running.
     */
    @Override
    public void onCompleted(final JSONObject object, GraphResponse response) {
        if( response != null){
            FacebookRequestError error = response.getError();
            if (error != null) {
                showToastMessage(error.getErrorMessage());
            } else {
                JSONObject jsonObject = response.getJSONObject();
                if (jsonObject != null) {

                    String gender = jsonObject.optString("gender");

                    String email = jsonObject.optString("email");
                    String id = jsonObject.optString("id");
                    String firstName = jsonObject.optString("first_name");
                    String lastName = jsonObject.optString("last_name");

                    // An email is required because the account is keyed on it; without one, a
                    // generic Facebook error is shown and nothing is filled.
                    if(!TextUtils.isEmpty(email)) {
                        final UserAboutVO userAboutVO = new UserAboutVO();
                        userAboutVO.setEmail(email);
                        userAboutVO.setFirstName(firstName);
                        userAboutVO.setLastName(lastName);
                        userAboutVO.setGender(gender);

                        try {
                            // An empty or non-numeric id throws here; the error is tracked and the
                            // avatar task is never started, so onFacebookResult does not run and
                            // the form stays empty.
                            long idL = Long.parseLong(id);
                            userAboutVO.setId(idL);

                            new BitmapLoadFacebookTask(userAboutVO, idL) {
                                @Override
                                protected void onResult(Void result) {
                                    onFacebookResult(userAboutVO);
                                }
                            }.execute();
                        } catch ( Exception e ) {
                            ExternalAnalytics.trackError(TAG, e);
                        }

                        // User state is recorded with the email, the raw id string and the gender
                        // as soon as an email is present, even when the id failed to parse.
                        BrireDorUsersStateUtils.initBrireDorUserWithInfo(email, id, gender);

                    } else {
                        showToastMessage(getString(R.string.sign_up_generic_facebook_error_message));
                    }
                }
            }
        } else  {
            showToastMessage(getString(R.string.sign_up_generic_facebook_error_message));
        }

        hideDialog();
    }


}
