/*
 * Exercises the game activity and its helpers under Robolectric through GameHost: start launches
 * the app, frame draws one renderer frame and idles the main looper, and engineLines returns what
 * the engine received since clearEngine. Tests push input, messages and JProxy calls, then draw a
 * frame, since queued messages and input are handed to the engine during a frame, and compare the
 * resulting tab-separated lines. Other tests cover the device facts JProxy reports, shared
 * storage, text input, the load-error dialog, the asset download screen and the permission flow,
 * where requests wait for one another.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevo.bfg.placeholder.PlayAssetDelivery.PlayAssetDeliveryUI;
import com.quanevo.mf.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /** Asserts that the engine lines hold the expected lines in this order (others may lie between). */
    private static void assertEngineGot(String... expected) {
        // Matches expected as an ordered subsequence, taking each expected line at its first
        // occurrence after the previous match. For received lines init, x, frame and expected
        // init, frame, at reaches 2 and the check passes; a repeated expected line needs as many
        // occurrences.
        List<String> lines = GameHost.engineLines();
        int at = 0;
        for (String line : lines) {
            if (at < expected.length && line.equals(expected[at])) at++;
        }
        // On failure the message lists every received line.
        assertEquals("engine got " + lines, expected.length, at);
    }

    /**
     * Keeps only message lines, in arrival order; init, frame, key, touch and other lines are
     * dropped.
     */
    private static List<String> engineMessages() {
        List<String> messages = new ArrayList<>();
        for (String line : GameHost.engineLines()) {
            if (line.startsWith("message\t")) messages.add(line);
        }
        return messages;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a KeyEvent from action and code alone and routes it through the activity's
     * dispatchKeyEvent, as the system would.
     */
    private static void key(GameActivity activity, int action, int code) {
        activity.dispatchKeyEvent(new KeyEvent(action, code));
    }

    // The start.
    @Test
    public void startShowsGameViewAndSendsStoredUnlockState() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(GameActivity.class.getName(), Context.MODE_PRIVATE);
        // Unlock state 2 is stored under the package name plus .unlock, in the preferences file
        // named after GameActivity, before the start reads it.
        prefs.edit().putInt(app.getPackageName() + ".unlock", 2).commit();

        GameActivity activity = GameHost.start();
        GameHost.frame();

        View view = activity.findViewById(R.id.glSurfaceView);
        assertTrue(view instanceof GameView && view.isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // After one start, both counters read 1.
        assertEquals(1, prefs.getInt(GameActivity.m_StartCountID, 0));
        assertEquals(1, prefs.getInt(GameActivity.m_StartFailed, 0));
        assertTrue(JProxy.isUnlocked());
        // The stored value reaches the engine as message 1000 carrying 2, after init and before
        // the first frame.
        assertEngineGot("init", "message\t1000\t2\t", "frame");
        // The start asks for exactly one permission, POST_NOTIFICATIONS.
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // The cutout mode joins the window's own attributes, which keep the theme's flags.
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.layoutInDisplayCutoutMode);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
    }

    // The engine channel.
    @Test
    public void engineChannelCarriesKeysBackPauseAndShellCalls() {
        GameActivity activity = GameHost.start();
        GameHost.frame();
        GameHost.clearEngine();

        // Back down and up arrive as keyDown and keyUp with code 4, KEYCODE_BACK's value; messages
        // 1001 and 700 with empty strings follow, all before the frame.
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        JProxy.gameShellExitFromSelectedGame();
        GameHost.frame();
        assertEngineGot("keyDown\t4", "keyUp\t4", "message\t1001\t\t", "message\t700\t\t", "frame");

        GameHost.clearEngine();
        JProxy.gameShellStartSelectedGame();
        // A tab inside the crash text is escaped to backslash-t, so it cannot be read as a field
        // separator of the line.
        JProxy.sendCrashInfo("stack\tline");
        GameHost.frame();
        // Starting the selected game makes the engine init again before the next frame.
        assertEngineGot("gameShellStartSelectedGame", "sendCrashInfo\tstack\\tline", "init", "frame");

        GameHost.clearEngine();
        // Pausing the activity through its controller queues message 10000, which is delivered on
        // the next frame.
        GameHost.controller().pause();
        GameHost.frame();
        assertEngineGot("message\t10000\t\t", "frame");
    }

    // The device and app facts the engine asks for.
    @Test
    public void deviceAndAppFactsComeFromTheDevice() throws Exception {
        GameActivity activity = GameHost.start();
        String pkg = activity.getPackageName();
        PackageInfo info = activity.getPackageManager().getPackageInfo(pkg, 0);

        // Version name and code are joined by a semicolon; for example, name 1.0 and code 5 give
        // 1.0;5.
        assertEquals(info.versionName + ";" + info.versionCode, JProxy.getVersionCode());
        assertEquals(Locale.getDefault().getLanguage(), JProxy.getSystemLanguage());
        assertEquals(pkg, JProxy.getAppPkg());
        assertTrue(JProxy.getMemoryInfo().contains("\"total_memory\": "));
        assertTrue(JProxy.getSystemInfo().contains("\"api_level\": \"" + Build.VERSION.SDK_INT + "\""));
        assertFalse(JProxy.getDocumentsPath().isEmpty());
        assertFalse(JProxy.getExternalResourcesPath().isEmpty());
        assertFalse(JProxy.getGooglePlayServicesAvailable().isEmpty());
        // Device time is in seconds; a slack of two seconds covers the gap between the two reads.
        assertEquals(System.currentTimeMillis() / 1000, JProxy.getTimeFromDevice(), 2);
        // Compared exactly, because Robolectric's SystemClock does not advance between the two
        // reads unless the test moves it.
        assertEquals(SystemClock.elapsedRealtime(), JProxy.GetDeviceUptime());
        long internetTime = JProxy.getTimeFromInternet();
        // Either 0 or a value within 600 seconds of the device time is accepted.
        assertTrue(internetTime == 0 || Math.abs(internetTime - JProxy.getTimeFromDevice()) < 600);

        File file = new File(activity.getFilesDir(), "save.dat");
        assertTrue(file.createNewFile());
        assertTrue(JProxy.checkIfFileExist(file.getPath()));
        // A directory path does not count as an existing file.
        assertFalse(JProxy.checkIfFileExist(activity.getFilesDir().getPath()));

        assertEquals("APK", JProxy.getObbProviderTypeString());
    }

    // Shared storage; a key never set reads as "".
    @Test
    public void sharedStorageKeepsValuesAndReadsMissingKeyAsEmpty() {
        GameHost.start();
        assertFalse(JProxy.hasKeySharedStorage("level"));
        assertEquals("", JProxy.getValueSharedStorage("level"));

        JProxy.setValueSharedStorage("level", "12");
        assertTrue(JProxy.hasKeySharedStorage("level"));
        assertEquals("12", JProxy.getValueSharedStorage("level"));
    }

    /**
     * Checks only direct children of the layout, returning the first EditText or null when there
     * is none.
     */
    private static EditText textField(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof EditText) return (EditText) layout.getChildAt(i);
        }
        return null;
    }

    // Text input.
    @Test
    public void textInputSendsTypedTextAndHides() {
        GameActivity activity = GameHost.start();
        // The field is created by work posted to the main looper, so idle runs it first; the field
        // comes up holding the given text and focused.
        JProxy.showTextInput("Bob");
        idle();
        EditText field = textField(activity.getLayout());
        assertEquals("Bob", field.getText().toString());
        assertTrue(field.hasFocus());

        GameHost.clearEngine();
        // An edit to the field is sent to the engine on the next frame as textInput with the full
        // new text.
        field.setText("Bobby");
        GameHost.frame();
        assertEngineGot("textInput\tBobby");

        JProxy.hideTextInput();
        idle();
        // Hiding removes the field from the layout and gives focus back to the game view.
        assertNull(textField(activity.getLayout()));
        assertTrue(activity.mView.hasFocus());
    }

    // The load-error dialog and the exit.
    @Test
    public void loadErrorDialogShowsAndExitGameEndsTheProcess() {
        GameActivity activity = GameHost.start();
        JProxy.showLoadErrorMessageBox();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.load_error_text), shadowOf(dialog).getMessage().toString());
        // The dialog cannot be dismissed with back or an outside touch.
        assertFalse(shadowOf(dialog).isCancelable());

        // ExitGame stores firstrun as false in activity_pref and kills its own process;
        // ShadowProcess records the kill, so the JVM keeps running.
        JProxy.ExitGame();
        assertFalse(activity.getSharedPreferences("activity_pref", Context.MODE_PRIVATE).getBoolean("firstrun", true));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // The asset download screen.
    @Test
    public void assetDownloadScreenShowsProgressAndMessageAndCloses() throws Exception {
        GameHost.start();
        PlayAssetDeliveryUI screen = Robolectric.buildActivity(PlayAssetDeliveryUI.class).setup().get();
        // Progress 45 shows as 45% and sets the bar's drawable level to 4500, that is 45 on the
        // drawable's 0 to 10000 level scale.
        PlayAssetDeliveryUI.SetProgress(45);
        PlayAssetDeliveryUI.SetMessage("Fetching");
        assertEquals("45%", ((TextView) screen.findViewById(R.id.etPercent)).getText().toString());
        assertEquals(4500, ((ImageView) screen.findViewById(R.id.line)).getDrawable().getLevel());

        // Real time is allowed to pass before idling, so any work the screen schedules by the
        // clock is due when the looper runs.
        Thread.sleep(700);
        idle();
        assertEquals("Fetching", ((TextView) screen.findViewById(R.id.statusMessage)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.dots)).getText().toString().startsWith("."));
        assertFalse(screen.isFinishing());

        // After Hide, the screen is finishing once 600 ms have passed and the looper has run.
        PlayAssetDeliveryUI.Hide();
        Thread.sleep(600);
        idle();
        assertTrue(screen.isFinishing());
    }

    // Every message pushed, from any thread, reaches the engine once, in push order, after the
    // (re)initialisation; missing strings are empty.
    @Test
    public void messagesFromAnyThreadReachEngineOnceInOrderAfterInit() throws Exception {
        GameActivity activity = GameHost.start();
        GameHost.frame();
        GameHost.clearEngine();
        // Clears the renderer's init flag, so the next frame sends init again before any queued
        // message.
        activity.mView.m_GameViewRender.resetNativeInit();
        GameNativeMsgProcessor processor = activity.m_GameNativeMsgProcessor;
        // One message here, 50 from the other thread and one after the join make the 52 counted
        // below.
        processor.pushMessage(1, "a");
        Thread thread = new Thread(() -> {
            // Each of these carries a newline in its second string, which arrives escaped as
            // backslash-n; unescaped, it would split one message into two log lines.
            for (int i = 0; i < 50; i++) processor.pushMessage(2, String.valueOf(i), "x\ny");
        });
        thread.start();
        // Joining before the last push fixes the order, so all 50 messages come between message 1
        // and message 3.
        thread.join();
        processor.pushMessage(3);
        GameHost.frame();

        List<String> messages = engineMessages();
        assertEquals(52, messages.size());
        assertEquals("message\t1\ta\t", messages.get(0));
        for (int i = 0; i < 50; i++) assertEquals("message\t2\t" + i + "\tx\\ny", messages.get(i + 1));
        // A message pushed with no strings still has both string fields, left empty.
        assertEquals("message\t3\t\t", messages.get(51));
        assertEngineGot("init", "message\t1\ta\t");

        GameHost.clearEngine();
        // The previous frame drained the queue, so this frame delivers nothing but the frame line
        // itself.
        GameHost.frame();
        assertEquals(Arrays.asList("frame"), GameHost.engineLines());
    }

    // Locked input is dropped; keys and touches flow again once unlocked.
    @Test
    public void lockedInputNeverReachesEngine() {
        GameActivity activity = GameHost.start();
        GameHost.frame();
        GameHost.clearEngine();
        GameInputProcessor input = activity.mView.m_GameInputProcessor;

        // While input is locked, the key down and touch down below are dropped, not queued for
        // later.
        input.lockForceInput();
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        activity.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0));
        GameHost.frame();
        input.unlockForceInput();
        // Only the events sent after unlocking arrive: key up with code 29, KEYCODE_A's value, and
        // a touch with action 1, ACTION_UP's value, at 10, 20.
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        activity.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 20, 0));
        GameHost.frame();

        // The exact list shows nothing from the locked phase got through; the first frame line
        // comes from the locked frame.
        assertEquals(Arrays.asList("frame", "keyUp\t29", "touch\t1\t0\t10\t20", "frame"), GameHost.engineLines());
    }

    /** Records each answer; the denial answers return the configured value. */
    private static class Answers implements PermissionCallback {
        /**
         * Each callback appends one entry, in call order.
         */
        final List<String> got = new ArrayList<>();
        /**
         * Both denial callbacks return this value; the test sets it to true later on.
         */
        boolean again;

        @Override
        public void onPermissionsGranted() {
            got.add("granted");
        }

        @Override
        public boolean onPermissionPreviouslyDenied(String permission) {
            got.add("denied " + permission);
            return again;
        }

        @Override
        public boolean onPermissionDisabled(String permission) {
            got.add("disabled " + permission);
            return again;
        }
    }

    /**
     * Request code of the latest permission request the shadow recorded.
     */
    private static int lastRequest(GameActivity activity) {
        return shadowOf(activity).getLastRequestedPermission().requestCode;
    }

    /** The user's answer to the open request, delivered the way Android delivers it. */
    private static void answer(GameActivity activity, String permission, int result) {
        // Result extras under the platform's own keys, holding one permission and one result.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Dispatched as an activity result addressed to the requestPermissions sender, the route
        // by which Android hands permission answers to onRequestPermissionsResult; idle then runs
        // any callbacks posted in reply.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                lastRequest(activity), Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void permissionAnswersGrantedDeniedAndDisabledOneRequestAtATime() {
        GameActivity activity = GameHost.start();
        String camera = Manifest.permission.CAMERA;
        int denied = PackageManager.PERMISSION_DENIED;
        Answers answers = new Answers();

        // The start's notification request is still open: the camera request waits for its answer.
        activity.mPermissions.getPermission(camera, answers);
        idle();
        // Denying the notification request frees the queue, and only then does the waiting camera
        // request go out.
        answer(activity, Manifest.permission.POST_NOTIFICATIONS, denied);
        assertEquals(camera, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Kept so this request can be replayed after it has been answered.
        int first = lastRequest(activity);
        // With the rationale flag set, a denial is reported as previously denied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
        answer(activity, camera, denied);
        activity.onRequestPermissionsResult(first, new String[]{camera}, new int[]{denied}); // answered: ignored

        answers.again = true; // previously denied, and asked again
        activity.mPermissions.getPermission(camera, answers);
        idle();
        answer(activity, camera, denied);
        // The request code has moved past first plus one, since both the new request and the
        // re-ask after this denial have gone out.
        assertTrue(lastRequest(activity) > first + 1);
        // Without the rationale flag the denial counts as disabled, and because the callback
        // returned true the app's settings page opens.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera, false);
        answer(activity, camera, denied); // disabled: the settings page opens
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        activity.mPermissions.getPermission(camera, answers);
        idle();
        // A granted answer calls onPermissionsGranted.
        answer(activity, camera, PackageManager.PERMISSION_GRANTED);

        shadowOf(activity.getApplication()).grantPermissions(camera);
        // The request code before the call, used to show that no new request goes out.
        int before = lastRequest(activity);
        activity.mPermissions.getPermission(camera, answers); // already held: answered without asking
        idle();
        assertEquals(before, lastRequest(activity));

        // Two previously-denied answers, one disabled, then two grants; the replayed answer added
        // nothing.
        assertEquals(Arrays.asList("denied " + camera, "denied " + camera, "disabled " + camera,
                "granted", "granted"), answers.got);
    }
}
