/*
 * Builds the body entry that reports one task as read by one profile. The constructor sets all
 * four values and nothing reads them back. Gson writes them under the serialized names.
 */
package zalrofen.b12.zalrofen.main.objects.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of the task-update request that reports a task read by a profile.
 */
public class MarkReadObject {

    @SerializedName("TaskId")
    @Expose
    private String taskId;
    @SerializedName("MarkRead")
    @Expose
    private boolean markRead;
    @SerializedName("UUID")
    @Expose
    private String profileUuid;
    @SerializedName("ReceiverIds")
    @Expose
    private List<String> receiverIds;

    public MarkReadObject(String taskId, boolean markRead, String profileUuid, List<String> receiverIds) {
        this.taskId = taskId;
        this.markRead = markRead;
        this.profileUuid = profileUuid;
        // The caller's list itself is kept, not a copy, so later changes to it show in the body.
        this.receiverIds = receiverIds;
    }
}
