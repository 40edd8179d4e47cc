/*
 * Backs a list widget of browsers for AppAuth requests. The constructor seeds the list with a null
 * entry for the system default and starts a loader; its background task asks BrowserSelector for
 * browsers and the package manager for labels and icons. When loading finishes, the callbacks
 * rebuild the list as the default entry plus the results and notify the widget. The loader caches
 * its last delivered list so a restart shows it at once, and reset or cancel clears that cache.
 */
package zalrofen.b12.zalrofen.activities.Login.appauth;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zalrofen.b12.zalrofen.R;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.browser.BrowserDescriptor;
import net.openid.appauth.browser.BrowserSelector;

/**
 * Provides a list of browsers which can be used for AppAuth requests. The list contains the system
 * default, followed by a list of browsers which can be specifically selected to be used,
 * along with a variation of the browser which specifically opts to use a Custom Tab if it
 * is supported by the browser.
 */
public final class BrowserSelectionAdapter extends BaseAdapter {

    /**
     * Identifies this loader to the activity's LoaderManager, which reuses an existing loader with
     * the same id.
     */
    private static final int LOADER_ID = 101;

    private Context mContext;
    /**
     * Position 0 is always the null default entry; real browsers start at index 1.
     */
    private ArrayList<BrowserInfo> mBrowsers;

    public BrowserSelectionAdapter(@NonNull Activity context) {
        mContext = context;
        // Runs before the loader starts so getCount and getView have a list before any load
        // completes.
        initializeItemList();
        context.getLoaderManager().initLoader(LOADER_ID, null, new BrowserLoaderCallbacks());
    }

    @Override
    public int getCount() {
        return mBrowsers.size();
    }

    @Override
    public BrowserInfo getItem(int position) {
        return mBrowsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is passed in; otherwise inflates one without attaching
        // it, since the list view adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.browser_selector_layout, parent, false);
        }
        BrowserInfo item = mBrowsers.get(position);
        TextView label = convertView.findViewById(R.id.browser_label);
        ImageView icon = convertView.findViewById(R.id.browser_icon);
        // A null item is the default entry and gets the fixed AppAuth label and icon.
        if (item == null) {
            label.setText(R.string.browser_appauth_default_label);
            icon.setImageResource(R.drawable.appauth_96dp);
        } else {
            CharSequence labelText = item.mLabel;
            // A Custom Tab variant carries the same app label as its plain entry, so the label is
            // passed through the custom_tab_label format string to tell the two rows apart.
            if (item.mDescriptor.useCustomTab) {
                labelText = String.format(mContext.getString(R.string.custom_tab_label), labelText);
            }
            label.setText(labelText);
            icon.setImageDrawable(item.mIcon);

        }
        return convertView;
    }

    /**
     * Replaces the list rather than clearing it and re-adds the default entry; the callbacks
     * follow it with notifyDataSetChanged.
     */
    private void initializeItemList() {
        mBrowsers = new ArrayList<BrowserInfo>();
        mBrowsers.add(null); // default
    }

    /**
     * Row data for one browser; mIcon is null when the package lookup failed.
     */
    static final class BrowserInfo {

        final BrowserDescriptor mDescriptor;
        final CharSequence mLabel;
        final Drawable mIcon;

        BrowserInfo(BrowserDescriptor descriptor, CharSequence label, Drawable icon) {
            this.mDescriptor = descriptor;
            this.mLabel = label;
            this.mIcon = icon;
        }
    }

    /**
     * Loads browser rows off the main thread and keeps the last delivered list in mResult.
     */
    private static class BrowserLoader extends AsyncTaskLoader<List<BrowserInfo>> {

        private List<BrowserInfo> mResult;

        BrowserLoader(Context context) {
            super(context);
        }

        @Override
        public List<BrowserInfo> loadInBackground() {
            // Each descriptor becomes its own row, so a browser reported both with and without
            // Custom Tab use appears twice.
            List<BrowserDescriptor> browsers = BrowserSelector.getAllBrowsers(getContext());
            List<BrowserInfo> browserInfos = new ArrayList<>(browsers.size());

            PackageManager pm = getContext().getPackageManager();
            for (BrowserDescriptor browser : browsers) {
                try {
                    ApplicationInfo appInfo = pm
                            .getApplicationInfo(browser.packageName, 0);
                    CharSequence label = pm.getApplicationLabel(appInfo);
                    Drawable icon = pm.getApplicationIcon(browser.packageName);
                    browserInfos.add(new BrowserInfo(browser, label, icon));
                } catch (PackageManager.NameNotFoundException ex) {
                    ex.printStackTrace();
                    browserInfos.add(new BrowserInfo(browser, browser.packageName, null));
                }
            }
            return browserInfos;
        }

        @Override
        public void deliverResult(List<BrowserInfo> data) {
            if (isReset()) {
                // an async query came in while the loader is reset
                mResult = null;
                return;
            }

            // Cached so onStartLoading can show it again without waiting for a new query.
            mResult = data;
            super.deliverResult(mResult);
        }

        @Override
        protected void onStartLoading() {
            // Shows the cached list at once, but forceLoad still runs a fresh query so installed
            // or removed browsers are picked up; the later delivery replaces the earlier one.
            if (mResult != null) {
                deliverResult(mResult);
            }

            forceLoad();
        }

        @Override
        protected void onReset() {
            // Clearing the cache makes the next start wait for a fresh query.
            mResult = null;
        }

        @Override
        public void onCanceled(List<BrowserInfo> data) {
            // A canceled load's data is discarded and the cache cleared before the base class
            // handles it.
            mResult = null;
            super.onCanceled(data);
        }
    }

    private final class BrowserLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<BrowserInfo>> {

        @Override
        public Loader<List<BrowserInfo>> onCreateLoader(int i, Bundle bundle) {
            return new BrowserLoader(mContext);
        }

        @Override
        public void onLoadFinished(Loader<List<BrowserInfo>> listLoader, List<BrowserInfo> browserInfos) {
            // Rebuilding from the default entry keeps a second delivery, such as the fresh query
            // after a cached redelivery, from appending the browsers twice.
            initializeItemList();
            mBrowsers.addAll(browserInfos);
            notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<BrowserInfo>> loader) {
            // After a reset only the default entry remains, so the adapter stops referring to the
            // loader's old data.
            initializeItemList();
            notifyDataSetChanged();
        }
    }
}
