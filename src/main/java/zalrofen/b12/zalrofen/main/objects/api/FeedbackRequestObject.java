/*
 * Gson request body whose three fields are set through setters and sent under capitalized JSON
 * names.
 */
package zalrofen.b12.zalrofen.main.objects.api;

import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a user feedback, here a request to add a child without a code.
 */
public class FeedbackRequestObject {

    @SerializedName("ChildRequest")
    @Expose
    private ProfileObject childRequest;
    @SerializedName("ReferenceOrganizationId")
    @Expose
    private String referenceOrganizationId;
    /**
     * A primitive, so it is always sent, as 0 when never set, while the two object fields are left
     * out when null under Gson's default settings.
     */
    @SerializedName("FeedbackType")
    @Expose
    private int feedbackType;

    public void setChildRequest(ProfileObject childRequest) {
        this.childRequest = childRequest;
    }

    public void setReferenceOrganizationId(String referenceOrganizationId) {
        this.referenceOrganizationId = referenceOrganizationId;
    }

    public void setFeedbackType(int feedbackType) {
        this.feedbackType = feedbackType;
    }
}
