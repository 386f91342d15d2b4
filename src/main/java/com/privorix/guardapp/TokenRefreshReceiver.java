/*
 * On a token-refresh broadcast, stores the new token in the activity and rewrites its device
 * cookies so later page requests carry it.
 */
package com.privorix.guardapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TokenRefreshReceiver extends BroadcastReceiver {
    final WebViewActivity activity;

    TokenRefreshReceiver(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.deviceToken = intent.getStringExtra("FCM_TOKEN");
        activity.setDeviceCookies();
    }
}
