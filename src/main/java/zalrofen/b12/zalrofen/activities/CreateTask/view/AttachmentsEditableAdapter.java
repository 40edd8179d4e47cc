/*
 * Shows a list of FileObject attachments in a RecyclerView, each row with a name, a formatted
 * size, an icon chosen by type and a remove button. The adapter owns the backing list: callers
 * replace it with addThumbnails, append with addThumbnail, empty it with clear and read it back
 * through getAttachments. A tap on a row goes to the handler's onClick. A tap on the remove button
 * first deletes the item from the list, then notifies the RecyclerView, and only then calls
 * onItemRemoved, so the handler already sees the shorter list.
 */
package zalrofen.b12.zalrofen.activities.CreateTask.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.main.objects.local.FileObject;
import zalrofen.b12.zalrofen.main.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsEditableAdapter extends RecyclerView.Adapter<AttachmentsEditableAdapter.AttachmentsAdapterViewHolder> {

    /**
     * Receives row taps and removals; it is set once at construction and never replaced.
     */
    private final AttachmentsAdapterOnClickHandler mClickHandler;

    private List<FileObject> attachments = new ArrayList<>();
    private Activity activity;

    /**
     * Callback contract for the screen that hosts the list. onItemRemoved gets the position the
     * item held before removal, and by then the list has already shrunk.
     */
    public interface AttachmentsAdapterOnClickHandler {
        void onClick(int adapterPosition, FileObject attachment);
        void onItemRemoved(int adapterPosition);
    }

    /**
     * Returns the live backing list, not a copy. Changes a caller makes through it bypass the
     * adapter's notify calls, so the caller must notify the adapter itself.
     */
    public List<FileObject> getAttachments() {
        return attachments;
    }

    public AttachmentsEditableAdapter(AttachmentsAdapterOnClickHandler clickHandler, Activity activity) {
        this.mClickHandler = clickHandler;
        this.activity = activity;
    }

    @Override
    public AttachmentsAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.attachment_editable_item, viewGroup, false);
        return new AttachmentsAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AttachmentsAdapterViewHolder holder, int position) {
        FileObject attachment = attachments.get(position);
        if (attachment != null) {
            holder.fileNameText.setText(attachment.getFileName());
            // A null size shows an empty string rather than a formatted value. This also clears
            // text left over from a recycled row.
            holder.fileSizeText.setText(attachment.getFileSize() != null ? FileUtils.getFileSize(attachment.getFileSize()) : "");
            String type = attachment.getType();
            // Type strings are compared exactly. Any value other than video, audio or photo gets
            // the generic document icon.
            if (type.equals("video")) {
                holder.fileImage.setImageResource(R.drawable.video_attachment);
            } else if (type.equals("audio")) {
                holder.fileImage.setImageResource(R.drawable.audio_attachment);
            } else if (type.equals("photo")) {
                holder.fileImage.setImageResource(R.drawable.image_attachment);
            } else {
                holder.fileImage.setImageResource(R.drawable.docs_attachment);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (null == attachments) return 0;
        return attachments.size();
    }

    /**
     * Replaces the whole content but keeps the same list object, so references returned by
     * getAttachments stay valid.
     */
    public void addThumbnails(List<FileObject> newAttachments) {
        attachments.clear();
        attachments.addAll(newAttachments);
        notifyDataSetChanged();
    }

    public void addThumbnail(FileObject newAttachment) {
        attachments.add(newAttachment);
        // The new item sits at the last index. With 3 items before the call, size becomes 4 and
        // index 3 is announced as inserted.
        notifyItemInserted(attachments.size() - 1);
    }

    public void clear() {
        attachments.clear();
        notifyDataSetChanged();
    }

    public class AttachmentsAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView fileNameText;
        private final TextView fileSizeText;
        private final ImageView fileImage;
        private final ImageView removeButton;

        public AttachmentsAdapterViewHolder(View view) {
            super(view);
            fileNameText = view.findViewById(R.id.fileNameText);
            fileSizeText = view.findViewById(R.id.fileSizeText);
            fileImage = view.findViewById(R.id.fileImage);
            removeButton = view.findViewById(R.id.removeButton);
            // Both the row and its remove button use this holder as their listener; onClick tells
            // them apart by view id.
            view.setOnClickListener(this);
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // -1 (NO_POSITION) while the row is being removed or awaits layout: the click is ignored.
            if (adapterPosition < 0) return;
            // Removal runs in this order: the list first, then notifyItemRemoved with the same
            // index, then the callback. The adapter's count therefore matches the RecyclerView by
            // the time the handler runs.
            if(v.getId() == removeButton.getId()) {
                attachments.remove(adapterPosition);
                notifyItemRemoved(adapterPosition);
                mClickHandler.onItemRemoved(adapterPosition);
            } else {
                FileObject attachment = attachments.get(adapterPosition);
                mClickHandler.onClick(adapterPosition, attachment);
            }

        }
    }

}
