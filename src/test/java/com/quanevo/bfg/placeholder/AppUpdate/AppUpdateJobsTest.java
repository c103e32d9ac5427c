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

/** Job 10: in-app update through the app-update library, and the update-cancel screens. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobsTest {
    private static final int IMMEDIATE = 1867;

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The game's manager, with the library's FakeAppUpdateManager (built by the manager itself) behind it. */
    private static FakeAppUpdateManager fakeStore(GameActivity activity) throws Exception {
        InAppUpdateManager manager = (InAppUpdateManager) field(activity.getUpdateManager(), "appUpdateManager");
        FakeAppUpdateManager fake = manager.createFakeUpdateManager(activity);
        Field f = InAppUpdateManager.class.getDeclaredField("appUpdateManager");
        f.setAccessible(true);
        f.set(manager, fake);
        return fake;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void withoutPlayStoreNoUpdateIsOffered() {
        GameHost.start();
        GameHost.frame();
        assertFalse(JProxy.isUpdateAvaliable());
        assertEquals("", JProxy.getAvaliableVersionCode());
        assertTrue(GameHost.engineLines().stream().noneMatch(l -> l.startsWith("message\t12000")));
    }

    @Test
    public void cancelledFlowRereadsInfoThenUpdateRunsToRestartPrompt() throws Exception {
        GameActivity activity = GameHost.start();
        FakeAppUpdateManager fake = fakeStore(activity);
        InAppUpdateManager manager = (InAppUpdateManager) field(activity.getUpdateManager(), "appUpdateManager");
        Object before = field(manager, "appUpdateInfoTask");

        // A result code other than the two handled changes nothing.
        shadowOf(activity).callOnActivityResult(IMMEDIATE, Activity.RESULT_OK, null);
        assertSame(before, field(manager, "appUpdateInfoTask"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Cancelled: the info is read again (now from the fake store, version 160 available).
        shadowOf(activity).callOnActivityResult(IMMEDIATE, Activity.RESULT_CANCELED, null);
        assertNotSame(before, field(manager, "appUpdateInfoTask"));
        manager.checkUpdateAvaliable();
        shadowOf(Looper.getMainLooper()).idle();
        GameHost.clearEngine();
        GameHost.frame();
        assertTrue(GameHost.engineLines().contains("message\t12000\t160\t"));
        assertTrue(JProxy.isUpdateAvaliable());
        assertEquals("160", JProxy.getAvaliableVersionCode());

        JProxy.startUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fake.isImmediateFlowVisible() || fake.isConfirmationDialogVisible());

        fake.userAcceptsUpdate();
        fake.downloadStarts();
        fake.downloadCompletes();
        shadowOf(activity).callOnActivityResult(IMMEDIATE, Activity.RESULT_CANCELED, null);
        GameHost.controller().pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.findViewById(android.R.id.content).getRootView();
        assertTrue(shows(root, activity.getString(R.string.update_complete_message)));
    }

    @Test
    public void failedUpdateShowsTheFailureDialog() {
        GameActivity activity = GameHost.start();
        shadowOf(activity).callOnActivityResult(IMMEDIATE, 1 /* RESULT_IN_APP_UPDATE_FAILED */, null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.update_failed_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void cancelScreensRestartTheUpdateOrExit() throws Exception {
        GameActivity activity = GameHost.start();
        FakeAppUpdateManager fake = fakeStore(activity);
        shadowOf(activity).callOnActivityResult(IMMEDIATE, Activity.RESULT_CANCELED, null);

        InAppUpdateActivity screen = Robolectric.buildActivity(InAppUpdateActivity.class).setup().get();
        screen.findViewById(R.id.button_again).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fake.isImmediateFlowVisible() || fake.isConfirmationDialogVisible());
        assertTrue(screen.isFinishing());

        com.quanevo.bfg.placeholder.InAppUpdate.InAppUpdateActivity old = Robolectric
                .buildActivity(com.quanevo.bfg.placeholder.InAppUpdate.InAppUpdateActivity.class).setup().get();
        SecurityManager previous = System.getSecurityManager();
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
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
    }
}
