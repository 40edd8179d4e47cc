package zalrofen.b12.zalrofen.main.objects.local;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Holder object to save parent student organization
 */
public class SchoolObject extends RealmObject{
    /**
     * The "Value" field is also the Realm primary key, so it must be unique among stored schools.
     */
    @SerializedName("Value")
    @Expose
    @PrimaryKey
    private String id;
    @SerializedName("NameAr")
    @Expose
    private String nameAr;
    @SerializedName("NameEn")
    @Expose
    private String nameEn;

    public String getId() {
        return id;
    }

/*
* The method assigns the unique identifier value
*
* @param id the unique identifier value to be assigned*/
    public void setId(String id) {
        this.id = id;
    }

    public String getNameEn() {
        return nameEn;
    }

/*    The method assigns the English name
*
            * @param nameEn English name to be assigned*/
    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameAr() {
        return nameAr;
    }
/*    The method assigns the Arabic name
*
    * @param nameAr Arabic name to be assigned*/
    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    /**
     * Shows only the English name and returns null when nameEn was never set.
     */
    public String toString() {
        return nameEn;
    }
}
