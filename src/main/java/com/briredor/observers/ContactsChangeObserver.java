package com.briredor.observers;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.ls.model.AppSettings;
import com.briredor.utils.Log;

/**
 * Watches the phone contacts. A change only flags the cached phone contacts as stale; the next
 * screen that shows them reloads them from the phone.
 */
public class ContactsChangeObserver extends ContentObserver {

    private static final String TAG = ContactsChangeObserver.class.getName();

    private final Context context;

    /**
     * @param handler the handler onChange runs on, or null to run it on the notifying thread
     */
    public ContactsChangeObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.d(TAG, "phone contacts changed");
        AppSettings.setIsNeedPhoneContactsUpdate(context, true);
    }
}
