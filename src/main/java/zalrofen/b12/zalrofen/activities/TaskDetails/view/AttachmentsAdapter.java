/*
 * Shows a list of FileObject attachments as rows with a name, a formatted size and an icon picked
 * from the file type, and reports row taps to the handler given at construction. The adapter owns
 * the list. addThumbnails replaces it wholesale, addThumbnail appends one entry and clear empties
 * it, and each of these tells the RecyclerView what changed so the rows are rebound.
 * getAttachments hands out the same list object the adapter renders, so a caller that changes it
 * must also notify the adapter.
 */
package zalrofen.b12.zalrofen.activities.TaskDetails.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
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

/**
 * Attachments' Adapter
 */
public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.AttachmentsAdapterViewHolder> {

    private Activity activity;
    /**
     * Starts empty and is only changed in place, never reassigned, so the positions given to
     * onBindViewHolder and to onClick both index this one list.
     */
    private List<FileObject> attachments = new ArrayList<>();
    private final AttachmentsAdapterOnClickHandler mClickHandler;

    /**
     * Adapter Constructor
     *
     * @param clickHandler: On click listener
     */
    public AttachmentsAdapter(AttachmentsAdapterOnClickHandler clickHandler, Activity act) {
        mClickHandler = clickHandler;
        activity = act;
    }

    /**
     * Gets the attachments list
     *
     * @return attachments list
     */
    public List<FileObject> getAttachments() {
        return this.attachments;
    }

    @NonNull
    @Override
    public AttachmentsAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.attachment_item, parent, false);
        return new AttachmentsAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentsAdapterViewHolder holder, int position) {
        FileObject attachment = attachments.get(position);
        if (attachment != null) {
            holder.fileNameText.setText(attachment.getFileName());
            // A null size shows an empty string instead of calling FileUtils.getFileSize, so rows
            // for files with no known size still bind.
            holder.fileSizeText.setText(attachment.getFileSize() != null ? FileUtils.getFileSize(attachment.getFileSize()) : "");
            // Any type other than video, audio or photo, for example a value such as document,
            // falls through to the documents icon.
            String type = attachment.getType();
            //set current icon according to the file type
            if (type.equals("video"))
                holder.fileImage.setImageResource(R.drawable.video_attachment);
            else if (type.equals("audio"))
                holder.fileImage.setImageResource(R.drawable.audio_attachment);
            else if (type.equals("photo"))
                holder.fileImage.setImageResource(R.drawable.image_attachment);
            else
                holder.fileImage.setImageResource(R.drawable.docs_attachment);
        }
    }

    @Override
    public int getItemCount() {
        if (attachments == null) return 0;
        return attachments.size();
    }

    /**
     * Add the objects list to the attachment's list
     *
     * @param newAttachments: attachments list
     */
    public void addThumbnails(List<FileObject> newAttachments) {
        // Clearing before addAll makes this a replace, not an append: passing a list of 3 after a
        // list of 5 leaves 3 rows, and notifyDataSetChanged rebinds every visible row.
        attachments.clear();
        attachments.addAll(newAttachments);
        notifyDataSetChanged();
    }

    /**
     * Add the object to the attachment's list
     *
     * @param newAttachment: attachment object
     */
    public void addThumbnail(FileObject newAttachment) {
        attachments.add(newAttachment);
        // The new item sits at size - 1, for example index 4 after the fifth add, so only that
        // slot is announced as inserted and the existing rows are not rebound.
        notifyItemInserted(attachments.size() - 1);
    }

    /**
     * Cleans the recycler view
     */
    public void clear() {
        attachments.clear();
        notifyDataSetChanged();
    }

    /**
     * Interface to handle model click
     */
    public interface AttachmentsAdapterOnClickHandler {
        void onClick(int position, FileObject fileObject);
    }

    /**
     * ViewHolder for handling different model items
     */
    public class AttachmentsAdapterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final private TextView fileNameText;
        final private TextView fileSizeText;
        final private ImageView fileImage;

        /**
         * ViewHolder constructor
         *
         * @param view: View
         */
        public AttachmentsAdapterViewHolder(View view) {
            super(view);

            fileNameText = view.findViewById(R.id.fileNameText);
            fileSizeText = view.findViewById(R.id.fileSizeText);
            fileImage = view.findViewById(R.id.fileImage);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // -1 (NO_POSITION) while the row is being removed or awaits layout: the click is ignored.
            if (adapterPosition < 0) return;
            // The position is read when the click happens, not captured at bind time, so it stays
            // correct after earlier inserts have shifted the row.
            FileObject fileObject = attachments.get(adapterPosition);
            mClickHandler.onClick(adapterPosition, fileObject);
        }
    }

}
