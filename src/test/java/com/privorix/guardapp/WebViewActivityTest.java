/*
 * Robolectric tests that drive WebViewActivity and ReelFirebaseMessagingService together. Each
 * test gets a freshly set-up activity and service from the @Before method. Helpers read the
 * WebView shadow's last explicitly loaded URL and its WebViewClient, and feed a notification
 * message through the service. The tests check the startup load with device cookies and the
 * notification channel sound, link routing, the loading state, push dialogs and token refresh.
 */
package com.privorix.guardapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Base page URL; every loaded-URL assertion compares against it plus a path and query suffix.
     */
    private static final String URL = "http://localhost:3000/";
    /**
     * Intent action that another package listens for, to check where push text is broadcast.
     */
    private static final String NOTIFICATION = "com.privorix.guardapp.intent.action.NOTIFICATION";
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private ReelFirebaseMessagingService service;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so the first page load has
        // already happened before any test runs.
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
        service = Robolectric.setupService(ReelFirebaseMessagingService.class);
    }

    /**
     * Returns only URLs passed to loadUrl; navigation the WebView handles itself after
     * shouldOverrideUrlLoading returns false is not recorded here.
     */
    private String loaded() {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private WebViewClient client() {
        return shadowOf(activity.webView).getWebViewClient();
    }

    /**
     * The "gcm.n.e" flag makes the bundle carry a notification whose body is the given text.
     */
    private void push(String body) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.body", body);
        service.onMessageReceived(new RemoteMessage(bundle));
        // Drains the main looper so work the service posts, such as showing the dialog, runs
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLoadsPageWithTokenCookiesAndSoundChannel() {
        assertEquals(URL + "?origin=native", loaded());
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        String cookies = CookieManager.getInstance().getCookie("localhost");
        assertTrue(cookies, cookies.contains("device_token=" + token));
        assertTrue(cookies, cookies.contains("device_os=android"));
        Uri sound = activity.getSystemService(NotificationManager.class)
                .getNotificationChannel("reel_default_channel").getSound();
        assertEquals("android.resource://com.privorix.guardapp/" + R.raw.notification_sound, sound.toString());

        // Loading a blank page first means the next assertion can pass only if the failed-token
        // listener reloads the page itself.
        activity.webView.loadUrl("about:blank");
        // A token task that fails still gives the plain ?origin=native load, with no device_token
        // in the URL.
        new TokenResultListener(activity).onComplete(Tasks.forException(new Exception("no token")));
        assertEquals(URL + "?origin=native", loaded());
    }

    @Test
    public void linksOpenAppsOrReloadWithOrigin() {
        // Makes startActivity fail when no app resolves the intent, as on a device, so the first
        // call per link tests the no-handler path.
        shadowOf(activity.getApplication()).checkActivities(true);
        String[][] links = {{"tel:123", Intent.ACTION_DIAL}, {"sms:123", Intent.ACTION_SENDTO},
                {"https://maps.google.com/?q=here", Intent.ACTION_VIEW}};
        for (String[] link : links) {
            // With no handler the link is still consumed, returning true, and no activity is
            // started.
            assertTrue(client().shouldOverrideUrlLoading(activity.webView, link[0]));
            assertNull(shadowOf(activity).getNextStartedActivity());
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "app";
            app.activityInfo.name = "App";
            // Registers a handler for the exact action and URI, so the second call starts that
            // action.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(link[1], Uri.parse(link[0])), app);
            assertTrue(client().shouldOverrideUrlLoading(activity.webView, link[0]));
            assertEquals(link[1], shadowOf(activity).getNextStartedActivity().getAction());
        }

        // Same-host links are taken over and reloaded with origin=native added, for example "news"
        // becomes "news?origin=native".
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, URL + "news"));
        assertEquals(URL + "news?origin=native", loaded());
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, URL + "users/sign_in"));
        // The sign-in path also gets device_type=0 and the activity's current token.
        assertEquals(URL + "users/sign_in?origin=native&device_type=0&device_token=" + activity.deviceToken, loaded());
        // A URL that already has an origin parameter is left to the WebView, so the last explicit
        // load stays the sign-in URL.
        assertFalse(client().shouldOverrideUrlLoading(activity.webView, URL + "news?origin=web"));
        assertEquals(URL + "users/sign_in?origin=native&device_type=0&device_token=" + activity.deviceToken, loaded());
    }

    @Test
    public void pageLoadShowsProgressAndBlocksClicks() {
        client().onPageStarted(activity.webView, URL, null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertFalse(activity.webView.isClickable());
        client().onPageFinished(activity.webView, URL);
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
        assertTrue(activity.webView.isClickable());
    }

    @Test
    public void pushMessageShowsDialogThatOnlyOkCloses() throws Exception {
        // Installs a second package whose receiver records any NOTIFICATION broadcast it gets; an
        // empty list after the push shows the text did not reach that package.
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "other";
        shadowOf(activity.getPackageManager()).installPackage(otherApp);
        Context other = activity.createPackageContext("other", 0);
        final List<Intent> leaked = new ArrayList<>();
        other.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                leaked.add(intent);
            }
        }, new IntentFilter(NOTIFICATION));
        push("Door opened");
        assertTrue(leaked.isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Door opened", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Back does not dismiss the dialog; only the positive button closes it.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // Neither a message with no notification nor a broadcast from the other package may open a
        // new dialog, so the latest dialog is still the earlier one.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        other.sendBroadcast(new Intent(NOTIFICATION).putExtra("NOTIFICATION_MESSAGE", "Not a push"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // Once paused, the activity shows no dialog for a new push.
        controller.pause();
        push("Window opened");
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tokenRefreshSetsCookiesAgain() {
        CookieManager.getInstance().removeAllCookies(null);
        assertNull(CookieManager.getInstance().getCookie("localhost"));
        // The assertion compares against activity.deviceToken rather than "new", so it checks the
        // cookie matches whatever token the activity holds after the refresh.
        service.onNewToken("new");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CookieManager.getInstance().getCookie("localhost").contains("device_token=" + activity.deviceToken));
    }
}
