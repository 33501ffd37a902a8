/*
 * Runs the sign-in screen, which offers email and password, Facebook and Google Plus login. Email
 * login checks the fields, shows a progress dialog and runs a SignInTask; on success it starts a
 * config load without waiting for it and opens the main screen, and on a NO_CONNECTION error it
 * falls back to logging in offline from a stored profile. Facebook login goes through
 * LoginManager, whose result reaches onSuccess via mCallbackManager in onActivityResult; a Graph
 * "me" request then supplies the email for LoginWithFacebookOrGooglePlusTask. The Google Plus hook
 * fetches a server token on a worker thread and runs the same task type. All paths share the
 * single mProgressDialog, and every success path ends in startMainActivity, which finishes this
 * activity.
 */
package com.briredor.signup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.SignInButton;
import com.ls.model.Model;
import com.briredor.analytics.externalanalytics.ExternalAnalytics;
import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.SettingsProxy;
import com.briredor.model.config.Config;
import com.briredor.model.loader.LoadConfigTask;
import com.briredor.model.loader.LoginWithFacebookOrGooglePlusTask;
import com.briredor.model.loader.SignInTask;
import com.briredor.model.loader.Task;
import com.briredor.model.profile.NoStoredProfilesException;
import com.briredor.model.profile.ProfileProxy;
import com.briredor.snipsnapapp.ClearStackLauncherActivity;
import com.briredor.snipsnapapp.GooglePlusActivity;
import com.briredor.snipsnapapp.R;
import com.briredor.snipsnapapp.ResetPasswordActivity;
import com.briredor.utils.Log;
import com.briredor.utils.SystemUtils;
import com.briredor.utils.UIUtils;

import java.util.Arrays;

import org.json.JSONObject;

public final class SigningInActivity extends GooglePlusActivity implements FacebookCallback<LoginResult>, 
						GraphRequest.GraphJSONObjectCallback, View.OnClickListener {

    /**
     * Log tag, the fully qualified class name.
     */
    private static final String TAG = SigningInActivity.class.getName();

    /**
     * Intent extra that startMainActivity always sets to true on the launch intent.
     */
    public static final String KEY_ARG_IS_SIGN_IN = "KEY_ARG_IS_SIGN_IN";

	/**
	 * Id that onCreateDialog maps to the sign-in error dialog.
	 */
	private static final int DIALOG_SIGN_IN_ERROR = 0;

    private TextView mOrText;

    private EditText mEmailText;
    private EditText mPasswordText;

    private Button mSignInButton;
    private View mGooglePlusSignInButton;
    private View mFacebookSignInButton;

    /**
     * Set in onSuccess and read in onCompleted, which runs later, to pass the token on to
     * loginWithFacebook.
     */
    private AccessToken mAccessToken;
    /**
     * Stays null until the Facebook button is clicked, so onActivityResult forwards results only
     * after a Facebook login has begun.
     */
    private CallbackManager mCallbackManager;
    
    /**
     * The one progress dialog shared by every login path; doShowDialog dismisses the old one
     * before it builds a new one.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so that the flag is already set when the superclass's
        // onCreate runs.
        setShouldMenuDrawerBeAdded(false);
        super.onCreate(savedInstanceState);
        setActionbarTitle(getString(R.string.sign_in));
        // The SDK is initialised before LoginManager is configured just below.
        FacebookSdk.sdkInitialize(this.getApplicationContext());

        setContentView(getContentView());

        // Uses the installed Facebook app when there is one and falls back to the web login
        // otherwise.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        
        initWidgets();
    }
    
    @Override
    protected void onStop() {
    	// The dialog is dismissed when the screen stops, unless the activity is already finishing.
    	if (mProgressDialog != null && !isFinishing()) {
    		mProgressDialog.dismiss();
    	}
    	super.onStop();
    }
    
    @Override
	public int getContentView() {
        return R.layout.activity_signing_in;
    }
    
    private void initWidgets() {
        Typeface fontRegular = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Regular.ttf");

        mOrText = (TextView) findViewById(R.id.text_or);

        mEmailText = (EditText) findViewById(R.id.text_email);
        mEmailText.setTypeface(fontRegular);
        // Both fields share one watcher, so the button state is recomputed from both fields on any
        // edit.
        mEmailText.addTextChangedListener(mTextWatcher);

        mPasswordText = (EditText) findViewById(R.id.text_password);
        mPasswordText.setTypeface(fontRegular);
        mPasswordText.addTextChangedListener(mTextWatcher);
        mPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                     // Any editor action on the password field submits once (a key's down
                     // event), whatever its actionId. Returning true consumes the event.
                     if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                         return true;
                     }
                     initLoginEmail();
                     return true;
            }
        });

        mSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mSignInButton.setOnClickListener(this);

        mGooglePlusSignInButton = findViewById(R.id.google_plus_sign_in_button);
        // The Google button gets its click handling from the inherited helper, not from this
        // class's onClick.
        registerClickHandlerForSignInButton((SignInButton) mGooglePlusSignInButton);

        mFacebookSignInButton = findViewById(R.id.facebook_sign_in_button);
        mFacebookSignInButton.setOnClickListener(this);

        View lblForgetPassword = findViewById(R.id.text_forgot_your_password);
        lblForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SigningInActivity.this, ResetPasswordActivity.class);
                // Request code 117 is the one matched in onActivityResult to read the reset
                // result.
                startActivityForResult(intent, 117);
            }
        });

        SystemUtils.hideKeyboard(mEmailText);
        
        hideSocialLoginInAmazonBuild();
    }
    
    private void hideSocialLoginInAmazonBuild() {
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result to the Facebook SDK, which then calls onSuccess, onCancel or onError on
		// this activity.
		if(mCallbackManager != null) {
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
		
		if(requestCode == 117) {
			// A null data intent means the reset screen sent nothing back, so no message is shown.
			if(data == null) {
				return;
			}
			
			boolean passResent = data.getBooleanExtra("password.reset.extra", false);
			
			if(passResent) {
				UIUtils.showErrorMessage(this, "Password Reset", "A temporary password has been sent to your email address");
			}
		}

		// The superclass gets every result, including 117, after the handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
			case DIALOG_SIGN_IN_ERROR:
				dialog = createDialogSignInError();
				break;
			default:
				dialog = null;
				break;
		}
		return dialog;
	}
    
    private Dialog createDialogSignInError() {
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    	dialogBuilder.setTitle(R.string.dialog_title_sign_in_error);
    	dialogBuilder.setMessage(R.string.dialog_message_sign_in_error);
    	dialogBuilder.setPositiveButton(R.string.dialog_button_ok_sign_in_error,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Skipped while finishing, when the window may already be going away.
						if(isFinishing() == false) {
							dialog.dismiss();
						}
					}
				});
    	return dialogBuilder.create();
    }

    private void initLoginEmail() {
        String email = mEmailText.getText().toString().trim();
    
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches() == false) {
        	showToast("Invalid email address");
        } else {
        	final String password = mPasswordText.getText().toString().trim();
            
            if (password.isEmpty()) {
            	showToast("Password can't be empty");
            } else {
            	
            	final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            	
            	// The keyboard is hidden through both fields' window tokens before the progress
            	// dialog appears.
            	imm.hideSoftInputFromWindow(mEmailText.getWindowToken(), 0);
            	imm.hideSoftInputFromWindow(mPasswordText.getWindowToken(), 0);

                // Both callbacks move onto the UI thread before they touch the dialog, show toasts
                // or start activities.
                SignInTask task = new SignInTask() {
                    @Override
                    public void onResult(final Boolean result) {
                        
                    	// Kept in a final local because inside the Runnable "this" is the
                    	// Runnable, not the task.
                    	final SignInTask task = this;
                    	runOnUiThread(new Runnable() {
                    		
	                    	@Override
	                        public void run() {
	                    		if(mProgressDialog != null && !isFinishing()) {
									mProgressDialog.dismiss();
								}
			                    // On a false result nothing follows the dialog dismissal.
			                    if(result) {
			                    	// The config load runs on its own, and startMainActivity is
			                    	// called right after execute without waiting for it. A
			                    	// non-null config is both saved and placed on the settings
			                    	// proxy.
			                    	LoadConfigTask loadConfigTask = new LoadConfigTask() {
										
										@Override
										protected void onResult(Config result) {
											if(result != null) {
												result.save(SigningInActivity.this);
												SettingsProxy proxy = (SettingsProxy) Model.instance().getProxy("settings.proxy");
												proxy.setConfig(result);
											}
										}
										
										@Override
										protected void onError(Exception ex) {	
										}
									};
									loadConfigTask.execute();
									boolean isNeedNewTask = task.getIsNeedsNewPassword();
									startMainActivity(isNeedNewTask);
			                    }
	                    	}
	                    });
                    }

                    @Override
                    public void onError(final Exception ex) {
                    	runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(mProgressDialog != null && !isFinishing()) {
										mProgressDialog.dismiss();
								}
								//See if "no connection" error is returned, then let user try to log in anyway
								if(ex instanceof BrireDorWebException) {
									BrireDorWebException exceptionClient = (BrireDorWebException)ex;
									// NO_CONNECTION tries an offline login; if no stored profile
									// exists, the exception is logged and the server's message is
									// shown instead.
									switch (exceptionClient.getType()) {
									case NO_CONNECTION:
										try {
											doLoginOffline(getUserName(), getUserPassword());
										} catch (NoStoredProfilesException e) {
											Crashlytics.logException(e);
											showToast(exceptionClient.getMessage());
										}
										break;
									case CONNECTION_TRY_AGAIN:
										showToast(exceptionClient.getMessage());
										break;
									default:
										showToast("Auth Failure");
										break;
									}
								} else {
									showToast("Auth Failure");
								}
							}
						});
                    }
                };
                
                // The dialog is shown before the task starts, so cancelling the dialog can cancel
                // the running task.
                doShowDialog(task,getString(R.string.signing_in));
                
                task.setUserName(email);
                task.setUserPassword(password);
                task.execute();
            }
        }
    }
    
    /**
     * If loginOffline throws NoStoredProfilesException, startMainActivity is never reached and the
     * user stays on this screen.
     */
    private void doLoginOffline(String email, String password) throws NoStoredProfilesException {
    	ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
    	proxy.loginOffline(email, password);
    	startMainActivity(false);
    }
    
    /**
     * Sets result 101 for any caller, opens the clear-stack launcher with the new-password flag
     * and the sign-in flag, then finishes this activity.
     */
    private void startMainActivity(boolean needsNewPassword) {
    	setResult(101);
		Intent intent = ClearStackLauncherActivity.newInstanceIntentForLaunch(this);
		intent.putExtra("extra.need.new.pass", needsNewPassword);
		intent.putExtra(KEY_ARG_IS_SIGN_IN, true); 
		startActivity(intent);
		finish();
    }
    
    /**
     * Any earlier dialog is dismissed first. No dialog is built while finishing. Cancelling it
     * cancels the task given, and the Facebook Graph step passes null, so there a cancel only
     * closes the dialog.
     */
    private void doShowDialog(Task task, String message) {
		doHideDialog();
		Log.v(TAG, message + " - " + hasWindowFocus() + " - " + isFinishing());
		if(!isFinishing()) {
			mProgressDialog = new ProgressDialog(SigningInActivity.this);
			mProgressDialog.setMessage(message);
			mProgressDialog.setCancelable(true);
			final Task finalTask = task;
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if(finalTask != null) {
						finalTask.cancel();
					}
				}
			});
			mProgressDialog.show();
		}
    }
    
    private void showToast(final String theMessage) {
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showToastMessage(theMessage);
			}
		});
    }
    
    private void doHideDialog() {
    	// Unlike the other dismissals, this one also requires the activity to be in the
    	// foreground.
    	if(mProgressDialog != null && !isFinishing() && isActivityInForeground()) {
    		mProgressDialog.dismiss();
    	}
    }

    /**
     * The Boolean result is passed to startMainActivity as the needs-new-password flag. If the
     * error or its type is null, or the type is anything but NO_CONNECTION, the user is logged out
     * of Facebook, this screen finishes and Facebook sign-up opens. On NO_CONNECTION the offline
     * login uses the Facebook token as the password.
     */
    private void loginWithFacebook(String email, String fbToken) {
        final String emailFinal = email;
    	final String tokenFinal = fbToken;	
    	LoginWithFacebookOrGooglePlusTask task =  new LoginWithFacebookOrGooglePlusTask(emailFinal, tokenFinal, LoginWithFacebookOrGooglePlusTask.TokenType.FACEBOOK) {
			@Override
			protected void onResult(Boolean result) {		
                Log.v(TAG, "result : " + result);
				doHideDialog();
				startMainActivity(result);
			}

			@Override
			protected void onError(Exception ex) {
				BrireDorWebException exception = (BrireDorWebException)ex;
				doHideDialog();
				if(exception == null || exception.getType() == null) {
					LoginManager.getInstance().logOut();
	            	finish();
	            	startActivity(SigningUpActivity.createIntent( SigningInActivity.this,SigningUpActivity.AccountType.FACEBOOK));
				} else {
					switch(exception.getType()) {
					case NO_CONNECTION:
						try {
							doLoginOffline(emailFinal, tokenFinal);
						} catch (NoStoredProfilesException e1) {
							Crashlytics.logException(e1);
							e1.printStackTrace();
							showToast(exception.getMessage());
						}
					break;
					default:
						LoginManager.getInstance().logOut();
						finish();
						startActivity(SigningUpActivity.createIntent( SigningInActivity.this,SigningUpActivity.AccountType.FACEBOOK));
						break;
					}
				}	
			}

			@Override
			protected void onMessage(String message) {
				// Progress text from the task is posted to the UI thread to update the dialog.
				final String msgFinal = message;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateDialogMessage(msgFinal);
					}
				});
			}
		};
		doShowDialog(task, getString(R.string.signing_in));	
		task.execute();
	}
    
    private void updateDialogMessage(String theMessage) {
    	// The message is not updated after the dialog is dismissed or while the activity is
    	// finishing.
    	if(mProgressDialog != null && !isFinishing()) {
    		mProgressDialog.setMessage(theMessage);
    	}
    }

    /** Called by the TextWatcher of both email and password fields */
    private void enableOrDisableSignInButton() {
        String email = mEmailText.getText().toString().trim();
        String password = mPasswordText.getText().toString().trim();

        if (TextUtils.isEmpty(email) == false
                && TextUtils.isEmpty(password) == false) {
            mSignInButton.setEnabled(true);
        } else {
            mSignInButton.setEnabled(false);
        }
    }

    @Override
    protected void onUserInstigatedConnectionToGooglePlus() {
        super.onUserInstigatedConnectionToGooglePlus();
        final String googlePlusEmail = getGooglePlusEmail();

        if(!TextUtils.isEmpty(googlePlusEmail)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String token = getGooglePlusServerToken();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginWithGooglePlus(googlePlusEmail, token);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Unlike the Facebook path, there is no offline fallback here: every error finishes this
     * screen and opens Google Plus sign-up.
     */
    private void loginWithGooglePlus(String email, String token) {
        final String emailFinal = email;
        final String tokenFinal = token;
        LoginWithFacebookOrGooglePlusTask task =  new LoginWithFacebookOrGooglePlusTask(emailFinal, tokenFinal, LoginWithFacebookOrGooglePlusTask.TokenType.GOOGLE_PLUS) {
            @Override
            protected void onResult(Boolean result) {
                Log.v(TAG, "result : " + result);
                doHideDialog();
                startMainActivity(result);
            }

            @Override
            protected void onError(Exception ex) {
                doHideDialog();
                finish();
                startActivity(SigningUpActivity.createIntent(SigningInActivity.this,
                        SigningUpActivity.AccountType.GOOGLE_PLUS));
            }

            @Override
            protected void onMessage(String message) {
                final String msgFinal = message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDialogMessage(msgFinal);
                    }
                });
            }
        };
        doShowDialog(task, getString(R.string.signing_in));
        task.execute();
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
    	doShowDialog(null,getString(R.string.sign_in_loading_message));
		mAccessToken  = loginResult.getAccessToken();
		GraphRequest request = GraphRequest.newMeRequest(
		    mAccessToken, this);
		Bundle parameters = new Bundle();
		parameters.putString("fields", "gender,email,id");
		request.setParameters(parameters);
		request.executeAsync();			
    }

	@Override
	public void onCancel() {
		doHideDialog();
	}

	@Override
	public void onError(FacebookException error) {
		// A toast is shown only when the error has a message.
		doHideDialog();
		if(error != null && error.getMessage() != null) {
			showToast(error.getMessage());
		}
	}

	@Override
	public void onCompleted(JSONObject object, GraphResponse response) {
		doHideDialog();
		if(response != null) {
			FacebookRequestError error = response.getError();
			if (error != null) {
				showToast(error.getErrorMessage());
			} else {
				JSONObject jsonObject = response.getJSONObject();
				if(jsonObject != null) {
					String gender = jsonObject.optString("gender");
					String email = jsonObject.optString("email");
					String id = jsonObject.optString("id");
					BrireDorUsersStateUtils.initBrireDorUserWithInfo(email, id, gender);
					if(!TextUtils.isEmpty(email)) {
						// mAccessToken is non-null here because onSuccess set it before starting
						// this request.
						loginWithFacebook(email, mAccessToken.getToken());
					} else {
						showToast(getString(R.string.sign_in_generic_facebook_error_message));
					}
				}
			}
		} else {
			showToast(getString(R.string.sign_in_generic_facebook_error_message));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.email_sign_in_button:
			ExternalAnalytics.trackSignInWithEmail();
			initLoginEmail();
			break;
		case R.id.facebook_sign_in_button:
			ExternalAnalytics.trackSignInWithFacebook();
			mCallbackManager = CallbackManager.Factory.create();
			LoginManager loginManager = LoginManager.getInstance();	
			loginManager.logInWithReadPermissions(this, Arrays.asList("user_friends", "user_status", "email"));
			loginManager.registerCallback(mCallbackManager, this);
			break;
		}
	}

    @Override
    public void trackGoogleSignInOrSignUp() {
        ExternalAnalytics.trackSignInWithGoogle();
    }

	/**
	 * Set when the object is built, before onCreate, so it is ready when initWidgets attaches it.
	 * Only onTextChanged reacts, and it recomputes the button state on every edit.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            enableOrDisableSignInButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };
}
