/*
 * Shows a screen with one start-over button that opens the login screen and closes this activity
 * and every activity beneath it in the same task. The font scale is adjusted before the layout is
 * inflated.
 */
package zalrofen.b12.zalrofen.activities.PendingActivation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.activities.Login.view.LoginActivity;
import zalrofen.b12.zalrofen.main.utils.DeviceUtils;

public class PendingActivationActivity extends AppCompatActivity {

    Button startOverButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_pending_activation);

        startOverButton = findViewById(R.id.startOverButton);

        startOverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOverButtonPressed();
            }
        });
    }

    private void startOverButtonPressed() {
        startActivity(new Intent(this, LoginActivity.class));
        // finishAffinity closes this activity and those below it in the task, so pressing back
        // from login cannot return here.
        finishAffinity();
    }

}
