/*
 * Builds the About screen from the package's own records: the application label and the installed
 * version name, which fills the about_version string template. The up arrow in the action bar
 * closes the screen.
 */
package zalrofen.b12.zalrofen.activities.Home.Settings.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.main.utils.DeviceUtils;

/**
 * Shows the app's name and the version name it was installed with.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_about);
        setToolbar();

        TextView appNameText = findViewById(R.id.appNameText);
        TextView versionText = findViewById(R.id.versionText);
        appNameText.setText(getApplicationInfo().loadLabel(getPackageManager()));
        // Looking up this app's own package should succeed; if it throws, the version text keeps
        // whatever the layout gives it and the screen still opens.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both flags are set only when the theme supplies an action bar; without one this does
     * nothing.
     */
    private void setToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id of the up arrow, and it finishes this activity rather than
        // navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
