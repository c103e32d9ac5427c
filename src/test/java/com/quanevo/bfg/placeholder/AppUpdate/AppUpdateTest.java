/*
 * Drives the game's in-app update handling under Robolectric. Each test starts the app through
 * GameHost, feeds activity results carrying the IMMEDIATE request code, and checks the update
 * manager's state, the engine lines and the dialogs or screens that follow. fakeStore reaches
 * through two fields, both named appUpdateManager, to put the library's FakeAppUpdateManager
 * behind the game's InAppUpdateManager, so later info reads, flows and install states come from
 * the fake. A cancelled result has to come after that swap, because it is what makes the manager
 * read its update info again.
 */
package com.quanevo.bfg.placeholder.AppUpdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameHost;
import com.quanevo.bfg.placeholder.JProxy;
import com.quanevo.mf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** In-app update through the app-update library, and the update-cancel screens. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * Request code given to every callOnActivityResult here; the manager's handling of
     * RESULT_CANCELED and of the failure result is reached through it.
     */
    private static final int IMMEDIATE = 1867;

    /**
     * Reads a private field declared on the owner's own runtime class; a field inherited from a
     * superclass is not found, and getDeclaredField then throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The game's manager, with the library's FakeAppUpdateManager (built by the manager itself) behind it. */
    private static FakeAppUpdateManager fakeStore(GameActivity activity) throws Exception {
        // The object from getUpdateManager holds the InAppUpdateManager in its appUpdateManager
        // field, and that manager holds its store client in a field of the same name, which is
        // replaced below.
        InAppUpdateManager manager = (InAppUpdateManager) field(activity.getUpdateManager(), "appUpdateManager");
        FakeAppUpdateManager fake = manager.createFakeUpdateManager(activity);
        Field f = InAppUpdateManager.class.getDeclaredField("appUpdateManager");
        f.setAccessible(true);
        f.set(manager, fake);
        return fake;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given one, ignoring case, or
     * null if none matches; for a view that is not a ViewGroup the instanceof check fails on the
     * first pass, so the loop never runs.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void withoutPlayStoreNoUpdateIsOffered() {
        GameHost.start();
        GameHost.frame();
        // Without the fake swapped in, one frame after start reports no update, an empty version
        // code and no engine line beginning with the 12000 message.
        assertFalse(JProxy.isUpdateAvaliable());
        assertEquals("", JProxy.getAvaliableVersionCode());
        assertTrue(GameHost.engineLines().stream().noneMatch(l -> l.startsWith("message\t12000")));
    }

    @Test
    public void cancelledFlowRereadsInfoAndUpdateStarts() throws Exception {
        GameActivity activity = GameHost.start();
        FakeAppUpdateManager fake = fakeStore(activity);
        InAppUpdateManager manager = (InAppUpdateManager) field(activity.getUpdateManager(), "appUpdateManager");
        Object before = field(manager, "appUpdateInfoTask");

        // A result code other than the two handled changes nothing.
        shadowOf(activity).callOnActivityResult(IMMEDIATE, Activity.RESULT_OK, null);
        // The same task object means the info was not requested again.
        assertSame(before, field(manager, "appUpdateInfoTask"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Cancelled: the info is read again (now from the fake store, version 160 available).
        shadowOf(activity).callOnActivityResult(IMMEDIATE, Activity.RESULT_CANCELED, null);
        assertNotSame(before, field(manager, "appUpdateInfoTask"));
        manager.checkUpdateAvaliable();
        // Idling the main looper runs the work the check posted, before the next frame reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // Only lines from the following frame are read; the queued message reaches the engine on
        // that frame as message 12000 carrying 160, with an empty second string.
        GameHost.clearEngine();
        GameHost.frame();
        assertTrue(GameHost.engineLines().contains("message\t12000\t160\t"));
        assertTrue(JProxy.isUpdateAvaliable());
        assertEquals("160", JProxy.getAvaliableVersionCode());

        // startUpdate does its work on the main looper; once that runs, the fake reports the
        // immediate flow as shown.
        JProxy.startUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fake.isImmediateFlowVisible());
    }

    @Test
    public void downloadedFlexibleUpdateShowsTheRestartSnackbar() throws Exception {
        GameActivity activity = GameHost.start();
        FakeAppUpdateManager fake = fakeStore(activity);
        // Only the flexible type is offered, so starting the update ends in the fake's
        // confirmation dialog rather than the immediate flow.
        fake.setUpdateAvailable(160, AppUpdateType.FLEXIBLE);
        InAppUpdateManager manager = (InAppUpdateManager) field(activity.getUpdateManager(), "appUpdateManager");
        @SuppressWarnings("unchecked")
        Function1<InstallState, Unit> listener = (Function1<InstallState, Unit>) field(manager, "listener");
        fake.registerListener(listener::invoke);
        // The cancel result makes the manager read the info again, now from the fake configured
        // above.
        shadowOf(activity).callOnActivityResult(IMMEDIATE, Activity.RESULT_CANCELED, null);

        JProxy.startUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fake.isConfirmationDialogVisible());
        // Steps the fake through acceptance, download start and completion; each step reports an
        // install state to the registered listener.
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        fake.downloadCompletes();
        shadowOf(Looper.getMainLooper()).idle();
        // Searching from the window's root view also covers views outside android.R.id.content.
        View root = activity.findViewById(android.R.id.content).getRootView();
        assertNotNull(find(root, activity.getString(R.string.update_complete_message)));
        // Clicking OK must complete the update; the fake shows its install splash once
        // completeUpdate has been called.
        find(root, activity.getString(R.string.ok)).performClick();
        assertTrue(fake.isInstallSplashScreenVisible());
    }

    @Test
    public void failedUpdateShowsTheFailureDialog() {
        GameActivity activity = GameHost.start();
        // The library's failure result code takes the path that shows the update-failed dialog.
        shadowOf(activity).callOnActivityResult(IMMEDIATE, ActivityResult.RESULT_IN_APP_UPDATE_FAILED, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.update_failed_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    @SuppressWarnings("removal")
    public void cancelScreensRestartTheUpdateOrExit() throws Exception {
        GameActivity activity = GameHost.start();
        FakeAppUpdateManager fake = fakeStore(activity);
        // The screens built below act through the game's manager, so the fake must already be
        // behind it.
        shadowOf(activity).callOnActivityResult(IMMEDIATE, Activity.RESULT_CANCELED, null);

        // setup() takes the screen through create, start and resume, so its buttons exist.
        InAppUpdateActivity screen = Robolectric.buildActivity(InAppUpdateActivity.class).setup().get();
        screen.findViewById(R.id.button_again).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fake.isImmediateFlowVisible());
        // The retry button both relaunches the immediate flow on the fake and finishes its own
        // screen.
        assertTrue(screen.isFinishing());

        // The InAppUpdateActivity of the InAppUpdate package; its OK button must end the process
        // with status 0.
        com.quanevo.bfg.placeholder.InAppUpdate.InAppUpdateActivity old = Robolectric
                .buildActivity(com.quanevo.bfg.placeholder.InAppUpdate.InAppUpdateActivity.class).setup().get();
        SecurityManager previous = System.getSecurityManager();
        // System.exit would end the test JVM; this manager turns the exit into a SecurityException
        // carrying the status, and lets every other permission check pass so the test keeps
        // running.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            old.findViewById(R.id.button_ok).performClick();
            fail("OK must exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally, so later tests in the same JVM are not affected.
            System.setSecurityManager(previous);
        }
        // The game activity is finishing by now as well.
        assertTrue(activity.isFinishing());
    }
}
