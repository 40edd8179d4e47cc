package zalrofen.b12.zalrofen.activities.TaskDetails.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zalrofen.b12.zalrofen.R;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * ImagesAdapter
 */
public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImagesAdapterViewHolder> {

    /**
     * Keeps image URLs in display order. Each row loads its URL into a zoomable PhotoView.
     */
    private Activity activity;
    private List<String> imageUrls = new ArrayList<>();
    private final ImagesAdapterOnClickHandler mClickHandler;

    /**
     * Adapter Constructor
     *
     * @param clickHandler: On click listener
     */
    public ImagesAdapter(ImagesAdapterOnClickHandler clickHandler, Activity act) {
        mClickHandler = clickHandler;
        activity = act;
    }

    @NonNull
    @Override
    public ImagesAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.image_item, parent, false);
        return new ImagesAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImagesAdapterViewHolder holder, int position) {
        // A null entry leaves the holder untouched, so a recycled view keeps whatever image it
        // showed before.
        String currentImageUrl = imageUrls.get(position);
        if (currentImageUrl != null) {
            // fit() waits for the target to be measured and scales to its size. centerInside keeps
            // the whole image visible without cropping.
            Picasso.get()
                    .load(currentImageUrl)
                    .fit()
                    .centerInside()
                    .into(holder.taskImage);
        }
    }

    @Override
    public int getItemCount() {
        if (imageUrls == null) return 0;
        return imageUrls.size();
    }

    /**
     * Adds the image urls to the list
     *
     * @param imageUrlsList: Imagesurl list
     */
    public void addImageUrls(List<String> imageUrlsList) {
        // Replaces the current contents rather than appending to them.
        imageUrls.clear();
        imageUrls.addAll(imageUrlsList);
        notifyDataSetChanged();
    }

    /**
     * Clears the images' url list
     */
    public void clear() {
        imageUrls.clear();
        notifyDataSetChanged();
    }

    /**
     * Getter function for a given position
     *
     * @param position: image url position in the list
     * @return image url for the given position
     */
    public String getItemAt(int position) {
        // There is no bounds check. A position outside 0 to size minus 1 throws
        // IndexOutOfBoundsException from the list.
        return imageUrls.get(position);
    }

    /**
     * Interface to handle model click
     */
    public interface ImagesAdapterOnClickHandler {
        void onClick(int position, String imageUrl);
    }

    /**
     * ViewHolder for handling different model items
     */
    public class ImagesAdapterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final private PhotoView taskImage;

        /**
         * ViewHolder constructor
         *
         * @param view: the View
         */
        public ImagesAdapterViewHolder(View view) {
            super(view);

            taskImage = view.findViewById(R.id.taskImage);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so the URL matches the row as it is now.
            int adapterPosition = getAdapterPosition();
            // -1 (NO_POSITION) while the row is being removed or awaits layout: the click is ignored.
            if (adapterPosition < 0) return;
            String imageUrl = imageUrls.get(adapterPosition);
            mClickHandler.onClick(adapterPosition, imageUrl);
        }
    }

}
