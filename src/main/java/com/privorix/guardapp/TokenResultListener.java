package com.privorix.guardapp;

import b.a.a.a.f.h;

import com.google.firebase.iid.InstanceIdResult;

class TokenResultListener implements b.a.a.a.f.c {
    private final WebViewActivity activity;

    TokenResultListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(h task) {
        if (!task.e()) {
            return;
        }

        activity.deviceToken = ((InstanceIdResult) task.b()).a();
        this.activity.loadUrl(activity.getString(R.string.productionUrl));
    }
}
