/*
 * Gson-mapped trip status, nested in TripObject under "Status", that carries a numeric status id
 * and the latest status description text.
 */
package zalrofen.b12.zalrofen.main.objects.local;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripStatus {
    /**
     * Primitive int, so a missing "TripStatusId" key leaves it at 0 rather than null.
     */
    @SerializedName("TripStatusId")
    @Expose
    private int tripStatusId;

    @SerializedName("TripLatestStatusDescription")
    @Expose
    private String tripLatestStatusDescription;

    public int getTripStatusId() {
        return tripStatusId;
    }

    public void setTripStatusId(int tripStatusId) {
        this.tripStatusId = tripStatusId;
    }

    public String getTripLatestStatusDescription() {
        return tripLatestStatusDescription;
    }

    public void setTripLatestStatusDescription(String tripLatestStatusDescription) {
        this.tripLatestStatusDescription = tripLatestStatusDescription;
    }
}
