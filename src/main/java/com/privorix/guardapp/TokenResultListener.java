/*
 * Finishes the initial token request by storing the token on success, then loads the production
 * start page either way.
 */
package com.privorix.guardapp;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.iid.InstanceIdResult;

class TokenResultListener implements OnCompleteListener<InstanceIdResult> {
    private final WebViewActivity activity;

    TokenResultListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        if (task.isSuccessful()) {
            activity.deviceToken = task.getResult().getToken();
        }
        // Runs on failure too, so the page still opens, with deviceToken left as it was.
        this.activity.loadUrl(activity.getString(R.string.productionUrl));
    }
}
