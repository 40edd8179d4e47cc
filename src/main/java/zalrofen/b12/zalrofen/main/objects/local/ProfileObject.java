/*
 * Holds one profile as a Realm row, filled by Gson from the server's keys. Besides the server
 * fields it carries two persisted local fields, the my-profile flag and the task list, and one
 * field that is never stored, the chip selection. Each field has plain accessors, and Code, School
 * and the my-profile flag have only one of the pair.
 */
package zalrofen.b12.zalrofen.main.objects.local;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Holder object for a user profile: the signed-in account of the staff details and the filter
 * chips of the task list.
 */
public class ProfileObject extends RealmObject {

    /**
     * This is the Realm primary key, so at most one stored profile has a given uuid.
     */
    @SerializedName("UUID")
    @Expose
    @PrimaryKey
    private String uuid;
    @SerializedName("FirstName")
    @Expose
    private String firstName;
    @SerializedName("SecondName")
    @Expose
    private String secondName;
    @SerializedName("FamilyName")
    @Expose
    private String familyName;
    @SerializedName("Email")
    @Expose
    private String email;
    @SerializedName("Gender")
    @Expose
    private boolean gender;
    @SerializedName("DateOfBirth")
    @Expose
    private Date dateOfBirth;
    @SerializedName("Nationality")
    @Expose
    private String nationality;
    /**
     * It has no setter, so only Gson or Realm fill it.
     */
    @SerializedName("Code")
    @Expose
    private String code;
    /**
     * A linked object, stored by Realm as a reference to a separate SchoolObject row.
     */
    @SerializedName("School")
    @Expose
    private SchoolObject school;

    /**
     * Local flag; LocalDB queries it by this exact field name.
     */
    private boolean isMyProfile;

    /**
     * The tasks of this profile. TaskObject.profiles is the backlink of this field, so its name
     * must stay "tasks".
     */
    private RealmList<TaskObject> tasks = new RealmList<>();

    /**
     * Selection of the chip in the task list; never persisted.
     */
    @Ignore
    private boolean profileSelected;

    public String getUuid() {
        return uuid;
    }

    /**
     * Set it only before the profile is managed by Realm, because Realm refuses to change a
     * primary key afterwards.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean getGender() {
        return gender;
    }

    public void setGender(boolean gender) {
        this.gender = gender;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getCode() {
        return code;
    }

    public SchoolObject getSchool() {
        return school;
    }

    /**
     * It has no getter; its value is only seen through queries.
     */
    public void setMyProfile(boolean myProfile) {
        isMyProfile = myProfile;
    }

    /**
     * This returns the list itself, not a copy. On a managed profile, adding or removing tasks
     * must run inside a Realm write transaction.
     */
    public RealmList<TaskObject> getTasks() {
        return tasks;
    }

    /**
     * Both getters read the same ignored field. A profile read again from Realm therefore starts
     * with it false, and the selection lives only on the instance that was set.
     */
    public boolean isProfileSelected() {
        return profileSelected;
    }

    public boolean getProfileSelected() {
        return profileSelected;
    }

    public void setProfileSelected(boolean profileSelected) {
        this.profileSelected = profileSelected;
    }
}
