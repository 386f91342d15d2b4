package com.privorix.guardapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String URL = "http://localhost:3000/";
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private ReelFirebaseMessagingService service;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
        service = Robolectric.setupService(ReelFirebaseMessagingService.class);
    }

    private String loaded() {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private WebViewClient client() {
        return shadowOf(activity.webView).getWebViewClient();
    }

    private void push(String body) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.body", body);
        service.onMessageReceived(new RemoteMessage(bundle));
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

        activity.webView.loadUrl("about:blank");
        new TokenResultListener(activity).onComplete(Tasks.forException(new Exception("no token")));
        assertEquals("about:blank", loaded());
    }

    @Test
    public void linksOpenAppsOrReloadWithOrigin() {
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, "sms:123"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

        String map = "https://maps.google.com/?q=here";
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, map));
        assertNull(shadowOf(activity).getNextStartedActivity());
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps";
        maps.activityInfo.name = "Maps";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(map)), maps);
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, map));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        assertTrue(client().shouldOverrideUrlLoading(activity.webView, URL + "news"));
        assertEquals(URL + "news?origin=native", loaded());
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, URL + "users/sign_in"));
        assertEquals(URL + "users/sign_in?origin=native&device_type=0&device_token=" + activity.deviceToken, loaded());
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
    public void pushMessageShowsDialogThatOnlyOkCloses() {
        push("Door opened");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Door opened", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        controller.pause();
        push("Window opened");
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tokenRefreshSetsCookiesAgain() {
        CookieManager.getInstance().removeAllCookies(null);
        assertNull(CookieManager.getInstance().getCookie("localhost"));
        service.onNewToken("new");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CookieManager.getInstance().getCookie("localhost").contains("device_token=" + activity.deviceToken));
    }
}
