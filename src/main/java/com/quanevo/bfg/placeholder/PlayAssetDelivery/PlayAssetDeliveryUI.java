/*
 * Full-screen download progress activity whose views live in static fields, so
 * PlayAssetDeliveryService can drive it through static calls: SetProgress moves the clip bar and
 * percent text, SetMessage changes the status line and Hide marks it to close. A timer animates
 * the dots, shows the message and finishes once Hide was called. The static setters touch views
 * set in onCreate, so they need the activity created first.
 */
package com.quanevo.bfg.placeholder.PlayAssetDelivery;

import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.mf.R;

import java.util.Timer;
import java.util.TimerTask;

public class PlayAssetDeliveryUI extends AppCompatActivity {

    private final static String TAG = "PlayAssetDeliveryUI";

    private static int progress;
    private static TextView etPercentView;
    private static TextView MessageView;
    private static TextView DotsView;
    private static ClipDrawable mImageDrawable;
    private static final String MESSAGE = "Downloading assets";
    private static final int MAX_LEVEL = 10000;
    private static final int LEVEL_DIFF = 100;
    private static boolean activity_final;

    private static View theLayout;
    private static StringBuilder dots;
    private static String message;

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        theLayout =  View.inflate(GameActivity.getGameActivity(), R.layout.play_assets_delivery, null);
        // Hide the status and navigation bars
        theLayout.setSystemUiVisibility
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(theLayout);

        // Resets the shared state so a new instance starts at 0% with the default message even
        // after an earlier run.
        message = MESSAGE;
        progress = 0;
        dots = new StringBuilder("   ");

        activity_final = false;

        etPercentView = findViewById(R.id.etPercent);
        MessageView = findViewById(R.id.statusMessage);
        DotsView = findViewById(R.id.dots);

        ImageView imageView = findViewById(R.id.line);
        mImageDrawable = (ClipDrawable) imageView.getDrawable();
        mImageDrawable.setLevel(0);

        timer = new Timer();
        // First tick after 100 ms, then every DOTS_TIMER_DELAY ms; the work is posted to the UI
        // thread because TimerTask runs on the timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateMessage();
                        if (activity_final)
                            finish();
                    }
                });
            }
        }, 100, DOTS_TIMER_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so no update or finish call reaches a destroyed activity.
        timer.cancel();
        super.onDestroy();
    }

    public static void SetMessage(String message) {
        PlayAssetDeliveryUI.message = message;
    }

    public static void SetProgress(int p) {
        progress = p;
        // ClipDrawable levels run from 0 to 10000, so e.g. 45% becomes level 4500 and 100% fills
        // the bar.
        mImageDrawable.setLevel(progress*LEVEL_DIFF);
        UpdateProgress();
    }

    public static void Hide() {
        activity_final = true;
    }
    /**
     * Cycles the dots from "   " to ".  ", ".. " and "...", then back to three spaces, one step
     * per tick.
     */
    private void UpdateMessage() {
        int index = dots.indexOf(" ");
        if (index != -1) {
            dots.setCharAt(index, '.');
        } else {
            dots = dots.replace ( 0, dots.length( ), "   " );
        }
        DotsView.setText(dots.toString());
        MessageView.setText(message);
    }

    private static void UpdateProgress() {
        etPercentView.setText( progress+"%");
    }

    private final static int DOTS_TIMER_DELAY = 500;
}
