/*
 * Shows a two-button screen: one button quits the whole app, the other restarts the update through
 * the game activity's update manager and closes this screen. The layout is inflated with the game
 * activity as context, not this activity.
 */
package com.quanevo.bfg.placeholder.AppUpdate;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.mf.R;

public class InAppUpdateActivity extends AppCompatActivity {
    private View theLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        theLayout = View.inflate(GameActivity.getGameActivity(), R.layout.in_app_update_cancel, null);
        setContentView(theLayout);

        Button okButton = findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // finishAffinity closes the game activity and the activities below it in its task,
                // then System.exit ends the process.
                GameActivity.getGameActivity().finishAffinity();
                System.exit(0);
            }
        });

        Button againButton = findViewById(R.id.button_again);
        againButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The update is started again before this screen finishes, so the user goes back
                // into the update flow instead of this prompt.
                GameActivity.getGameActivity().getUpdateManager().startUpdate();
                InAppUpdateActivity.this.finish();
            }
        });
    }
}
