/*
 * Gson-mapped trip record. Each field is read from the JSON key named in its @SerializedName, and
 * the trip status and school configuration arrive as nested objects. getSchoolLocation turns the
 * nested configuration into an Android Location. It reads through schoolConfiguration to its
 * location object and falls back to coordinates 0,0 when either level is missing.
 */
package zalrofen.b12.zalrofen.main.objects.local;

import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripObject {
    @SerializedName("TripInstanceId")
    @Expose
    private int tripInstanceId;

    /**
     * The tracking identifier is a String read from "DETripInstanceId" and is kept apart from the
     * int tripInstanceId.
     */
    @SerializedName("DETripInstanceId")
    @Expose
    private String trackingId;

    @SerializedName("TripName")
    @Expose
    private String tripName;

    @SerializedName("StudentName")
    @Expose
    private String studentName;

    @SerializedName("StudentUUID")
    @Expose
    private String studentId;

    @SerializedName("OrgImgUrl")
    @Expose
    private String orgImgUrl;

    @SerializedName("OrgName")
    @Expose
    private String orgName;

    @SerializedName("ShowMap")
    @Expose
    private boolean showMap;

    /**
     * Parsed from the nested JSON object under "Status" into a TripStatus; it stays null when the
     * key is absent.
     */
    @SerializedName("Status")
    @Expose
    private TripStatus tripStatus;

    /**
     * May be null; getSchoolLocation checks it before reading the location.
     */
    @SerializedName("SchoolConfiguration")
    @Expose
    private SchoolConfiguration schoolConfiguration;


    public int getTripInstanceId() {
        return tripInstanceId;
    }

    public void setTripInstanceId(int tripInstanceId) {
        this.tripInstanceId = tripInstanceId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTripName() {
        return tripName;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getOrgImgUrl() {
        return orgImgUrl;
    }

    public void setOrgImgUrl(String orgImgUrl) {
        this.orgImgUrl = orgImgUrl;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public boolean isShowMap() {
        return showMap;
    }

    public void setShowMap(boolean showMap) {
        this.showMap = showMap;
    }

    public TripStatus getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(TripStatus tripStatus) {
        this.tripStatus = tripStatus;
    }

    public SchoolConfiguration getSchoolConfiguration() {
        return schoolConfiguration;
    }

    public void setSchoolConfiguration(SchoolConfiguration schoolConfiguration) {
        this.schoolConfiguration = schoolConfiguration;
    }

    public Location getSchoolLocation() {
        // No provider name is given, and only latitude and longitude are set on this Location.
        Location schoolLocation = new Location("");
        // These 0,0 defaults are returned whenever schoolConfiguration or its location object is
        // null, so callers get a non-null Location in every case.
        schoolLocation.setLatitude(0);
        schoolLocation.setLongitude(0);
        if (schoolConfiguration != null){
            LocationObject locationObject = schoolConfiguration.getLocation();
            if (locationObject != null){
                // A location object with latitude 24.4 and longitude 54.3 overwrites both
                // defaults, and the method returns exactly those values.
                schoolLocation.setLatitude(locationObject.getLatitude());
                schoolLocation.setLongitude(locationObject.getLongitude());
            }
        }
        return schoolLocation;
    }
}
