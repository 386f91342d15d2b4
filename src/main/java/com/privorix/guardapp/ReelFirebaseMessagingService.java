/*
 * Relays Firebase messages and token refreshes to the running activity as app broadcasts that only
 * receivers holding BROADCAST_PERMISSION get.
 */
package com.privorix.guardapp;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class ReelFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages carry no notification part and are dropped here.
        if (remoteMessage.getNotification() == null) {
            return;
        }

        Intent intent = new Intent("com.privorix.guardapp.intent.action.NOTIFICATION");
        intent.putExtra("NOTIFICATION_MESSAGE", remoteMessage.getNotification().getBody());
        sendBroadcast(intent, WebViewActivity.BROADCAST_PERMISSION);
    }

    @Override
    public void onNewToken(String token) {
        // TokenRefreshReceiver picks this up to store the new token and refresh the device
        // cookies.
        sendBroadcast(new Intent("NEW_FCM_TOKEN").putExtra("FCM_TOKEN", token), WebViewActivity.BROADCAST_PERMISSION);
        super.onNewToken(token);
    }
}
