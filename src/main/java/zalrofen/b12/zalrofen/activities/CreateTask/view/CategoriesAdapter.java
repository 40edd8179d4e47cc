/*
 * Shows configuration items as a single-choice category list, painting the selected row in the
 * blue color and the others in the profile item color. The selection lives on the items themselves
 * as their selected flag. selectItem clears the previous flag and sets the new one, and
 * getSelectedItem finds the choice by scanning the list. Row taps and setSelectedItem both go
 * through selectItem, which redraws the whole list. Callers load items with addItems and read the
 * choice back with getSelectedItem.
 */
package zalrofen.b12.zalrofen.activities.CreateTask.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.main.objects.local.ConfigurationItemObject;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoriesAdapterViewHolder> {

    private final CategoriesAdapterOnClickHandler mClickHandler;

    private List<ConfigurationItemObject> categories = new ArrayList<>();
    private Activity activity;

    public interface CategoriesAdapterOnClickHandler {
        void onClick(int adapterPosition, ConfigurationItemObject category);
    }

    /**
     * Clears only the first flagged item it finds before flagging the new one, so a list that
     * starts with one selection keeps exactly one. Every row is redrawn because both the old row
     * and the new row change color.
     */
    private void selectItem(ConfigurationItemObject item) {
        ConfigurationItemObject previousItem = getSelectedItem();
        if (previousItem != null) {
            previousItem.setSelected(false);
        }
        item.setSelected(true);

        notifyDataSetChanged();
    }

    public CategoriesAdapter(CategoriesAdapterOnClickHandler clickHandler, Activity activity) {
        this.mClickHandler = clickHandler;
        this.activity = activity;
    }

    @Override
    public CategoriesAdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.category_item, viewGroup, false);
        return new CategoriesAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CategoriesAdapterViewHolder holder, int position) {
        ConfigurationItemObject category = categories.get(position);
        if (category != null) {
            holder.nameText.setText(category.getText());
            // Both branches set a color on every bind, so a recycled row never keeps the highlight
            // of the row it showed before.
            if (category.isSelected()) {
                holder.layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.default_blue_color));
            } else {
                holder.layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.default_profile_item_color));
            }
        }
    }

    /**
     * Matches by the item's value parsed as an int: value "7" matches selectedCategory 7. The loop
     * stops at the first match and does nothing when no item matches. A value that is not a number
     * throws NumberFormatException.
     */
    public void setSelectedItem(int selectedCategory) {
        for(ConfigurationItemObject category : categories) {
            int id = Integer.parseInt(category.getValue());
            if (id == selectedCategory) {
                selectItem(category);
                break;
            }
        }
    }

    /**
     * Returns the first item whose selected flag is set, or null when none is selected or the list
     * is empty.
     */
    public ConfigurationItemObject getSelectedItem() {
        for(ConfigurationItemObject category : categories) {
            if (category.isSelected()) {
                return category;
            }
        }

        return null;
    }

    @Override
    public int getItemCount() {
        if (null == categories) return 0;
        return categories.size();
    }

    /**
     * Replaces the content. Selected flags come in with the items as given, so an item that
     * arrives already selected stays selected.
     */
    public void addItems(List<ConfigurationItemObject> newCategories) {
        categories.clear();
        categories.addAll(newCategories);
        notifyDataSetChanged();
    }

    public void clear() {
        categories.clear();
        notifyDataSetChanged();
    }

    public class CategoriesAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameText;
        private final LinearLayout layout;

        public CategoriesAdapterViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.nameText);
            layout = view.findViewById(R.id.layout);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap flags this row's item and redraws the list; the choice is read later through
            // getSelectedItem.
            int adapterPosition = getAdapterPosition();
            ConfigurationItemObject category = categories.get(adapterPosition);
            selectItem(category);
        }
    }

}
