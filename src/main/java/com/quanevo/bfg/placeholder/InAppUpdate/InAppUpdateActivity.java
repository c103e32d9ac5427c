/*
 * Shows the in-app update cancel screen from the in_app_update_cancel layout; its OK button closes
 * every activity in GameActivity's task and then ends the process with System.exit(0).
 */
package com.quanevo.bfg.placeholder.InAppUpdate;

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

        // Inflated with GameActivity's context instead of this activity's.
        theLayout = View.inflate(GameActivity.getGameActivity(), R.layout.in_app_update_cancel, null);
        setContentView(theLayout);

        // findViewById searches this activity's content view, so button_ok must exist in the
        // inflated layout or buttonOk is null.
        Button buttonOk = findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GameActivity.getGameActivity().finishAffinity();
                System.exit(0);
            }
        });
    }

}
