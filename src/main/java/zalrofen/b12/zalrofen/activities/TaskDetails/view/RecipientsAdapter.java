/*
 * Lists recipients as rows that show a name, a type button whose icon and tint set type 2 apart
 * from every other type, and a selection checkbox. Selection lives on each RecipientObject, not in
 * the adapter. In editable mode, a tap on the row or on its checkbox flips the object's selected
 * flag, rebinds that row and then passes the object to the click handler. unselectRecipient clears
 * a selection from outside by matching on id. setEditable only stores the flag, so call it before
 * rows are bound, or rebind afterwards, to show or hide the checkboxes.
 */
package zalrofen.b12.zalrofen.activities.TaskDetails.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.main.objects.local.RecipientObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Students recipients' Adapter
 */
public class RecipientsAdapter extends RecyclerView.Adapter<RecipientsAdapter.RecipientsAdapterViewHolder> {

    private Activity activity;
    private List<RecipientObject> recipients = new ArrayList<>();
    private final RecipientsAdapterOnClickHandler mClickHandler;
    /**
     * Read in onBindViewHolder to set checkbox visibility and in itemPressed to accept or drop
     * taps. It defaults to false, so a new adapter shows no checkboxes and ignores clicks.
     */
    private boolean editable;

    /**
     * Adapter Constructor
     *
     * @param clickHandler: On click listener
     */
    public RecipientsAdapter(RecipientsAdapterOnClickHandler clickHandler, Activity act) {
        mClickHandler = clickHandler;
        // The activity is the Context used to resolve the tint colours in onBindViewHolder, so it
        // must be non-null before the first bind.
        activity = act;
    }

    @NonNull
    @Override
    public RecipientsAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.recipient_item, parent, false);
        return new RecipientsAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecipientsAdapterViewHolder holder, int position) {
        RecipientObject recipient = recipients.get(position);
        if (recipient != null) {
            //check if editable set
            if (editable)
                holder.recipientCheckBox.setVisibility(View.VISIBLE);
            else
                holder.recipientCheckBox.setVisibility(View.GONE);

            //get recipients' type
            Integer recipientsType = recipient.getType();
            //Recipients group or indie? (type 2 is indie)
            if ((recipientsType != null) && (recipientsType == 2)) {
                // The null check comes before the Integer is unboxed, so a recipient with no type
                // takes the else branch and gets the group icon and black tint.
                holder.recipientTypeButton.setImageResource(R.drawable.indie);
                //change image color
                holder.recipientTypeButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.default_gray_color)));
            } else {
                holder.recipientTypeButton.setImageResource(R.drawable.group);
                //change image color
                holder.recipientTypeButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.default_black_color)));
            }

            //set recipient name
            holder.recipientNameText.setText(recipient.getName());
            //check if the recipient is selected
            holder.recipientCheckBox.setChecked(recipient.isSelected());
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
     * @param newRecipients: recipient list
     */
    public void addRecipients(List<RecipientObject> newRecipients) {
        // A null list is ignored and the current rows stay as they were; any non-null list, even
        // an empty one, replaces them.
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
     * Sets if the recipient is selectable or not
     *
     * @param isEditable: state
     */
    public void setEditable(boolean isEditable) {
        // No notify call follows, so rows already on screen keep their checkbox visibility until
        // they are rebound, for example by the next addRecipients or clear.
        editable = isEditable;
    }

    /**
     * UnSelect a selected recipient
     *
     * @param recipient: recipient object
     */
    public void unselectRecipient(RecipientObject recipient) {
        // Matches by id rather than object identity, so a separate copy of the recipient still
        // clears the flag here. Only the first match is changed and only its row is rebound; with
        // no match, nothing happens.
        for (int i = 0; i < recipients.size(); i++) {
            if (recipients.get(i).getId().equals(recipient.getId())) {
                recipients.get(i).setSelected(false);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Interface to handle model click
     */
    public interface RecipientsAdapterOnClickHandler {
        void onClick(int position, RecipientObject recipient);
    }

    /**
     * ViewHolder for handling different model items
     */
    public class RecipientsAdapterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final private TextView recipientNameText;
        final private FloatingActionButton recipientTypeButton;
        final private CheckBox recipientCheckBox;

        public RecipientsAdapterViewHolder(View view) {
            super(view);

            recipientNameText = view.findViewById(R.id.recipientNameText);
            recipientTypeButton = view.findViewById(R.id.recipientTypeButton);
            recipientCheckBox = view.findViewById(R.id.recipientcheckBox);
            view.setOnClickListener(this);
            // The checkbox gets the same listener as the row, so a tap on either goes through
            // itemPressed. The checkbox flips itself when clicked, and the notifyItemChanged in
            // itemPressed then rebinds it to the model's flag.
            recipientCheckBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            itemPressed();
        }

        private void itemPressed() {
            if (editable) {
                int adapterPosition = getAdapterPosition();
                // -1 (NO_POSITION) while the row is being removed or awaits layout: the click is ignored.
                if (adapterPosition < 0) return;
                RecipientObject recipient = recipients.get(adapterPosition);
                // The model is toggled first and the row rebound after, so the object is the one
                // source of the checked state: a row recycled for another recipient shows that
                // recipient's flag, not the last tap.
                recipient.setSelected(!recipient.isSelected());
                notifyItemChanged(adapterPosition);
                // The handler runs after the flag has flipped, so it sees the new selection state.
                mClickHandler.onClick(adapterPosition, recipient);
            }
        }
    }

}
