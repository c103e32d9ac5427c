/*
 * Runs the Launch test through JUnit from a plain main method, prints each failure's stack trace
 * and exits with status 0 when all passed or 1 otherwise. Launch starts the game through GameHost,
 * advances three frames, then prints the whole decor view tree, whether a dialog is showing and
 * how many notifications have been posted, giving a text picture of the app just after it starts.
 */
package com.quanevo.bfg.placeholder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start: runs the app under Robolectric (the host) as Android would, draws a few
 * frames, and prints the screen. The engine stand-in prints each call it receives.
 */
public class Start {

    public static void main(String[] args) {
        // The nested class carries the RobolectricTestRunner, so the Android environment exists
        // only while Launch runs, not in main itself.
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() {
            GameActivity activity = GameHost.start();
            // The frames run before anything is printed, so the dump shows the screen after them
            // rather than right at start.
            for (int i = 0; i < 3; i++) GameHost.frame();
            System.out.println("=== screen: " + activity.getClass().getName() + " ===");
            print(activity.getWindow().getDecorView(), activity.getResources(), "");
            // getLatestDialog can return a dialog that was already dismissed, hence the isShowing
            // check; null means no dialog was made.
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("=== dialog: " + (dialog != null && dialog.isShowing() ? dialog : "none") + " ===");
            NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            System.out.println("=== notifications: " + shadowOf(notifications).getAllNotifications().size() + " ===");
        }

        /**
         * Prints one line per view, depth first, with each child indented two spaces more than its
         * parent; for example a FrameLayout holding a TextView prints "FrameLayout visible" and
         * then "  TextView visible" followed by the quoted text.
         */
        private static void print(View view, Resources res, String indent) {
            String id = "";
            if (view.getId() != View.NO_ID) {
                try {
                    // An id with no resource entry, such as one made at runtime, throws here and
                    // falls back to the raw number.
                    id = " id/" + res.getResourceEntryName(view.getId());
                } catch (Resources.NotFoundException e) {
                    id = " id=" + view.getId();
                }
            }
            // Any visibility other than VISIBLE or GONE is printed as invisible.
            String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + id + " " + visibility + text);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), res, indent + "  ");
            }
        }
    }
}
