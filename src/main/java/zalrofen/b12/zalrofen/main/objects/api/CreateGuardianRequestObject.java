/*
 * Gson request body carrying the children's codes and the device id. Its fields are only written
 * through setters and are serialized under the capitalized JSON names.
 */
package zalrofen.b12.zalrofen.main.objects.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body that links children to a guardian by their codes.
 */
public class CreateGuardianRequestObject {

    @SerializedName("Codes")
    @Expose
    private List<String> codes;
    @SerializedName("DeviceId")
    @Expose
    private String deviceId;

    public void setCodes(List<String> codes) {
        this.codes = codes;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
