/*
 * Receives notification broadcasts and hands their message text to the activity it was built with,
 * which shows it in an error dialog.
 */
package com.privorix.guardapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
    private WebViewActivity activity;

    public NotificationReceiver(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra key matches the one ReelFirebaseMessagingService puts.
        String message = intent.getExtras().getString("NOTIFICATION_MESSAGE");
        activity.showErrorDialog(message);
    }

}
