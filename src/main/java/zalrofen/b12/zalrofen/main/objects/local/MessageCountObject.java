package zalrofen.b12.zalrofen.main.objects.local;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response of the message-count request: how many SMS an urgent task will send.
 */
public class MessageCountObject {

    @SerializedName("MessageTotalSMSCount")
    @Expose
    private int messageTotalSMSCount;

    public int getMessageTotalSMSCount() {
        return messageTotalSMSCount;
    }
}
