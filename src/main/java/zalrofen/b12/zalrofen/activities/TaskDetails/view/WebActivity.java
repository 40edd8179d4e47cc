package zalrofen.b12.zalrofen.activities.TaskDetails.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.main.utils.DeviceUtils;

/**
 * Shows the page of a link followed from a task's description, passed in the "url" extra.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_web);
        setToolbar();

        WebView webView = findViewById(R.id.webView);
        // Links on the page open in this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private void setToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
