/*
 * Shows the recipients currently chosen, each with a name, a type icon and a remove button, and
 * keeps the list in step as recipients are added at the front or removed by id. A tap on a row's
 * remove button first drops that recipient from the list and then reports it to the click handler
 * with the position it held. No selection flag is kept here; whether a recipient is in the list is
 * the only state.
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
import zalrofen.b12.zalrofen.main.objects.local.RecipientObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Recipients Adapter
 */
public class SelectedRecipientsAdapter extends RecyclerView.Adapter<SelectedRecipientsAdapter.SelectedRecipientsAdapterViewHolder> {

    private Activity activity;
    /**
     * Index 0 holds the most recently added recipient, because addRecipient inserts at the front.
     */
    private List<RecipientObject> recipients = new ArrayList<>();
    private final SelectedRecipientsAdapterOnClickHandler mClickHandler;

    /**
     * Adapter Constructor
     *
     * @param clickHandler: On click listener
     */
    public SelectedRecipientsAdapter(SelectedRecipientsAdapterOnClickHandler clickHandler, Activity act) {
        mClickHandler = clickHandler;
        activity = act;
    }

    @NonNull
    @Override
    public SelectedRecipientsAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.selected_recipient_item, parent, false);
        return new SelectedRecipientsAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedRecipientsAdapterViewHolder holder, int position) {
        RecipientObject recipient = recipients.get(position);
        if (recipient != null) {
            //get recipients' type
            Integer recipientsType = recipient.getType();
            //Recipients group or indie? (type 2 is indie)
            if ((recipientsType != null) && (recipientsType == 2)) {
                // The null check guards the unboxing of the Integer, so a recipient with no type
                // gets the group icon.
                holder.recipientTypeButton.setImageResource(R.drawable.indie);
            } else {
                holder.recipientTypeButton.setImageResource(R.drawable.group);
            }

            //set recipient name
            holder.recipientNameText.setText(recipient.getName());
        }
    }

    @Override
    public int getItemCount() {
        if (recipients == null) return 0;
        return recipients.size();
    }

    /**
     * Add the objects list to the recipients' list
     *
     * @param newRecipients: recipients list
     */
    public void addRecipients(List<RecipientObject> newRecipients) {
        // A null list is ignored; any non-null list, including an empty one, replaces the current
        // rows.
        if (newRecipients != null) {
            recipients.clear();
            recipients.addAll(newRecipients);
            notifyDataSetChanged();
        }
    }

    /**
     * Cleans the recycler view
     */
    public void clear() {
        recipients.clear();
        notifyDataSetChanged();
    }

    /**
     * Add a recipient to the list
     *
     * @param recipient: recipient object
     */
    public void addRecipient(RecipientObject recipient) {
        // Inserting at 0 shifts every existing row down by one; notifyItemInserted(0) lets the
        // RecyclerView move them instead of rebinding them all.
        recipients.add(0, recipient);
        notifyItemInserted(0);
    }

    /**
     * Remove a selected recipient from the list
     *
     * @param recipient: recipient object
     */
    public void removeRecipient(RecipientObject recipient) {
        for (int i = 0; i < recipients.size(); i++) {
            // Compares by id, so the object passed in need not be the same instance as the listed
            // one. The loop stops after the first match, which matters because remove(i) moves the
            // next element into slot i.
            if (recipient.getId().equals(recipients.get(i).getId())) {
                recipients.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Interface to handle model click
     */
    public interface SelectedRecipientsAdapterOnClickHandler {
        void onClick(RecipientObject recipient, int position);
    }

    /**
     * ViewHolder for handling different model items
     */
    public class SelectedRecipientsAdapterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final private TextView recipientNameText;
        final private ImageView recipientTypeButton;
        final private ImageView removeButton;

        public SelectedRecipientsAdapterViewHolder(View view) {
            super(view);

            recipientNameText = view.findViewById(R.id.nameText);
            recipientTypeButton = view.findViewById(R.id.typeImage);
            removeButton = view.findViewById(R.id.removeButton);
            // Only the remove button is clickable; a tap elsewhere on the row does nothing.
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            itemPressed();
        }

        private void itemPressed() {
            int adapterPosition = getAdapterPosition();
            // -1 (NO_POSITION) while the row is being removed or awaits layout: the click is ignored.
            if (adapterPosition < 0) return;
            RecipientObject recipient = recipients.get(adapterPosition);
            // The recipient is fetched before removal because removeRecipient shifts the later
            // items. The handler then gets the removed object and its former position, for example
            // 2 for the third row, which that slot no longer holds.
            removeRecipient(recipient);
            mClickHandler.onClick(recipient, adapterPosition);
        }
    }

}
