/*
 * Builds the body that asks how many SMS a task would cost. Callers fill it through the setters,
 * since it has no constructor arguments, and Gson serializes it. Nothing reads the values back.
 */
package zalrofen.b12.zalrofen.main.objects.local;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the message-count request: the text and the recipient ids of a task.
 */
public class RequestMessageCountObject {

    @SerializedName("MessageDescription")
    @Expose
    private String messageDescription;
    @SerializedName("Individuals")
    @Expose
    private List<String> individuals;
    @SerializedName("Groups")
    @Expose
    private List<String> groups;

    public void setMessageDescription(String messageDescription) {
        this.messageDescription = messageDescription;
    }

    /**
     * A list that is never set stays null, and Gson by default leaves null fields out of the body.
     */
    public void setIndividuals(List<String> individuals) {
        this.individuals = individuals;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }
}
