package zalrofen.b12.zalrofen.main.objects.local;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Holder object for a recipient of a task: a group or an individual
 */
public class RecipientObject extends RealmObject {

    @SerializedName("Id")
    @Expose
    private String id;
    @SerializedName("Name")
    @Expose
    private String name;
    /**
     * 1 for a group, 2 for an individual.
     */
    @SerializedName("Type")
    @Expose
    private Integer type;
    /**
     * Local choice in the recipients list.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
