/*
 * Shows a list of tasks in a RecyclerView with two row kinds: a task row and a loading row used
 * for any task flagged as pagination. Binding fills the task's name, description, date, joined
 * recipient names and a recipient count, and loads the organisation logo with Picasso into a
 * circular drawable. The adapter owns the backing list, and remove, addTasks, addTask and clear
 * each change it and then send the matching RecyclerView notification. A click on a task row
 * passes that row's task to the handler given to the constructor.
 */
package zalrofen.b12.zalrofen.activities.Home.approvals.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.objects.local.RecipientObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.utils.DateUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class ApprovalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final TasksAdapterOnClickHandler mClickHandler;
    private Activity activity;
    /**
     * The two view-type ids returned by getItemViewType and tested in onCreateViewHolder; they
     * only need to differ from each other.
     */
    private final int VIEW_TYPE_LOADING = 111;
    private final int VIEW_TYPE_ITEM = 0;
    /**
     * Adapter positions in every notify call are indexes into this list.
     */
    private List<TaskObject> tasks  = new ArrayList<>();
    private ProfileObject selectedProfile;

    public ApprovalsAdapter(TasksAdapterOnClickHandler mClickHandler, Activity activity){
        this.mClickHandler = mClickHandler;
        this.activity = activity;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returning the corresponding viewHolder instance based on the view type.
        View view;
        // viewType comes from getItemViewType, so a task whose pagination flag is set gets the
        // loading layout instead of a task row.
        if(viewType == VIEW_TYPE_LOADING){
            // Here view is inflated with layout_loading_item layout and a instance of LoadingViewHolder is created and returned.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(view);
        }
        else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_item, parent, false);
            return new TasksAdapterViewHolder(view);
        }




    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Loading rows need no binding; their progress bar shows as laid out.
        if(holder instanceof TasksAdapterViewHolder){
            final TasksAdapterViewHolder adapterViewHolder = (TasksAdapterViewHolder) holder;
            TaskObject task = tasks.get(position);
            // On a null task nothing is set, so a recycled row keeps whatever it showed for its
            // previous item.
            if (task != null) {
                adapterViewHolder.titleText.setText(task.getName());
                adapterViewHolder.descriptionText.setText(task.getDescription());
                adapterViewHolder.dueDateText.setText(DateUtils.getPrettyDate(task.getTaskTime()));
                List<RecipientObject> recipients = task.getRecipients();
                // Names are joined with ", " and null names are skipped; for names "A", null, "B"
                // the text is "A, B".
                String value = "";
                if (recipients != null) {
                    for (RecipientObject recipient : recipients) {
                        String recipientName = recipient.getName();
                        if (recipientName != null) {
                            if (value.length() > 0) {
                                value += ", ";
                            }
                            value += recipientName;
                        }
                    }
                    // The count is the list size, including recipients with null names: 0 or 1
                    // uses the singular string, so an empty list shows "0 " plus
                    // R.string.recipient, and 3 recipients show "3 " plus
                    // R.string.recipients_title.
                    if(recipients.size() < 2){
                        adapterViewHolder.statusText.setText(recipients.size()+" "+activity.getString(R.string.recipient));
                    }else {
                        adapterViewHolder.statusText.setText(recipients.size()+" "+activity.getString(R.string.recipients_title));
                    }
                }else {
                    // A null list leaves both the status and the recipient text empty.
                    adapterViewHolder.statusText.setText("");
                }
                adapterViewHolder.recipientText.setText(value);
                // A load still running for the task this row showed before is cancelled.
                if (adapterViewHolder.logoTarget != null) Picasso.get().cancelRequest(adapterViewHolder.logoTarget);
                if (task.getOrgLogoUrl() != null) {
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Crops the loaded bitmap to a circle before it replaces the default
                            // image.
                            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                            roundedDrawable.setCircular(true);
                            adapterViewHolder.imageView.setImageDrawable(roundedDrawable);
                        }

                        // Nothing is changed on failure, so the row keeps the default image set in
                        // onPrepareLoad.
                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            // With noPlaceholder no drawable is passed in here, so the default
                            // task image is set explicitly.
                            adapterViewHolder.imageView.setImageResource(R.drawable.empty_task);
                        }
                    };
                    // The default drawable shows until the logo arrives. The row keeps the target,
                    // which Picasso holds only weakly.
                    adapterViewHolder.logoTarget = target;
                    Picasso.get().load(task.getOrgLogoUrl()).noPlaceholder().into(target);
                } else {
                    // Without a URL the default image is set at once; the cancel above keeps an
                    // earlier load from overwriting it later.
                    adapterViewHolder.imageView.setImageResource(R.drawable.empty_task);
                }
                // The unread marker shows only for tasks not marked read.
                adapterViewHolder.unreadImage.setVisibility(task.isMarkRead() ? View.GONE : View.VISIBLE);
            }

        }

    }

    @Override
    public int getItemViewType(int position) {
        // The fragment appends a task with this flag as the trailing "more to load" row.
        if(tasks.get(position).isPagination()){
            return VIEW_TYPE_LOADING;
        }else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        if(tasks == null)
            return 0;
        return tasks.size();
    }

    public TaskObject getItemAt(int position) {
        return tasks.get(position);
    }

    /**
     * Later items shift down by one; notifyItemRemoved lets the item animator play the removal.
     */
    public void remove(int position){
        tasks.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Items are always appended, so positionStart must equal the item count before the call. For
     * example, with 10 items and 5 new ones, positionStart 10 announces positions 10 to 14. The
     * size comes from the parameter list, not the field.
     */
    public void addTasks(int positionStart, List<TaskObject> tasks) {
        this.tasks
                .addAll(tasks);

        notifyItemRangeInserted(positionStart, tasks.size());
    }

    /**
     * The task is appended at the end, so position must be the count before the call for the
     * notification to match.
     */
    public void addTask(int position, TaskObject task){
        tasks.add(task);
        notifyItemInserted(position);

    }

    public void clear(){
        tasks.clear();
        // A full rebind, since every position is gone.
        notifyDataSetChanged();
    }




    /**
     * An inner class, so onClick can read the adapter's tasks list and click handler.
     */
    public class TasksAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private final TextView titleText;
        private final TextView descriptionText;
        private final TextView dueDateText;
        private final TextView recipientText;


        private final TextView statusText;
        private final ImageView imageView;
        private final ImageView unreadImage;
        /**
         * Holds the current Picasso target strongly so the load is not dropped, and lets the next
         * bind cancel it.
         */
        private Target logoTarget;

        public TasksAdapterViewHolder(View view){
            super(view);
            titleText = view.findViewById(R.id.nameText);
            descriptionText = view.findViewById(R.id.descriptionText);
            dueDateText = view.findViewById(R.id.dateText);
            imageView = view.findViewById(R.id.taskImage);
            recipientText = view.findViewById(R.id.recipientText);
            unreadImage = view.findViewById(R.id.unreadImage);
            statusText = view.findViewById(R.id.statusText);
            // The whole row is the click area.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // -1 (NO_POSITION) while the row is being removed or awaits layout: the click is ignored.
            if (adapterPosition < 0) return;
            // The position is read at click time, so it matches the list after earlier removals or
            // insertions.
            mClickHandler.onClick(tasks.get(adapterPosition));
        }
    }

    /**
     * Holds the loading row's progress bar; nothing in the adapter binds it.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Receives the task behind a clicked row.
     */
    public interface TasksAdapterOnClickHandler {
        void onClick(TaskObject task);



    }

    public void setSelectedProfile(ProfileObject selectedProfile) {
        this.selectedProfile = selectedProfile;

    }
}
