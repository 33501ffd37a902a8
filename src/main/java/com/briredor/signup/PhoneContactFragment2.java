/*
 * Shows the phone's contacts in a list where each row's toggle either follows or unfollows a
 * member or invites a non-member. The constructor sets up the ListView and starts loading at once,
 * either from the local contacts cache or through a LoadPhoneContacts task. Both paths end in
 * doDisplayContacts, which sorts the list and then builds a fresh adapter on the UI thread. Toggle
 * clicks go through onButtonClicked, which updates the profile, the local database and the server,
 * or else opens an invite dialog that sends an email or starts an SMS. The owner should call
 * releaseLoader when the view goes away.
 */
package com.briredor.signup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.ls.model.AppSettings;
import com.briredor.api.updates.InvitesService;
import com.briredor.api.updates.UpdatesService;
import com.briredor.api.webmodels.UpdateEvent;
import com.briredor.api.webmodels.UserFollow;
import com.briredor.api.webmodels.UserUnFollow;
import com.briredor.model.contacts.ContactDataType;
import com.briredor.model.contacts.ContactsProxy;
import com.briredor.model.loader.ImagesLoader;
import com.briredor.model.loader.LoadPhoneContacts;
import com.briredor.model.profile.Profile;
import com.briredor.signup.contact.Contact;
import com.briredor.signup.contact.ContactLight;
import com.briredor.signup.contact.NetworkContact;
import com.briredor.signup.contact.PhoneContact;
import com.briredor.snipsnapapp.R;
import com.briredor.utils.DateUtils;
import com.briredor.utils.Log;

import java.util.ArrayList;
import java.util.List;

public final class PhoneContactFragment2
{

    private static final String TAG = PhoneContactFragment2.class.getSimpleName();
    private View mProgressBar;

    private ImagesLoader imagesLoader;
    /**
     * Requires theView to contain a ListView with id phonecontact and a progress view with
     * android.R.id.progress, and its context to be an Activity, since doDisplayContacts casts it.
     * Loading starts before the constructor returns.
     */
    public PhoneContactFragment2(View theView, Activity theActivity){
        context = theView.getContext();
        imagesLoader = ImagesLoader.shared(theActivity);
        listView = (ListView) theView.findViewById(R.id.phonecontact);
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setPadding((int)context.getResources().getDimension(R.dimen.fragment_category_grid_padding), 0, (int)context.getResources().getDimension(R.dimen.fragment_category_grid_padding), 0);
        mProgressBar = theView.findViewById(android.R.id.progress);

        doLoadContacts();
    }

    private void doLoadContacts(){
        // The cache is used only when no update is flagged and the last refresh is at most 72
        // hours old: 72 hours reads the cache, 73 reloads.
        boolean isNeedToUpdate = AppSettings.getIsNeedPhoneContactsUpdate(context);
        long lastTimestamp = AppSettings.getLastPhoneContactsUpdate(context);
        int hoursSinceLastUpdate = DateUtils.hoursSinceLastContactsUpdate(context, lastTimestamp);
        Log.v(TAG,"hoursSinceLastUpdate : " + hoursSinceLastUpdate);

        if (!isNeedToUpdate && hoursSinceLastUpdate <= 72 ){
            initContactsFromCache();
        } else {
            //check permissions
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED){
                // Without both contact permissions nothing is loaded, so the progress view is
                // never hidden and no adapter is set.
                Toast.makeText(context, R.string.msg_err_permission, Toast.LENGTH_LONG).show();
                return;
            }
            // Both callbacks display the list, but only onResult clears the update flag and stores
            // the time, so only a finished load lets the next call use the cache.
            loader = new LoadPhoneContacts(context) {
                @Override
                protected void onResult(List<NetworkContact> result) {
                    AppSettings.setIsNeedPhoneContactsUpdate(context, false);
                    AppSettings.saveLastPhoneContactsUpdate(context, System.currentTimeMillis());
                    doDisplayContacts(result);
                }

                @Override
                public void onContactsLoaded(List<NetworkContact> theContacts) {
                    doDisplayContacts(theContacts);
                }
            };
            loader.execute();

        }
    }

    private void initContactsFromCache() {
        // The cache is read on a plain background thread, and doDisplayContacts moves the UI work
        // onto the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                List<NetworkContact> contacts = ContactsProxy.getPhoneContacts();
                Log.v(TAG, "Loaded " + contacts.size() + " contacts in " + (System.currentTimeMillis() - time));
                // An empty cache shows nothing, so the progress view stays visible and the list
                // keeps its earlier adapter, if any.
                if (contacts.size() > 0){
                    doDisplayContacts(contacts);
                }
            }
        });
        thread.start();
    }

    private void doDisplayContacts(final List<NetworkContact> phoneContacts) {
        // Sorting runs on the caller's thread, which may be a worker thread; only the view changes
        // go to the UI thread.
        final List<NetworkContact> contactsToDisplay = ContactUtils.createSortedListByProfile(phoneContacts);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);

                // Each call replaces the adapter, so a second load throws away any toggle state
                // held only by the old rows.
                ContactsAdapter adapter = new ContactsAdapter(context, contactsToDisplay, imagesLoader){
                    @Override
                    public void onButton(NetworkContact contact, final ToggleButton button) {
                        Log.v(TAG, "isChecked : " + button.isChecked());
                        onButtonClicked(contact, button);
                    }
                };

                listView.setAdapter(adapter);
            }
        });
    }



    private void onButtonClicked(NetworkContact contact, final ToggleButton button) {
        // Assumes every row holds a PhoneContact. A non-null profile marks an app member, who is
        // followed or unfollowed; otherwise the contact is invited.
        final PhoneContact phoneContact = (PhoneContact) contact;
        final Profile profile = phoneContact.getProfile();
        boolean isChecked = button.isChecked();

        if (profile != null){
            // The new toggle state is applied to four places: the profile, the contact's type, the
            // local row through getIdDB, and a follow or unfollow event sent to UpdatesService.
            profile.setIsFollowing(isChecked);
            UpdateEvent event = null;
            if (isChecked) {
                phoneContact.setType(Contact.TYPE.FOLLOWING);
                event = new UserFollow(String.valueOf(profile.getId()));
                ContactsProxy.changeFollowing((int) phoneContact.getIdDB(), true);
            } else {
                phoneContact.setType(Contact.TYPE.FOLLOW);
                event = new UserUnFollow(String.valueOf(profile.getId()));
                ContactsProxy.changeFollowing((int) phoneContact.getIdDB(), false);
            }
            UpdatesService.getSerivce().sendUpdate(event);
        } else {
            showInviteDialog(phoneContact, button);
        }
    }

    private void showInviteDialog(final PhoneContact phoneContact, final ToggleButton button) {
        // Undoes the toggle the click just made, so the button changes only after a channel is
        // chosen; Cancel leaves it as it was before the click.
        if (!button.isChecked()) {
            button.setChecked(true);
        } else {
            button.setChecked(false);
        }

        final List<ContactLight> contactsList = new ArrayList<>();

        Log.v(TAG, "contact id :  " + phoneContact.getIdDB());
        List<String> emails = phoneContact.getEmailSH1();
        // The contact's own lists are used first, and ContactsProxy is queried only when they are
        // empty. If both sources are empty, the dialog has no choices.
        if (emails.isEmpty()){
            emails = ContactsProxy.getDataByType(phoneContact.getIdDB(), ContactDataType.EMAIL);
        }
        List<String> phones = phoneContact.getPhoneNumbers();
        if (phones.isEmpty()){
            phones = ContactsProxy.getDataByType(phoneContact.getIdDB(), ContactDataType.PHONE);
        }
        // items and contactsList are filled in the same order, emails first and then phones, so a
        // chosen position indexes both. With 2 emails and 1 phone, positions 0 and 1 are emails
        // and 2 is the phone.
        final CharSequence[] items = new CharSequence[emails.size() + phones.size()];

        int i = 0;
        for (String email : emails) {
            items[i] = email;
            contactsList.add(new ContactLight(email, ContactLight.ContactType.EMAIL));
            i++;
        }
        for (String phone : phones) {
            items[i] = phone;
            contactsList.add(new ContactLight(phone, ContactLight.ContactType.PHONE));
            i++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("How would you like to invite " + phoneContact.getName() + " to BrireDor?");
        builder.setSingleChoiceItems(items, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int item) {
                        phoneContact.setType(Contact.TYPE.INVITED);
                        phoneContact.setInvited(true);
                        button.setChecked(true);
                        // Must be set before doSendInvite, because doSendEmail reads this field
                        // for the invite.
                        selectedContactName = phoneContact.getName();
                        doSendInvite(contactsList.get(item).getContact(), contactsList.get(item).getType());
                        Log.v(TAG, "invited user id : " + phoneContact.getIdDB());
                        ContactsProxy.changeInvited((int)phoneContact.getIdDB());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Sends email invites through InvitesService and phone invites through the device's SMS app.
     */
    private void doSendInvite(String address, ContactLight.ContactType type) {
        switch (type){
            case EMAIL:
                doSendEmail(address);
                break;
            case PHONE:
                doSendSMS(address);
                break;
        }
    }

    private void doSendEmail(String address) {
        InvitesService.get().sendPhoneInvite(address, selectedContactName);
        // The toast appears as soon as sendPhoneInvite returns.
        Toast.makeText(context, "Invitation Sent!", Toast.LENGTH_SHORT).show();
    }

    private void doSendSMS(String phoneNumber) {
            // Opens the SMS app with the text already filled in; the user still has to send it
            // there.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNumber));
            intent.putExtra("sms_body", "Check out this awesome app http://app.example");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException anf) {
                // If no app can handle the sms: intent, the exception is logged to Crashlytics and
                // a toast is shown instead of crashing.
                Crashlytics.logException(anf);
                Toast.makeText(context, "SMS application not found!", Toast.LENGTH_SHORT).show();
            }
    }



    private ListView listView;
    private Context context;
    private LoadPhoneContacts loader;
    /**
     * Name of the contact picked in the invite dialog, set just before an invite is sent.
     */
    private String selectedContactName;

    /**
     * Stops a LoadPhoneContacts task that is still running. loader is null when the cache path was
     * taken or permission was missing, so there is nothing to cancel then.
     */
    public void releaseLoader() {
        if (loader != null) {
            loader.cancel();
        }
    }
}
