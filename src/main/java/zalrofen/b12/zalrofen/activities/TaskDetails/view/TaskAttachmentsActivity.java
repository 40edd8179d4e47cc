/*
 * Displays one attachment in a WebView. The attachment arrives as a FileObject serialized to JSON
 * under the intent extra "file". Audio and video URLs load directly, and every other type goes
 * through the Google Docs embedded viewer. A sliding-up panel offers save and share actions; it
 * opens when the WebView starts a download or the toolbar share item is chosen, and both actions
 * end by stepping the WebView back and collapsing the panel. Saving passes a runtime storage
 * permission check and then uses the system DownloadManager, while the back key and home button
 * unwind WebView history before anything else.
 */
package zalrofen.b12.zalrofen.activities.TaskDetails.view;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.main.objects.local.FileObject;
import zalrofen.b12.zalrofen.main.utils.DeviceUtils;

import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Task Attachments Activity
 */
public class TaskAttachmentsActivity extends AppCompatActivity {

    /**
     * Request code that links requestPermissions in savePressed to the matching case in
     * onRequestPermissionsResult.
     */
    static final int MY_PERMISSIONS_REQUEST = 123;
    /**
     * Null until onCreate finds and parses the "file" extra; the save and share actions read the
     * URL and file name from it.
     */
    private FileObject fileObject;
    private WebView webView;
    private ProgressBar progressBar;
    private SlidingUpPanelLayout slideUpPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_task_attachments);

        // initViews must run before the load below, because it assigns webView and installs its
        // clients.
        setToolbar();
        initViews();

        //get intent
        if (getIntent().hasExtra("file")) {
            String fileJson = getIntent().getStringExtra("file");
            fileObject = new Gson().fromJson(fileJson, FileObject.class);

            //get the file url
            String fileUrl = fileObject.getFileUrl();
            if (fileUrl != null) {
                String type = fileObject.getType();
                // The type decides the loader: audio and video URLs go straight to the WebView,
                // and every other file URL is appended as the url query parameter of the embedded
                // Google Docs viewer.
                if (type.equals("audio") || type.equals("video"))
                    webView.loadUrl(fileUrl);
                else
                    webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + fileUrl);
            }
        }
    }

    /**
     * Init app layout views
     */
    private void initViews() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        slideUpPanel = findViewById(R.id.sliding_layout);

        WebSettings webSettings = webView.getSettings();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The super call keeps WebViewClient's default response to certificate errors,
                // which cancels the load.
                super.onReceivedSslError(view, handler, error);
            }
        });
        webView.setOnKeyListener((view, keyCode, event) -> {
            // Only key-down events are handled, so a single back press, which also sends a key-up,
            // acts once.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            WebView webView = (WebView) view;
            // Back first unwinds WebView history, then collapses an expanded panel. In every other
            // case, returning false lets the activity handle the key the default way, which closes
            // it.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                //close the slide view
                else if (slideUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    closeSlideView(null);
                    return true;
                }
            }
            return false;
        });
        webSettings.setJavaScriptEnabled(true);
        // A download started inside the page is not fetched here; the listener only opens the
        // action panel. Its save action then downloads fileObject's URL, not the URL passed to
        // this listener.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            //show the slide panel
            slideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is shown on every progress update and hidden once progress reaches 100,
                // so each new page load brings it back.
                progressBar.setVisibility(View.VISIBLE);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Event launched when the save button is pressed
     *
     * @param view: current view
     */
    public void savePressed(View view) {
        //check permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The save continues in onRequestPermissionsResult once the user answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST);
        } else {
            saveFile();
        }
    }

    /**
     * Callback permissions
     *
     * @param requestCode:  request code
     * @param permissions: array permissions
     * @param grantResults: granted results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only a grant of the one requested permission starts the save; a denial, or a
                    // cancelled request with empty results, does nothing.
                    saveFile();
                }
            }
        }
    }

    /**
     * Called to save the file
     */
    private void saveFile() {
        String fileUrl = fileObject.getFileUrl();
        String fileName = fileObject.getFileName();
        if (fileUrl != null) {
            //create request for android download manager
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file goes to the public Downloads directory under the attachment's file name,
            // and the notification stays after completion so the user can open it from there.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager != null) {
                downloadManager.enqueue(request);
            }
            Toast.makeText(getApplicationContext(), getString(R.string.downloading_file), Toast.LENGTH_LONG).show();

            //go back in the web history
            if (webView != null && webView.canGoBack())
                webView.goBack();
        }
        // Runs whether or not there was a URL, so the panel collapses after every save attempt.
        closeSlideView(null);
    }

    /**
     * Called when the share button is pressed
     *
     * @param view: current view
     */
    public void sharePressed(View view) {
        String fileUrl = fileObject.getFileUrl();
        if (fileUrl != null) {
            // ACTION_VIEW with the file URL lets the system choose an app to open the link.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(fileUrl));
            startActivity(i);

            //go back in the web history
            if (webView != null && webView.canGoBack())
                webView.goBack();

        }
        closeSlideView(null);
    }

    /**
     * Sets the toolbar options
     */
    private void setToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        // pauseTimers pauses layout, parsing and JavaScript timers for every WebView in the
        // process, not just this one; onResume reverses it with resumeTimers.
        webView.pauseTimers();
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        // Once destroyed, the field is set to null so the webView != null checks in saveFile,
        // sharePressed and onOptionsItemSelected treat the view as gone.
        webView = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.attachments_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection

        int actionId = item.getItemId();

        switch (actionId) {
            // Home follows history like the back key: it steps back within the WebView when it can
            // and finishes the activity only from the first page.
            case android.R.id.home: {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
            }
            case R.id.share:
                //show the share panel
                shareAttachment();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Manage the share button when clicked
     */
    private void shareAttachment() {
        if (fileObject != null) {
            String url = fileObject.getFileUrl();
            if (url != null) {
                // The panel opens only when there is a URL to act on.
                slideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        }
    }

    /**
     * Close the sliding view
     *
     * @param view: current view
     */
    public void closeSlideView(View view) {
        // Collapses only from EXPANDED, so a call while the panel is collapsed or hidden changes
        // nothing; the View argument is not read, which is why internal callers pass null.
        if (slideUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

}
