package zalrofen.b12.zalrofen.main.objects.local;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Build numbers below which the app must (mandatory) or may (optional) be updated.
 */
public class AppVersionConfiguration {

    @SerializedName("AndroidMandatoryVersion")
    @Expose
    private String androidMandatoryVersion;
    @SerializedName("AndroidOptionalVersion")
    @Expose
    private String androidOptionalVersion;

    public String getAndroidMandatoryVersion() {
        return androidMandatoryVersion;
    }

    public String getAndroidOptionalVersion() {
        return androidOptionalVersion;
    }
}
