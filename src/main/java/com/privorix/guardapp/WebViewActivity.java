/*
 * Hosts the web app in a WebView tied to Firebase messaging. onCreate registers the token
 * receiver, sets up the WebView and requests the token, after which TokenResultListener loads the
 * start page through loadUrl. WebClient sends each navigation to handleUrl, which hands phone,
 * text and map links to other apps and adds query parameters to other links. Notification
 * broadcasts, shown as dialogs, arrive only between onResume and onPause.
 */
package com.privorix.guardapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;

public class WebViewActivity extends AppCompatActivity {
    /**
     * The service passes this to sendBroadcast and the activity to registerReceiver, so senders
     * and receivers must hold it.
     */
    static final String BROADCAST_PERMISSION = "com.privorix.guardapp.permission.BROADCAST";

    WebView webView;
    ProgressBar progressBar;
    String deviceToken;
    private NotificationReceiver notificationReceiver;
    private BroadcastReceiver tokenReceiver;

    private String buildUrl(String url) {
        Uri originalUri = Uri.parse(url);
        Uri.Builder newUri = originalUri.buildUpon();
        String originalValue = originalUri.getQueryParameter("origin");
        if (originalValue == null)
            newUri.appendQueryParameter("origin", "native");
        if (url.contains("/users/sign_in") && originalValue == null) {
            newUri.appendQueryParameter("device_type", "0");
            newUri.appendQueryParameter("device_token", deviceToken);
        }
        return newUri.toString();
    }

    /**
     * Returns true when the URL was handled here, false to let the WebView load it as is.
     */
    final boolean handleUrl(String url) {

        if (url.startsWith("tel:")) {

            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            return true;

        } else if (url.startsWith("sms:")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            return true;
        } else if (url.contains("maps") && url.contains("google")) {

            // Any URL containing both maps and google, in any position, is treated as a map link
            // and handed to an outside app.
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            }
            return true;
        }
        // A rewritten URL already carries origin, so when it comes back here it compares equal and
        // is loaded normally, which stops the rewrite from repeating.
        String newUrl = buildUrl(url);
        if (!newUrl.equals(url)) {
            webView.loadUrl(newUrl);
            return true;
        } else {

            return false;
        }
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "reel_default_channel";
            CharSequence name = "reel_notification_channel";
            NotificationChannel defaultChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
            String soundFile = "android.resource://com.privorix.guardapp/" + R.raw.notification_sound;
            defaultChannel.setSound(Uri.parse(soundFile), audioAttributes);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Register the channel with the system
            notificationManager.createNotificationChannel(defaultChannel);
        }


    }

    private void setupWebView() {
        initNotificationReceiver();
        WebSettings webSettings = webView.getSettings();
        // From Lollipop on, third-party cookies need an explicit opt-in per WebView; earlier
        // versions only get general cookie acceptance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebClient(this));
    }

    final void setDeviceCookies() {
        String cookieDomain = getString(R.string.cookie_domain);
        // If deviceToken is unset, string concatenation writes the literal null as the value.
        String deviceTokenCookie = "device_token=" + deviceToken + "; path=/";
        CookieManager.getInstance().setCookie(cookieDomain, deviceTokenCookie);
        String deviceOsCookie = "device_os=android; path=/";
        CookieManager.getInstance().setCookie(cookieDomain, deviceOsCookie);
    }

    private void initNotificationReceiver() {
        if (notificationReceiver == null) {
            notificationReceiver = new NotificationReceiver(this);
        }

    }

    public void loadUrl(String url) {
        // Cookies are set before the load so the first request already carries them.
        setDeviceCookies();
        webView.loadUrl(buildUrl(url));
    }

    public void showErrorDialog(String message) {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        dialogFragment.setMessage(message);
        dialogFragment.show(getSupportFragmentManager(), ErrorDialogFragment.class.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tokenReceiver = new TokenRefreshReceiver(this);
        // Registered in onCreate and unregistered in onDestroy, so token refreshes reach the
        // activity even while it is paused.
        registerReceiver(tokenReceiver, new IntentFilter("NEW_FCM_TOKEN"), BROADCAST_PERMISSION, null);
        createNotificationChannel();
        setContentView(R.layout.webview_activity);
        webView = findViewById(R.id.webview_screen);
        progressBar = findViewById(R.id.progress_bar);
        setupWebView();
        // Starts the asynchronous token lookup; the first page load waits for its result.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new TokenResultListener(this));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; notifications arriving while paused are not
        // shown.
        unregisterReceiver(notificationReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(notificationReceiver, new IntentFilter("com.privorix.guardapp.intent.action.NOTIFICATION"), BROADCAST_PERMISSION, null);
    }
}
