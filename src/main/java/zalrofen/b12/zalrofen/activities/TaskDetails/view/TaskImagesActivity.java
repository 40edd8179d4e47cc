/*
 * Shows a task's images as a horizontal pager, one image per page, opening at the index passed in
 * the intent, and lets the user save or share the image on screen. The share menu item stores the
 * URL of the first visible page in imageUrl and expands the sliding panel. savePressed and
 * sharePressed act on that stored URL and then collapse the panel, so they depend on shareImage
 * having run first; until then imageUrl is null and they only collapse. Saving hands the URL to
 * DownloadManager once write permission is granted; sharing loads the bitmap with Picasso, writes
 * it to a local JPEG and sends a FileProvider URI through a chooser.
 */
package zalrofen.b12.zalrofen.activities.TaskDetails.view;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.main.utils.DeviceUtils;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TaskImagesActivity extends AppCompatActivity implements ImagesAdapter.ImagesAdapterOnClickHandler {

    private RecyclerView imageRecyclerView;
    private ImagesAdapter imagesAdapter;
    private SlidingUpPanelLayout slideUpPanel;
    /**
     * URL picked by the last share-menu press; it stays set after the panel closes, so later save
     * or share presses reuse it.
     */
    private String imageUrl;
    /**
     * Replaced on every share press, so only the most recent load's target is kept.
     */
    private Target shareTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.activity_task_images);
        setToolbar();
        initViews();
        // Falls back to the first image when the extra is absent.
        int selectedImageIndex = getIntent().getIntExtra("selected_image_index", 0);
        // Null when the extra is absent.
        List<String> imageUrls = getIntent().getStringArrayListExtra("image_urls");
        initImages(selectedImageIndex, imageUrls);
    }

    private void initViews() {
        imageRecyclerView = findViewById(R.id.imageRecyclerView);
        slideUpPanel = findViewById(R.id.sliding_layout);
        // A horizontal layout plus the PagerSnapHelper below makes each swipe settle on a single
        // image, which gives the pager behaviour.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imagesAdapter = new ImagesAdapter(this, this);
        imageRecyclerView.setAdapter(imagesAdapter);
        imageRecyclerView.setLayoutManager(horizontalLayoutManager);
        imageRecyclerView.setHasFixedSize(true);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(imageRecyclerView);
    }

    private void initImages(int index, List<String> imageUrls) {

        // URLs are added before scrolling so that the target position exists; for example, index 2
        // with five URLs opens on the third image.
        imagesAdapter.addImageUrls(imageUrls);
        imageRecyclerView.scrollToPosition(index);
    }

    /**
     * Picks the image to act on from the first visible position, which after snapping is the one
     * on screen. It may be the previous image if the user is mid-swipe.
     */
    private void shareImage() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) imageRecyclerView.getLayoutManager());
        int pos = layoutManager.findFirstVisibleItemPosition();
        // findFirstVisibleItemPosition returns -1 when nothing is laid out; the panel then stays
        // closed and imageUrl keeps its old value.
        if (pos >= 0) {
            this.imageUrl = imagesAdapter.getItemAt(pos);
            slideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }

    }

    /**
     * Without the permission, the request is made with code 123 and saving resumes in
     * onRequestPermissionsResult, not here.
     */
    public void savePressed(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);

        } else {
            saveImage();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested, so only the first result is checked; a denial or an
        // empty result (a cancelled dialog) saves nothing.
        if (requestCode == 123 && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            saveImage();
        }
    }

    /**
     * Queues a system download into the public Downloads folder, with a name guessed from the URL;
     * for example, a URL ending in /photos/cat.jpg is saved as cat.jpg.
     */
    private void saveImage() {


        if (imageUrl != null) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(imageUrl, null, null));
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // If the service is unavailable, nothing is queued, but the toast below is still
            // shown.
            if (manager != null) {
                manager.enqueue(request);
            }
            Toast.makeText(getApplicationContext(), getString(R.string.downloading_photo), Toast.LENGTH_LONG).show();
        }

        // The panel collapses whether or not a download was queued.
        closeSlideView(null);
    }

    public void sharePressed(View view) {

        if (imageUrl != null) {
            // Loading is asynchronous, so the chooser opens after the panel has already been
            // closed below. The activity keeps the target, which Picasso holds only weakly.
            Picasso.get().load(imageUrl).into(shareTarget = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap, imageUrl));
                    share.setType("image/jpeg");
                    startActivity(Intent.createChooser(share, getResources().getText(R.string.share_photo)));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }

        closeSlideView(null);
    }

    /**
     * Collapses only from EXPANDED, so other panel states are left unchanged. The View argument is
     * unused, which lets internal callers pass null.
     */
    public void closeSlideView(View view) {
        if (slideUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Writes the bitmap to the app's external Pictures directory under the URL's last path
     * segment. For example, …/img/42.png becomes 42.png, with JPEG contents despite the extension,
     * and a later share with the same name overwrites it. Returns a content URI other apps can
     * read.
     */
    public Uri getLocalBitmapUri(Bitmap bmp, String imageUrl) {

        Uri bmpUri = null;
        String imageName = Uri.parse(imageUrl).getLastPathSegment();
        try {
            File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), imageName);
            FileOutputStream out = new FileOutputStream(file);
            // JPEG, the type that the share declares, at full quality.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // The authority must match the FileProvider declared for the app, or getUriForFile
            // throws.
            bmpUri = FileProvider.getUriForFile(this, "zalrofen.b12.zalrofen.provider",
                    file);

        } catch (IOException e) {
            // On a write failure the method returns null, and the share intent then carries no
            // stream.
            e.printStackTrace();
        }
        return bmpUri;
    }

    private void setToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onClick(int position, String imageUrl) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.images_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The share item starts the share/save panel; home finishes the activity, since setToolbar
        // shows the up arrow.
        switch (id) {

            case R.id.share:
                shareImage();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
