/*
 * Holds a single location object that Gson fills from the JSON key "location". TripObject reads it
 * to build the school's map position.
 */
package zalrofen.b12.zalrofen.main.objects.local;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holder object for the organization configuration
 */
public class SchoolConfiguration {
    @SerializedName("location")
    @Expose
    private LocationObject location;

    public LocationObject getLocation() {
        return location;
    }

    public void setLocation(LocationObject location) {
        this.location = location;
    }
}
