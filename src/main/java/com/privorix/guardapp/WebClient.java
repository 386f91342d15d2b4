/*
 * Ties WebView page events to the activity: shows the progress bar and blocks clicks while a page
 * loads, and passes every navigation to handleUrl.
 */
package com.privorix.guardapp;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebClient extends WebViewClient {
    final WebViewActivity activity;

    WebClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Reverses onPageStarted once loading ends, hiding the bar and accepting clicks again.
        activity.progressBar.setVisibility(View.INVISIBLE);
        activity.webView.setClickable(true);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.webView.setClickable(false);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Only the default handling runs, which cancels the load.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // True means the activity handled or reloaded the link itself; false lets the WebView load
        // it unchanged.
        return activity.handleUrl(request.getUrl().toString());
    }

    @Override
    @SuppressWarnings({"deprecation"})
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Same routing for older platforms, which call this String overload.
        return activity.handleUrl(url);
    }
}
