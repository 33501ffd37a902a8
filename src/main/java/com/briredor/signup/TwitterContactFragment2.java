package com.briredor.signup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.ls.model.AppSettings;
import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.updates.InvitesService;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.api.webmodels.UpdateEvent;
import com.briredor.api.webmodels.UserFollow;
import com.briredor.api.webmodels.UserUnFollow;
import com.briredor.model.contacts.ContactType;
import com.briredor.model.contacts.ContactsProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.loader.Task;
import com.briredor.model.profile.Profile;
import com.briredor.signup.contact.Contact;
import com.briredor.signup.contact.NetworkContact;
import com.briredor.snipsnapapp.R;
import com.briredor.twitter.EnterPinDialog;
import com.briredor.twitter.SessionStoreOauth;
import com.briredor.twitter.TwitterClientOauth;
import com.briredor.utils.DateUtils;
import com.briredor.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import twitter4j.PagableResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Not a Fragment. It wraps an existing view and activity to list the user's Twitter followers
 * with follow and invite buttons, like FacebookContactFragment2 does for Facebook friends.
 * Followers who have an account (the server's /user-check answer) can be followed; the others are
 * invited with a mention tweet and an invite recorded on the server.
 */
public class TwitterContactFragment2 {

    private static final String TAG = TwitterContactFragment2.class.getSimpleName();

    private final Activity activity;
    private final ImagesLoader imagesLoader;
    private final ListView mContactList;
    private final TextView mConnectTwitterText;
    private final View mConnectTwitterButton;
    private final ProgressBar mProgressBar;
    private Task<List<NetworkContact>> loader;
    private boolean wasLoaded;

    public TwitterContactFragment2(View theView, Activity theActivity) {
        this.activity = theActivity;
        this.imagesLoader = ImagesLoader.shared(theActivity);
        mContactList = (ListView) theView.findViewById(R.id.listview_contact);
        mConnectTwitterText = (TextView) theView.findViewById(R.id.text_connect_twitter);
        mConnectTwitterButton = theView.findViewById(R.id.button_connect_twitter);
        mProgressBar = (ProgressBar) theView.findViewById(R.id.progress_bar);

        int padding = (int) activity.getResources().getDimension(R.dimen.fragment_category_grid_padding);
        mContactList.setPadding(padding, 0, padding, 0);
        mContactList.setCacheColorHint(0);
        mContactList.setFadingEdgeLength(0);
        mContactList.setVerticalFadingEdgeEnabled(false);

        // Connected users see the list and progress bar, others only the connect prompt and
        // button.
        if (isTwitterConnected()) {
            showListViews();
            initListOnStart();
        } else {
            mConnectTwitterText.setVisibility(View.VISIBLE);
            mConnectTwitterButton.setVisibility(View.VISIBLE);
            mContactList.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        mConnectTwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTwitterConnected()) {
                    doLoginWithTwitter();
                } else {
                    doLoadTwitterFollowers();
                }
            }
        });
    }

    /**
     * Connected means a Twitter token is stored.
     */
    private boolean isTwitterConnected() {
        return SessionStoreOauth.isSessionValid(activity);
    }

    private void showListViews() {
        mConnectTwitterText.setVisibility(View.INVISIBLE);
        mConnectTwitterButton.setVisibility(View.INVISIBLE);
        mContactList.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The OAuth PIN flow of TwitterClientOauth: a request token, the authorisation page in the
     * browser, then the PIN the user copies from it into the PIN dialog. The network steps run off
     * the UI thread.
     */
    private void doLoginWithTwitter() {
        final Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final RequestToken requestToken = twitter.getOAuthRequestToken();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPinDialog(twitter, requestToken);
                        }
                    });
                } catch (TwitterException e) {
                    Crashlytics.logException(e);
                    showToast(e.getMessage());
                }
            }
        }).start();
    }

    private void showPinDialog(final Twitter twitter, final RequestToken requestToken) {
        if (activity.isFinishing()) {
            return;
        }
        final EnterPinDialog dialogPin = new EnterPinDialog(activity);
        dialogPin.setEnterPinListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pin = dialogPin.getPin();
                dialogPin.dismiss();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, pin);
                            SessionStoreOauth.saveSession(activity, accessToken);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showListViews();
                                    doLoadTwitterFollowers();
                                }
                            });
                        } catch (TwitterException e) {
                            Crashlytics.logException(e);
                            showToast(e.getMessage());
                        }
                    }
                }).start();
            }
        });
        // The PIN dialog is shown before the browser opens, so it is waiting when the user returns
        // with the PIN.
        dialogPin.show();

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL())));
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
            Log.e(TAG, "No browser for the Twitter authorisation page", e);
        }
    }

    /**
     * Shows the stored followers; with none stored they are fetched from Twitter.
     */
    private void initListOnStart() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NetworkContact> twitterContacts = ContactsProxy.getTwitterContacts();
                Log.v(TAG, "twitterContacts size : " + twitterContacts.size());
                if (twitterContacts.isEmpty()) {
                    doLoadTwitterFollowers();
                } else {
                    showList(twitterContacts);
                }
            }
        }).start();
    }

    /**
     * Reloads from Twitter when the last update is older than 72 hours.
     */
    public void showFriends() {
        long lastTwitterContactsUpdate = AppSettings.getLastTwitterContactsUpdate(activity);
        int hoursSinceLastUpdate = DateUtils.hoursSinceLastContactsUpdate(activity, lastTwitterContactsUpdate);
        Log.v(TAG, "hoursSinceLastUpdate : " + hoursSinceLastUpdate);

        if (hoursSinceLastUpdate > 72) {
            doLoadTwitterFollowers();
        }
    }

    /**
     * Loads at most once per shown list, and only with a stored Twitter session. The followers'
     * screen names go to the server, which answers with the profiles of those who have an account.
     */
    private void doLoadTwitterFollowers() {
        if (wasLoaded || !isTwitterConnected()) {
            return;
        }
        loader = new Task<List<NetworkContact>>() {
            @Override
            public void run() {
                try {
                    Twitter twitter = SessionStoreOauth.setSession(activity, null);
                    String screenName = twitter.getScreenName();
                    final List<User> followers = new ArrayList<User>();
                    long cursor = -1;
                    PagableResponseList<User> page;
                    do {
                        page = twitter.getFollowersList(screenName, cursor);
                        followers.addAll(page);
                        cursor = page.getNextCursor();
                    } while (page.hasNext() && !isCancelled());

                    List<String> usernames = new ArrayList<String>();
                    for (User follower : followers) {
                        usernames.add(follower.getScreenName());
                    }
                    if (isCancelled()) {
                        return;
                    }
                    BrireDorWebApiAccessor.getTwitterFollowers(screenName, usernames, new BrireDorResultListener<JSONObject>() {
                        @Override
                        public void onResult(JSONObject data) {
                            if (!isCancelled()) {
                                storeAndShow(createContacts(followers, data));
                            }
                        }

                        @Override
                        public void onError(BrireDorWebException error) {
                            loadFailed(error);
                        }
                    });
                } catch (TwitterException e) {
                    Crashlytics.logException(e);
                    loadFailed(e);
                } catch (BrireDorWebException e) {
                    Crashlytics.logException(e);
                    loadFailed(e);
                }
            }

            @Override
            protected void onResult(List<NetworkContact> result) {
                storeAndShow(result);
            }
        };
        loader.execute();
    }

    /**
     * Stored first, off the UI thread, so the list shows rows with their stored ids.
     */
    private void storeAndShow(final List<NetworkContact> contacts) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppSettings.saveLastTwitterContactsUpdate(activity, System.currentTimeMillis());
                ContactsProxy.deleteContacts(ContactType.TWITTER);
                ContactsProxy.saveTwitterContacts(contacts);
                showList(ContactsProxy.getTwitterContacts());
            }
        }).start();
    }

    /**
     * The server answers {"users":[profile, ...]} with the followers who have an account, found by
     * name: a follower whose screen name or display name reads the same as a profile's first and
     * last name (letters and digits only, any case) gets that profile and FOLLOW or FOLLOWING; the
     * others INVITE.
     */
    private List<NetworkContact> createContacts(List<User> followers, JSONObject checked) {
        Map<String, JSONObject> profiles = new HashMap<String, JSONObject>();
        JSONArray users = checked != null ? checked.optJSONArray("users") : null;
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject json = users.optJSONObject(i);
            String key = json != null ? normalize(json.optString(Profile.KEY_firstName) + json.optString(Profile.KEY_lastName)) : "";
            if (key.length() > 0) {
                profiles.put(key, json);
            }
        }

        List<NetworkContact> contacts = new ArrayList<NetworkContact>();
        for (User follower : followers) {
            NetworkContact contact = new NetworkContact(follower.getScreenName(), follower.getName(),
                    follower.getProfileImageURL(), Contact.TYPE.INVITE, true);
            contact.setTwitterScreenName(follower.getScreenName());
            JSONObject json = profiles.get(normalize(follower.getScreenName()));
            if (json == null) {
                json = profiles.get(normalize(follower.getName()));
            }
            if (json != null) {
                Profile profile = new Profile();
                profile.setId(json.optLong(Profile.KEY_id, json.optLong(Profile.KEY_userId)));
                profile.setFirst_name(json.optString(Profile.KEY_firstName, null));
                profile.setLast_name(json.optString(Profile.KEY_lastName, null));
                profile.setAvatar_image_url(json.optString(Profile.KEY_avatarImageUrl, null));
                profile.setIsFollowing(json.optBoolean(Profile.KEY_isFollowing));
                contact.setProfile(profile);
                contact.setmPhoto(profile.getAvatar_image_url());
                contact.setUserId(profile.getId().intValue());
                contact.setType(profile.getIsFollowing() ? Contact.TYPE.FOLLOWING : Contact.TYPE.FOLLOW);
            }
            contacts.add(contact);
        }
        return contacts;
    }

    private static String normalize(String name) {
        return name == null ? "" : name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
    }

    private void loadFailed(Exception ex) {
        showToast(ex instanceof BrireDorWebException ? ex.getMessage() : "Something wrong. Please try again later.");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Sorting runs on the calling thread, while the adapter is built on the UI thread.
     */
    private void showList(List<NetworkContact> twitterContacts) {
        final List<NetworkContact> resultList = ContactUtils.createSortedListByUserId(twitterContacts);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.INVISIBLE);
                ContactsAdapter adapter = new ContactsAdapter(activity, resultList, imagesLoader) {
                    @Override
                    public void onButton(NetworkContact contact, ToggleButton button) {
                        onButtonClicked(contact, button);
                    }
                };
                wasLoaded = true;
                mContactList.setAdapter(adapter);
                mContactList.setVisibility(View.VISIBLE);
            }
        });
    }

    private void onButtonClicked(NetworkContact contact, ToggleButton button) {
        int userId = contact.getUserId();
        boolean isChecked = button.isChecked();
        // A positive user id means the follower has an account, so the toggle follows or
        // unfollows locally and on the server. Otherwise the toggle invites.
        if (userId > 0) {
            UpdateEvent event;
            if (isChecked) {
                contact.setType(Contact.TYPE.FOLLOWING);
                event = new UserFollow(String.valueOf(userId));
            } else {
                contact.setType(Contact.TYPE.FOLLOW);
                event = new UserUnFollow(String.valueOf(userId));
            }
            if (contact.getProfile() != null) {
                contact.getProfile().setIsFollowing(isChecked);
            }
            ContactsProxy.changeFollowing(Integer.parseInt(contact.getId()), isChecked);
            UpdatesService.getSerivce().sendUpdate(event);
        } else {
            // An invite can't be taken back: the toggle stays on once invited.
            button.setChecked(true);
            if (!contact.isInvited()) {
                doTwitterInvite(contact);
            }
        }
    }

    private void doTwitterInvite(NetworkContact contact) {
        new TwitterClientOauth(activity).updateStatus("@" + contact.getTwitterScreenName()
                + " Check out this awesome app http://app.example");
        InvitesService.get().sendTwitterInvite(contact.getTwitterScreenName());
        contact.setInvited(true);
        contact.setType(Contact.TYPE.INVITED);
        ContactsProxy.changeInvited(Integer.parseInt(contact.getId()));
    }

    private void showToast(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message != null) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Cancels only the most recently started load.
     */
    public void releaseLoader() {
        if (loader != null) {
            loader.cancel();
        }
    }
}
