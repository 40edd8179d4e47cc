/*
 * RecyclerView adapter that shows image URLs as square Picasso-loaded thumbnails and reports taps
 * to its handler as position plus URL. addThumbnails replaces the whole contents and clear empties
 * them, each followed by a full notifyDataSetChanged. getItems returns a copy, so callers cannot
 * change the adapter's list. Each view holder computes its size from the activity's screen height
 * when it is created.
 */
package zalrofen.b12.zalrofen.activities.TaskDetails.view;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import zalrofen.b12.zalrofen.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.ThumbnailsAdapterViewHolder> {

    private List<String> thumbnails = new ArrayList<>();
    private final ThumbnailsAdapterOnClickHandler mClickHandler;
    private Activity activity;
    private int height;

    public ThumbnailsAdapter(ThumbnailsAdapterOnClickHandler clickHandler, Activity activity, int height) {
        this.mClickHandler = clickHandler;
        this.activity = activity;
        this.height = height;
    }

    @Override
    public ThumbnailsAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int layoutIdForListItem = R.layout.thumbnail_item;
        LayoutInflater inflater = LayoutInflater.from(context);
        boolean shouldAttachToParentImmediately = false;

        View view = inflater.inflate(layoutIdForListItem, parent, shouldAttachToParentImmediately);
        return new ThumbnailsAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbnailsAdapterViewHolder holder, int position) {
        // Null entries start no load.
        String url = thumbnails.get(position);
        if (url!=null) {
            Picasso.get().load(url).into(holder.thumbnailImageView);
        }
    }

    @Override
    public int getItemCount() {
        if (null == thumbnails) return 0;
        return thumbnails.size();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list have
     * no effect until the next call.
     */
    public void addThumbnails(List<String> thumbnails) {
        this.thumbnails.clear();
        this.thumbnails.addAll(thumbnails);
        notifyDataSetChanged();
    }

    public void clear() {
        this.thumbnails.clear();
        this.notifyDataSetChanged();
    }

    public class ThumbnailsAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView thumbnailImageView;

        public ThumbnailsAdapterViewHolder(View view) {
            super(view);
            thumbnailImageView = view.findViewById(R.id.image);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // square thumbnail sized to 35% of the screen height
            int itemHeight = (int)(displayMetrics.heightPixels*0.35);
            // For example, on a 1920-pixel-tall display, 1920 × 0.35 = 672, giving a 672 × 672
            // image.
            thumbnailImageView.setLayoutParams(new ConstraintLayout.LayoutParams(itemHeight, itemHeight));
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // -1 (NO_POSITION) while the row is being removed or awaits layout: the click is ignored.
            if (adapterPosition < 0) return;
            String imgUrl = thumbnails.get(adapterPosition);
            mClickHandler.onClick(adapterPosition, imgUrl);
        }
    }

    /**
     * A copy, so callers can pass or change it without touching the adapter's contents.
     */
    public ArrayList<String> getItems() {
        return new ArrayList<>(thumbnails);
    }


    /**
     * Receives the tapped row's adapter position and its URL, read from the list at tap time.
     */
    public interface ThumbnailsAdapterOnClickHandler {
        void onClick(int position,String imgUrl);
    }
}
