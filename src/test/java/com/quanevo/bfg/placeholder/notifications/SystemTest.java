/*
 * Robolectric tests for network state, local notifications through AlarmManager, the background
 * download worker, the power saving warning, and Google and Facebook sign-in. Tests drive the game
 * through JProxy, set system answers through shadows, and read what reached the engine with
 * sentToEngine, which runs a frame, returns the recorded lines and clears them so each check sees
 * only its own step. Broadcasts and other main-looper work run only when the looper is idled, so
 * most steps call idle before their effects are checked.
 */
package com.quanevo.bfg.placeholder.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.PowerManager;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameHost;
import com.quanevo.bfg.placeholder.JProxy;
import com.quanevo.mf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** Network, local notifications, background download, power saving, sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The frame lets work that runs on a frame reach the engine before the lines are read;
     * clearing keeps them out of the next check.
     */
    private static List<String> sentToEngine() {
        GameHost.frame();
        List<String> lines = GameHost.engineLines();
        GameHost.clearEngine();
        return lines;
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(App.getApp().getSystemService(NotificationManager.class));
    }

    @Test
    public void networkReceiverTellsTheEngineTheConnectionType() {
        GameActivity activity = GameHost.start();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        Network network = cm.getActiveNetwork();
        assertTrue(JProxy.hasConnection());
        JProxy.startNetworkReceiver();
        GameHost.clearEngine();
        // -1 means no capabilities at all: caps stays null and the engine hears 0, while WiFi
        // gives 1 and cellular 2.
        int[] transports = {NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR, -1};
        for (int transport : transports) {
            NetworkCapabilities caps = null;
            if (transport >= 0) {
                caps = ShadowNetworkCapabilities.newInstance();
                shadowOf(caps).addTransportType(transport);
            }
            shadowOf(cm).setNetworkCapabilities(network, caps);
            // Each change is broadcast and idled, so the receiver reports it before the next one
            // is set.
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
        }
        assertEquals(List.of("onInternetConnectionStatusChanged\t1", "onInternetConnectionStatusChanged\t2",
                "onInternetConnectionStatusChanged\t0"), GameHost.engineLines().stream()
                .filter(l -> l.startsWith("onInternet")).collect(Collectors.toList()));
        JProxy.stopNetworkReceiver();

        // With no networks and no active network info, hasConnection reports false.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(JProxy.hasConnection());
    }

    @Test
    public void localNotificationsAreScheduledPostedTappedAndCancelled() throws Exception {
        GameActivity activity = GameHost.start();
        // The time is in seconds, an hour ahead; the alarm holds milliseconds, so it is expected
        // at at * 1000.
        long at = System.currentTimeMillis() / 1000 + 3600;
        JProxy.scheduleNotification(at, 600, "Daily bonus", "Come back", "bonus");
        // Scheduled again under the same id: the later call's text is the one posted.
        JProxy.scheduleNotification(at, 600, "", "Old text", "plain");
        // Three calls under two ids leave two alarms.
        JProxy.scheduleNotification(at, 600, "", "No title", "plain");
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(at * 1000, alarms.getScheduledAlarms().get(0).getTriggerAtMs());

        // Removing "bonus" leaves the "plain" alarm, whose intent carries its id as
        // NOTIFICATION_ID.
        JProxy.unscheduleNotification("bonus");
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals("plain", shadowOf(left.get(0).operation).getSavedIntent().getStringExtra("NOTIFICATION_ID"));

        // The alarm goes off: its broadcast posts the notification, without a title.
        left.get(0).operation.send(activity, 0, null, null, null);
        // Idling lets the broadcast run and post the notification.
        idle();
        Notification posted = notifications().getAllNotifications().get(0);
        // An empty title is posted as no title at all, not as an empty string.
        assertNull(posted.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("No title", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A tap brings the game back with the id; the engine hears 9000.
        GameHost.clearEngine();
        // The saved content intent goes to the running game as a new intent, as a tap would
        // deliver it.
        GameHost.controller().newIntent(shadowOf(posted.contentIntent).getSavedIntent());
        assertTrue(sentToEngine().contains("message\t9000\tplain\t"));

        JProxy.cancelAllNotifications();
        assertEquals(0, notifications().size());
    }

    @Test
    public void backgroundDownloadTicksWhileAwayAndStopsOnReturn() throws Exception {
        GameActivity activity = GameHost.start();
        shadowOf(App.getApp()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The process lifecycle is process-wide: Robolectric's tests share one process and its
        // counters, so the test calls App's process callbacks as ProcessLifecycleOwner does.
        LifecycleOwner process = ProcessLifecycleOwner.get();
        App.getApp().onStop(process);
        // Moving to the background turns the background download on.
        assertTrue(JProxy.isBackgroundServiceDownload());
        GameHost.clearEngine();
        // The worker polls the flag once a second, on a thread WorkManager may hand out late.
        for (int i = 0; i < 200 && !GameHost.engineLines().contains("backgroundUpdateDownloading"); i++) {
            // Each pass sleeps 100 ms and idles, for up to 200 passes, at least 20 seconds.
            Thread.sleep(100);
            idle();
        }
        assertTrue(GameHost.engineLines().contains("backgroundUpdateDownloading"));

        JProxy.createAndShowPushDownloadGame("Mystery Files");
        // The finished download notification uses id 101, with the completed title and the given
        // name as text.
        Notification done = notifications().getNotification(101);
        assertEquals(activity.getString(R.string.downloading_completed), done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Mystery Files", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Back in the foreground the flag clears and the engine gets 40000 with empty fields.
        App.getApp().onStart(process);
        assertFalse(JProxy.isBackgroundServiceDownload());
        assertTrue(sentToEngine().contains("message\t40000\t\t"));
    }

    @Test
    public void powerSavingWarningIsPosted() {
        GameActivity activity = GameHost.start();
        shadowOf(App.getApp()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        JProxy.checkForPowerSaving();
        // With power saving off nothing is posted; the warning appears only once the shadow
        // reports power save mode.
        assertNull(notifications().getNotification(JProxy.warning_notification_id));
        shadowOf(activity.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        JProxy.checkForPowerSaving();
        Notification warning = notifications().getNotification(JProxy.warning_notification_id);
        assertEquals(activity.getString(R.string.warning_power_saving_when_downloading),
                warning.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Starts sign-in of the given type and returns the intent started for its result; 3 is used in
     * the Google test and 2 in the Facebook test.
     */
    private static Intent loginStarted(GameActivity activity, int type) {
        JProxy.loginRegisterViaSocial(type);
        idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void googleLoginCancelSuccessAndLogout() {
        GameActivity activity = GameHost.start();
        GameHost.clearEngine();
        Intent signIn = loginStarted(activity, 3);
        // A cancelled status reports 9300 for type 3 with an empty text.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        assertTrue(sentToEngine().contains("message\t9300\t3\t"));

        signIn = loginStarted(activity, 3);
        // OK without data still fails: 9300 with a failure text carrying code 8.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
        assertTrue(sentToEngine().contains("message\t9300\t3\tsignInResult:failed code=8"));

        signIn = loginStarted(activity, 3);
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("player@example.org", "com.google"));
        // The account extra gives 9200, and the account's email becomes the user email.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertTrue(sentToEngine().contains("message\t9200\t3\t"));
        assertEquals("player@example.org", JProxy.authGetUserEmail());

        // Logout reports 9400 with empty fields once idled.
        JProxy.logoutRegisterViaSocial(3);
        idle();
        assertTrue(sentToEngine().contains("message\t9400\t\t"));
    }

    @Test
    public void facebookLoginFailureSuccessAndLogout() {
        GameActivity activity = GameHost.start();
        GameHost.clearEngine();
        Intent login = loginStarted(activity, 2);
        // OK without a result fails as 9300 for type 2; only the prefix is checked.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(sentToEngine().stream().anyMatch(l -> l.startsWith("message\t9300\t2\t")));

        login = loginStarted(activity, 2);
        String appId = activity.getString(R.string.facebook_app_id);
        // A request and token built by hand form the token result the Facebook login returns under
        // its result extra; success sends 9200 with the token string.
        LoginClient.Request request = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK,
                Collections.singleton("email"), DefaultAudience.FRIENDS, "rerequest", appId, "auth-1");
        AccessToken token = new AccessToken("fb-token-1", appId, "user-1", Collections.singleton("email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null, null);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.createTokenResult(request, token));
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, result);
        assertTrue(sentToEngine().contains("message\t9200\t2\tfb-token-1"));
        // The Facebook login sets no email, so it reads empty.
        assertEquals("", JProxy.authGetUserEmail());

        JProxy.logoutRegisterViaSocial(2);
        idle();
        assertTrue(sentToEngine().contains("message\t9400\t\t"));
    }
}
