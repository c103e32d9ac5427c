/*
 * Rating prompt activity with three buttons: rate, close and don't ask again. Each opening
 * increments a stored "rate_count". Each button sends an analytics event whose class depends on
 * that count, so the first showing is reported as a first-time rating event. startRateDialog
 * launches this activity from the game activity.
 */
package com.quanevo.bfg.placeholder.UI;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevo.analytics.AppAnalytics.Events.RatingEvent;
import com.quanevo.analytics.AppAnalytics.Events.RatingFirstTimeEvent;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.mf.R;

public class RateAppDialog extends AppCompatActivity implements RateDialogInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final GameActivity activity = GameActivity.getGameActivity();

        this.setContentView(R.layout.rate_dialog);
        ((TextView) this.findViewById(R.id.rate_dialogText)).setText(R.string.rate_my_app_dialog_title_label);

        // The counter is saved before any button can be pressed. A missing key reads as 0, so the
        // first showing stores 1, and sendRateEvent later sees that value.
        int rateCount = GameActivity.m_SharedPreferences.getInt("rate_count", 0) + 1;
        SharedPreferences.Editor editor = GameActivity.m_SharedPreferences.edit();
        editor.putInt("rate_count", rateCount);
        editor.apply();

        Button rate = findViewById(R.id.rate_dialog_btn_ok);
        Button close = findViewById(R.id.rate_dialog_btn_cancel);
        Button dont_ask = findViewById(R.id.rate_dialog_btn_dont_ask);

        // Each handler sends its event first, then does its action and closes the dialog.
        rate.setOnClickListener(view -> {
            sendRateEvent(RatingEvent.EVENT_PARAM_RATE_YES);
            activity.rateApp();
            finish();
        });

        close.setOnClickListener(view -> {
            sendRateEvent(RatingEvent.EVENT_PARAM_RATE_NO);
            finish();
        });

        dont_ask.setOnClickListener(view -> {
            sendRateEvent(RatingEvent.EVENT_PARAM_RATE_NEVER);
            // Counts how many times the user chose never. It is saved with commit, which writes
            // synchronously before finish runs.
            int count = GameActivity.m_SharedPreferences.getInt("never_rate_dialog", 0) + 1;

            SharedPreferences.Editor editor1 = GameActivity.m_SharedPreferences.edit();
            editor1.putInt("never_rate_dialog", count);
            editor1.commit();
            finish();
        });
    }

    /**
     * Example: on the first showing rate_count is 1, so a RatingFirstTimeEvent is sent. On the
     * second showing it is 2, so a plain RatingEvent goes out.
     */
    private void sendRateEvent(String paramValue) {
        if (GameActivity.m_SharedPreferences.getInt("rate_count", 0) == 1) {
            new RatingFirstTimeEvent(GameActivity.getGameActivity(), paramValue).sendEvent();
        } else {
            new RatingEvent(GameActivity.getGameActivity(), paramValue).sendEvent();
        }
    }

    @Override
    public void startRateDialog() {
        // The game activity serves as both the intent's context and the launcher, so this method
        // does not rely on this instance's own context.
        Intent intent = new Intent(GameActivity.getGameActivity(), this.getClass());
        GameActivity.getGameActivity().startActivity(intent);
    }
}
