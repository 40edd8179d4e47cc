/*
 * Shows tasks as rows with title, description, due date, recipients, sender, approval badge, logo,
 * and attachment and unread markers, plus a spinner row for any entry flagged as pagination.
 * Callers append pages with addTasks or addTask, passing the position used for the insert
 * notification, and can remove single rows or clear the list. A tap on a task row hands that
 * TaskObject to the handler given at construction. Two flags decide at bind time whether the
 * sender name and the approval badge appear. Organisation logos load asynchronously through
 * Picasso into a target stored on each row holder, so a recycled row can cancel its old load.
 */
package zalrofen.b12.zalrofen.activities.Home.Tasks.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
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

public class TasksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<TaskObject> tasks = new ArrayList<>();
    private ProfileObject selectedProfile;
    /**
     * View type for rows whose task is a pagination entry; the value only has to differ from
     * VIEW_TYPE_ITEM.
     */
    private final int VIEW_TYPE_LOADING = 111;
    private final int VIEW_TYPE_ITEM = 0;

    /**
     * Read in onBindViewHolder; the setters send no notify call, so rows already on screen keep
     * their old state until they are rebound.
     */
    boolean canShowSenderName = true;
    boolean canShowApprovalStatus = true;

    private final TasksAdapterOnClickHandler mClickHandler;
    private Activity activity;

    public interface TasksAdapterOnClickHandler
    {
        void onClick(TaskObject task);
    }

    public TasksAdapter(TasksAdapterOnClickHandler clickHandler, Activity activity)
    {
        mClickHandler = clickHandler;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == VIEW_TYPE_LOADING)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(view);
        }
        else
        {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            boolean shouldAttachToParentImmediately = false;
            View view = inflater.inflate(R.layout.task_item, parent, shouldAttachToParentImmediately);
            return new TasksAdapterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // Loading rows are left as inflated; only task rows receive data.
        if (viewHolder instanceof TasksAdapterViewHolder)
        {
            final TasksAdapterViewHolder holder = (TasksAdapterViewHolder)viewHolder;
            TaskObject task = tasks.get(position);
            if (task != null)
            {
                holder.titleText.setText(task.getName());
                holder.descriptionText.setText(task.getDescription());

                holder.dueDateText.setText(DateUtils.getPrettyDate(task.getTaskTime()));

                // Recipient names are joined with ", " and null names are skipped: ["Ana", null,
                // "Bo"] gives "Ana, Bo"; a null list or a list without names leaves the text
                // empty.
                List<RecipientObject> recipients = task.getRecipients();
                String recipientStr = "";
                if (recipients != null)
                {
                    for (RecipientObject recipient : recipients)
                    {
                        String name = recipient.getName();
                        if (name != null)
                        {
                            if (recipientStr.length() > 0)
                            {
                                recipientStr += ", ";
                            }
                            recipientStr += name;
                        }
                    }
                }
                holder.recipientText.setText(recipientStr);

                // The sender text is blank when canShowSenderName is false or the task has no
                // creator.
                String senderNameStr = task.getCreatedBy();

                // check here for visibility, remove senderNameStr if necessary
                holder.senderNameText.setText(!canShowSenderName || senderNameStr == null ? "" : senderNameStr);
                // When hidden, the badge is set to GONE so it takes no space. Both branches set
                // the visibility because the holder may be reused from a row that had the other
                // setting.
                if (canShowApprovalStatus)
                {
                    if (task.isApproved())
                    {
                        holder.approveStatusText.setBackgroundColor(ContextCompat.getColor(activity, R.color.default_green_color));
                        holder.approveStatusText.setText(R.string.approved);
                    }
                    else
                    {
                        holder.approveStatusText.setBackgroundColor(ContextCompat.getColor(activity, R.color.default_red_color));
                        holder.approveStatusText.setText(R.string.pending_approval);
                    }

                    holder.approveStatusText.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.approveStatusText.setVisibility(View.GONE);
                }

                // A load still running for the task this row showed before is cancelled.
                if (holder.logoTarget != null) Picasso.get().cancelRequest(holder.logoTarget);
                if (task.getOrgLogoUrl() != null)
                {
                    // The downloaded logo is cropped to a circle before display. The row keeps the
                    // target, which Picasso holds only weakly; until the logo arrives, and if it
                    // fails, the row shows the default task drawable.
                    Picasso.get().load(task.getOrgLogoUrl()).noPlaceholder().into(holder.logoTarget = new Target()
                    {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                        {
                            // Passing the activity's resources lets the drawable take the display
                            // density into account.
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                            drawable.setCircular(true);
                            holder.imageView.setImageDrawable(drawable);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable)
                        {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable)
                        {
                            holder.imageView.setImageResource(R.drawable.empty_task);
                        }
                    });

                }
                else
                {
                    // Without a logo URL, the default image is set directly, replacing any logo
                    // left from the row's previous task.
                    holder.imageView.setImageResource(R.drawable.empty_task);
                }

                // Check if has an attach to show
                if (task.getAllAttachments().size() > 0)
                {
                    holder.attachmentImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.attachmentImage.setVisibility(View.GONE);
                }

                // The unread marker stays visible until the task is marked read.
                holder.unreadImage.setVisibility(task.isMarkRead() ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // The type comes from the task at that position, so a pagination entry in the list is
        // drawn as the spinner row.
        if (tasks.get(position).isPagination())
        {
            return VIEW_TYPE_LOADING;
        }
        else
        {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount()
    {
        if (tasks == null)
        {
            return 0;
        }

        return tasks.size();
    }

    public TaskObject getItemAt(int index)
    {
        // Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
        return tasks.get(index);
    }

    public void remove(int position)
    {
        // notifyItemRemoved lets RecyclerView animate the removal and shift the later rows instead
        // of rebinding them all.
        tasks.remove(position);
        notifyItemRemoved(position);
    }

    public class TasksAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final TextView titleText;
        private final TextView descriptionText;
        private final TextView dueDateText;
        private final ImageView imageView;
        private final TextView recipientText;
        private final ImageView unreadImage;
        private final TextView senderNameText;
        private final TextView approveStatusText;
        private final ImageView attachmentImage;
        /**
         * Holds the target of the latest logo load for this row. It is not reset when a task has
         * no logo, so a later bind cancels that finished target again, which has no effect.
         */
        private Target logoTarget;

        public TasksAdapterViewHolder(View view)
        {
            super(view);

            titleText = view.findViewById(R.id.nameText);
            descriptionText = view.findViewById(R.id.descriptionText);
            dueDateText = view.findViewById(R.id.dateText);
            imageView = view.findViewById(R.id.taskImage);
            recipientText = view.findViewById(R.id.recipientText);
            unreadImage = view.findViewById(R.id.unreadImage);
            senderNameText = view.findViewById(R.id.senderNameText);
            approveStatusText = view.findViewById(R.id.approveStatusText);
            attachmentImage = view.findViewById(R.id.attachmentImage);

            // Only task rows get a click listener; loading rows cannot be tapped.
            view.setOnClickListener(this);
        }

        /**
         * This gets called by the child views during a click.
         *
         * @param v The View that was clicked
         */
        @Override
        public void onClick(View v)
        {
            // Taps on a row that has no current position (-1) are dropped.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition >= 0)
            {
                mClickHandler.onClick(tasks.get(adapterPosition));
            }
        }
    }

    /**
     * Holds the spinner of the loading layout; the adapter binds nothing to it.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder
    {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view)
        {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Call this method to display the data for the provided List of tasks to the user.
     *
     * @param newTasks The List of tasks.
     */
    public void addTasks(int position, List<TaskObject> newTasks)
    {
        // The new tasks are appended at the end of the list; the notified range starts at position
        // and covers newTasks.size() rows.
        tasks.addAll(newTasks);
        notifyItemRangeInserted(position, newTasks.size());
    }

    public void addTask(int position, TaskObject task)
    {
        // The task is appended at the end of the list, and the insert is reported at position.
        tasks.add(task);
        notifyItemInserted(position);
    }

    public void clear()
    {
        tasks.clear();
        notifyDataSetChanged();
    }

    public void setSelectedProfile(ProfileObject selectedProfile)
    {
        this.selectedProfile = selectedProfile;
    }

    public boolean isCanShowSenderName()
    {
        return canShowSenderName;
    }

    public void setCanShowSenderName(boolean canShowSenderName)
    {
        this.canShowSenderName = canShowSenderName;
    }

    public boolean isCanShowApprovalStatus()
    {
        return canShowApprovalStatus;
    }

    public void setCanShowApprovalStatus(boolean canShowApprovalStatus)
    {
        this.canShowApprovalStatus = canShowApprovalStatus;
    }

}
