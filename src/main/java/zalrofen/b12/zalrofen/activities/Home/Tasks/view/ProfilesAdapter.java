/*
 * Shows profiles as a horizontal-style list of fixed-width cards, each showing the profile's full
 * name and a background colour that depends on whether it is selected. The adapter owns its own
 * list of ProfileObject; callers fill it with addProfiles or addProfile and change selection with
 * selectProfile or unselectProfile, which set the flag on the listed objects and then redraw every
 * row. A tap on a card is passed to the handler given at construction, together with its position
 * and profile. Lookups by uuid scan the list in order.
 */
package zalrofen.b12.zalrofen.activities.Home.Tasks.view;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;

import java.util.ArrayList;
import java.util.List;

public class ProfilesAdapter extends RecyclerView.Adapter<ProfilesAdapter.ProfilesAdapterViewHolder>
{
    /**
     * Backing list owned by the adapter; each mutator below changes it and then sends the matching
     * notify call so RecyclerView redraws.
     */
    private List<ProfileObject> profiles = new ArrayList<>();
    /**
     * Receives the adapter position and the profile of each tapped card.
     */
    private final ProfilesAdapterOnClickHandler mClickHandler;
    /**
     * Used for colour lookups while binding and for the screen width when sizing each card.
     */
    private Activity activity;

    public interface ProfilesAdapterOnClickHandler
    {
        void onClick(int position, ProfileObject profile);
    }

    public ProfilesAdapter(ProfilesAdapterOnClickHandler clickHandler, Activity activity)
    {
        mClickHandler = clickHandler;
        this.activity = activity;
    }

    @Override
    public ProfilesAdapter.ProfilesAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // RecyclerView attaches the row itself, so the parent is passed only to supply layout
        // params.
        boolean shouldAttachToParentImmediately = false;
        View view = inflater.inflate(R.layout.profile_item, parent, shouldAttachToParentImmediately);
        return new ProfilesAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProfilesAdapter.ProfilesAdapterViewHolder holder, int position)
    {
        ProfileObject profile = profiles.get(position);
        if (profile != null)
        {
            // Joins the non-null name parts with one space: ("Ana", "Lee") gives "Ana Lee",
            // ("Ana", null) gives "Ana", (null, "Lee") gives "Lee", and two nulls leave the text
            // empty.
            String fullName = "";
            String firstName = profile.getFirstName();
            String familyName = profile.getFamilyName();
            if (firstName != null)
            {
                fullName = fullName + firstName;
            }
            if (familyName != null)
            {
                if (fullName.length() > 0)
                {
                    fullName = fullName + " ";
                }
                fullName = fullName + familyName;
            }

            holder.profileNameText.setText(fullName);

            // Set color based on selected profile
            if (profile.getProfileSelected())
            {
                holder.profileView.setBackgroundColor(ContextCompat.getColor(activity, R.color.default_blue_color));
            }
            else
            {
                holder.profileView.setBackgroundColor(ContextCompat.getColor(activity, R.color.unselected_profile_color));
            }
        }
    }

    @Override
    public int getItemCount()
    {
        if (profiles == null)
        {
            return 0;
        }

        return profiles.size();
    }

    public class ProfilesAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final TextView profileNameText;
        private final ConstraintLayout profileView;

        /**
         * The window size is read once per created holder, not on every bind.
         */
        public ProfilesAdapterViewHolder(View view)
        {
            super(view);

            profileNameText = view.findViewById(R.id.categoryName);
            profileView = view.findViewById(R.id.profileView);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Each card is a third of the screen width and the full list height: a 1080 px display
            // gives 360 px cards, and 1000 px gives 333 px after the cast truncates 333.33.
            int width = displaymetrics.widthPixels;
            int newWidthDenominator = 3;

            view.setLayoutParams(new RecyclerView.LayoutParams((int)((double)width / newWidthDenominator),
                    RecyclerView.LayoutParams.MATCH_PARENT));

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
            // getAdapterPosition returns -1 while the row has no current position, for example
            // just after a removal, so such taps are ignored.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition >= 0)
            {
                mClickHandler.onClick(adapterPosition, profiles.get(adapterPosition));
            }
        }
    }

    /**
     * Call this method to display the data for the provided List of profiles to the user.
     *
     * @param newProfiles The List of profiles.
     */
    public void addProfiles(List<ProfileObject> newProfiles)
    {
        // Replaces the current contents with newProfiles rather than appending to them.
        profiles.clear();
        profiles.addAll(newProfiles);
        notifyDataSetChanged();
    }

    public void addProfile(ProfileObject profile)
    {
        profiles.add(profile);
        // The new profile is always last, so its index is the new size minus one.
        notifyItemInserted(profiles.size() - 1);
    }

    public void clear()
    {
        profiles.clear();
        notifyDataSetChanged();
    }

    public void unselectProfile()
    {
        // Clears only the first selected profile found and then redraws all rows; if none is
        // selected, nothing is notified.
        for (ProfileObject profile : profiles)
        {
            if (profile.isProfileSelected())
            {
                profile.setProfileSelected(false);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Marks the profile at index without clearing any other selection; an index outside the list
     * throws IndexOutOfBoundsException.
     */
    public void selectProfile(int index)
    {
        ProfileObject profile = profiles.get(index);
        if (profile != null)
        {
            profile.setProfileSelected(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the first profile whose uuid equals the argument, or null when none matches.
     */
    public ProfileObject getProfileObject(String uuid)
    {
        for (int i = 0; i < profiles.size(); i ++)
        {
            ProfileObject profile = profiles.get(i);
            if (profile.getUuid().equals(uuid))
            {
                return profile;
            }
        }

        return null;
    }

    /**
     * Same scan as getProfileObject, but returns the index, or -1 when no profile has that uuid.
     */
    public int getProfileIndex(String uuid)
    {
        for (int i = 0; i < profiles.size(); i ++)
        {
            ProfileObject profile = profiles.get(i);
            if (profile.getUuid().equals(uuid))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Matches by uuid rather than by identity, so a different object with the same uuid selects
     * the adapter's own instance.
     */
    public void selectProfile(ProfileObject object)
    {
        for (ProfileObject profile : profiles)
        {
            if (profile.getUuid().equals(object.getUuid()))
            {
                profile.setProfileSelected(true);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Returns the first selected profile in list order, or null.
     */
    public ProfileObject getSelectedProfile()
    {
        for (ProfileObject profile : profiles)
        {
            if (profile.isProfileSelected())
            {
                return profile;
            }
        }
        return null;
    }
}
