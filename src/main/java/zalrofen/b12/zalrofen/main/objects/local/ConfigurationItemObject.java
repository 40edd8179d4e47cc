package zalrofen.b12.zalrofen.main.objects.local;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One choice of the create-task configuration: a category or a reminder. The value is numeric
 * text (category id, reminder time).
 */
public class ConfigurationItemObject {

    @SerializedName("Text")
    @Expose
    private String text;
    @SerializedName("Value")
    @Expose
    private String value;
    /**
     * Local choice in the categories list.
     */
    private boolean selected;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * ArrayAdapter shows an item by its toString, so this is the text.
     */
    @Override
    public String toString() {
        return text;
    }
}
