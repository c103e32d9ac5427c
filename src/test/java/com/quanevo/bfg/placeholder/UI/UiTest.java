/*
 * Robolectric tests for the rate screen, outward links, clipboard, sharing and saving images. Each
 * test starts the game through GameHost, drives it through JProxy or the activity, and checks the
 * intents the activity started, preference values, log lines or content resolver inserts. Started
 * intents come one at a time from the activity shadow's queue, so tests drain what the start left
 * before acting, and each next call consumes one intent, which makes the order of the assertions
 * significant.
 */
package com.quanevo.bfg.placeholder.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.quanevo.analytics.AppAnalytics.Events.RatingEvent;
import com.quanevo.analytics.AppAnalytics.Events.RatingFirstTimeEvent;
import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameHost;
import com.quanevo.bfg.placeholder.JProxy;
import com.quanevo.bfg.placeholder.UI.application.selector.ApplicationSelectorReceiver;
import com.quanevo.bfg.placeholder.UI.application.selector.ShareDialog;
import com.quanevo.bfg.placeholder.utils.ImageGallery;
import com.quanevo.mf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Rate screen, pages and links, clipboard, share dialog, gallery. */
@RunWith(RobolectricTestRunner.class)
public class UiTest {

    /**
     * Pops the oldest started intent, or null once the queue is empty; two calls in a row read two
     * different intents.
     */
    private static Intent next(GameActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void drain(GameActivity activity) {
        // Empties the queue so later next calls only see intents started by the test itself.
        while (next(activity) != null) { }
    }

    /** Analytics event names sent so far: logged when analytics is up, buffered before. */
    private static List<String> events() {
        List<String> names = new ArrayList<>();
        // A log message such as "x -> rating" yields "rating", the text after the first arrow and
        // its space; with no arrow indexOf gives -1 and the name starts at the message's third
        // character.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidAnalyticsWrapper_events"))
            names.add(item.msg.substring(item.msg.indexOf("-> ") + 3));
        // A key such as "a_b_c" yields "b_c", the text after the first underscore; a key without
        // one is kept whole, since indexOf gives -1 and substring starts at 0.
        for (String key : App.getApp().getSharedPreferences("Analytics", Context.MODE_PRIVATE).getAll().keySet())
            names.add(key.substring(key.indexOf('_') + 1));
        return names;
    }

    @Test
    public void rateScreenCountsRatesAndNeverAsksAgain() {
        GameActivity activity = GameHost.start();
        drain(activity);
        assertFalse(JProxy.isAppRated());
        JProxy.rateDialog();
        Intent open = next(activity);
        // The rate screen is its own activity; this one intent is reused below to build each new
        // instance of it.
        assertEquals(RateAppDialog.class.getName(), open.getComponent().getClassName());

        RateAppDialog first = Robolectric.buildActivity(RateAppDialog.class, open).setup().get();
        assertEquals(1, GameActivity.m_SharedPreferences.getInt(GameActivity.m_RateCount, 0));
        first.findViewById(R.id.rate_dialog_btn_ok).performClick();
        assertTrue(first.isFinishing());
        // OK both finishes the dialog and starts a view intent for the in-app store link from
        // resources.
        assertEquals(activity.getString(R.string.rate_game_inapp_url_google), next(activity).getDataString());
        assertTrue(events().toString(), events().contains(RatingFirstTimeEvent.EVENT_NAME));

        // Close sends the player nowhere.
        RateAppDialog closed = Robolectric.buildActivity(RateAppDialog.class, open).setup().get();
        closed.findViewById(R.id.rate_dialog_btn_cancel).performClick();
        assertTrue(closed.isFinishing());
        assertNull(next(activity));

        RateAppDialog second = Robolectric.buildActivity(RateAppDialog.class, open).setup().get();
        // Three dialogs have been built by now (first, closed, second) and the count reads 3, so
        // building the dialog counts a showing whichever button the one before got.
        assertEquals(3, GameActivity.m_SharedPreferences.getInt(GameActivity.m_RateCount, 0));
        second.findViewById(R.id.rate_dialog_btn_dont_ask).performClick();
        assertTrue(events().contains(RatingEvent.EVENT_NAME));
        // After don't-ask the app counts as rated, so a later rateDialog starts nothing.
        assertTrue(JProxy.isAppRated());
        JProxy.rateDialog();
        assertNull(next(activity));

        // Even with the app marked rated, rateGame still starts the store link.
        JProxy.rateGame();
        assertEquals(activity.getString(R.string.rate_game_inapp_url_google), next(activity).getDataString());

        // No store app, only a browser: rating opens the store's web page.
        String web = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering a browser makes only the web URL resolvable.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checkActivities on, startActivity fails for any intent nothing resolves, so the
        // store link fails and rateGame falls back to the web page, as the next assertion shows.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        JProxy.rateGame();
        assertEquals(web, next(activity).getDataString());
    }

    @Test
    public void pagesAndLinksStartTheirIntents() {
        GameActivity activity = GameHost.start();
        drain(activity);
        JProxy.showPage("https://example.org/page");
        Intent page = next(activity);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.org/page", page.getDataString());
        // Only checks that FLAG_ACTIVITY_NO_HISTORY is among the flags, not that it is the only
        // one.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);

        activity.showMoreGames("");
        assertEquals(activity.getString(R.string.more_games_url_google), next(activity).getDataString());
        JProxy.showDominiAppPage("");
        assertEquals(activity.getString(R.string.more_games_app_url_google), next(activity).getDataString());
        // acceptAdsOffer returns the URL it opened for offer 3; for 7 it returns an empty string
        // and starts nothing.
        String offer = JProxy.acceptAdsOffer(3);
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID_2", offer);
        assertEquals(offer, next(activity).getDataString());
        assertEquals("", JProxy.acceptAdsOffer(7));
        assertNull(next(activity));
        JProxy.rateGameOverWeb();
        assertEquals("empty", next(activity).getDataString());
        JProxy.openInMarket("com.example.game");
        assertEquals("market://details?id=com.example.game", next(activity).getDataString());
        JProxy.openSubscriptionPage();
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.quanevo.mf", next(activity).getDataString());

        JProxy.sendMail("support@example.org");
        Intent chooser = next(activity);
        // sendMail wraps the mail intent in a chooser; the actual mail intent is the chooser's
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void clipboardCopiesTextAndReportsTheTokenOutcome() throws Exception {
        GameActivity activity = GameHost.start();
        JProxy.copyStringToClipboard("level 7");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("level 7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // No network here: Firebase cannot issue a token, and the game says so.
        JProxy.copyABTestTokenToClipboard();
        // The token request finishes off the main thread, so the loop sleeps and idles the main
        // looper up to 200 times 50 ms, about 10 seconds, until some toast appears.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Unable to get Installation auth token", ShadowToast.getTextOfLatestToast());
        // The failed token leaves the clipboard holding the earlier text.
        assertEquals("level 7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareDialogOffersTheTextAndItsReceiverTakesTheChoice() throws Exception {
        GameActivity activity = GameHost.start();
        drain(activity);
        ShareDialog.showShareDialogInternal(activity, "Play with me");
        Intent chooser = next(activity);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));

        // The chooser's callback: a broadcast to ApplicationSelectorReceiver, which takes the
        // chosen target and logs an error when the broadcast carries nothing.
        PendingIntent callback = PendingIntent.getBroadcast(activity, 0,
                new Intent(activity, ApplicationSelectorReceiver.class), PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE only looks up a PendingIntent for this receiver that the share code
        // already created, returning null if there is none; the fill-in intent adds the chosen
        // component, as the system chooser would, and no error is logged.
        callback.send(activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.example.chat", "Share")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("ApplicationSelectorReceiver").isEmpty());
        // Sent with no fill-in, the broadcast carries no chosen component.
        callback.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("ApplicationSelectorReceiver").get(0).msg.startsWith("Error: collection is null"));
    }

    @Test
    public void galleryAsksForStorageThenSavesTheImage() {
        // Notifications allowed already, so the start leaves no permission request open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        GameActivity activity = GameHost.start();
        File dir = new File(activity.getCacheDir(), "shots");
        File image = new File(dir, "shot.jpg");
        byte[] data = {1, 2, 3, 4};

        // Without storage permission the save only asks for it and writes nothing yet.
        ImageGallery.setImageToGallery(image.getPath(), data, data.length);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertFalse(image.exists());

        // mkdirs returning true also proves the first call created nothing on disk; the directory
        // must exist before the save resumes.
        assertTrue(dir.mkdirs());
        shadowOf(App.getApp()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Passing the grant back through onRequestPermissionsResult resumes the pending save: all
        // four bytes land in the file and the path is recorded as the _data value of the first
        // content resolver insert.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(4, image.length());
        assertEquals(image.getPath(), shadowOf(App.getApp().getContentResolver())
                .getInsertStatements().get(0).getContentValues().getAsString("_data"));
    }
}
