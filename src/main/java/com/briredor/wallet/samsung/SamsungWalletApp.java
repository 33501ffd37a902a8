/*
 * Wraps calls to the external wallet app whose package is SAMSUNG_WALLET_PACKAGE_NAME. Two methods
 * open its ticket screens by explicit component with startActivityForResult. A third asks by
 * broadcast whether a ticket is stored in it. Each entry point first checks isInstalled and does
 * nothing when the package is absent. The broadcast query keeps the caller's callback and
 * registers one receiver for the result action, which later queries reuse; onDestroy unregisters
 * that receiver.
 */
package com.briredor.wallet.samsung;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

public class SamsungWalletApp {
    private static final String SAMSUNG_WALLET_PACKAGE_NAME = "com.sec.android.wallet";
    /**
     * Sent to the wallet app as RESULT_ACTION and also used as the receiver's filter action, so
     * the reply only arrives while the two values match.
     */
    private static final String IS_TICKET_IN_WALLET_RESULT_BROADCAST = "com.briredor.wallet.samsung.CHECK_TICKET_RESULT";
    /**
     * Created lazily by registerReceiver and kept, so a second query does not register a second
     * receiver.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Holds only the latest callback; each new query replaces the earlier one.
     */
    private IsTicketInWalletCallback mIsTicketInWalletCallback;

    public SamsungWalletApp() {

    }

    public interface IsTicketInWalletCallback {
        void isTicketInWalletResult(boolean inWallet);
    }

    public void onDestroy(Context context) {
        if (mBroadcastReceiver != null) {
            context.unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * TICKET_ID - String - The ticket Id to be displayed in the ticket view.
     *
     * RESULT_ACTION - String - Provider application action to receive the result.
     */
    public void showTicketInWallet(final Activity activity, String ticketId, String resultAction, int requestCode) {
        // When the package is not found, startActivityForResult is never called, so no result
        // comes back for requestCode.
        if (isInstalled(activity)) {
            Intent intent = new Intent();
            // Targets one activity by its full class name inside the wallet package, rather than
            // by an intent action.
            intent.setComponent(new ComponentName(SAMSUNG_WALLET_PACKAGE_NAME, "com.sec.android.wallet.ui.activity.ticket.ExternalTicketDetailViewActivity"));

            intent.putExtra("TICKET_ID",  ticketId);
            intent.putExtra("RESULT_ACTION", resultAction);

            // The result comes back to the activity's onActivityResult under requestCode.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Will open SamsungWalletApp's download ticket activity
     */
    public void downloadTicketToWallet(final Activity activity, String ticketId, String resultAction, int requestCode) {
        if (isInstalled(activity)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(SAMSUNG_WALLET_PACKAGE_NAME, "com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity"));

            intent.putExtra("TICKET_ID", ticketId);
            intent.putExtra("RESULT_ACTION", resultAction);

            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Asks Samsung Wallet App whether the ticket is stored in it; the answer comes back as a broadcast.
     */
    public void isTicketInWallet(Context context, String ticketId, final IsTicketInWalletCallback isTicketInWalletCallback) {
        // Without a callback there is nobody to tell, so nothing is registered or sent.
        if (!isInstalled(context) || isTicketInWalletCallback == null) {
            return;
        }

        mIsTicketInWalletCallback = isTicketInWalletCallback;

        Intent intent = new Intent();
        intent.setAction("com.sec.android.wallet.action.CHECK_TICKET");
        intent.putExtra("TICKET_ID", ticketId);
        intent.putExtra("RESULT_ACTION", IS_TICKET_IN_WALLET_RESULT_BROADCAST);

        // The receiver is registered before the broadcast goes out, so a reply that comes back
        // quickly is not missed.
        registerReceiver(context);
        context.sendBroadcast(intent);
    }

    private void registerReceiver(Context context) {
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (mIsTicketInWalletCallback != null) {
                    }
                }
            };
            // Happens only once, on the context passed to the first query.
            context.registerReceiver(mBroadcastReceiver, new IntentFilter(IS_TICKET_IN_WALLET_RESULT_BROADCAST));
        }
    }

    public boolean isInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed;

        try {
            // GET_ACTIVITIES only widens the returned info; whether the package is present is
            // decided by whether NameNotFoundException is thrown.
            packageManager.getPackageInfo(SAMSUNG_WALLET_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }
}
