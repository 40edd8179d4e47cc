/*
 * Holds the staff configuration returned by the user-configuration endpoint, which Gson fills by
 * matching each PascalCase JSON key named in @SerializedName to a field. Keys absent from the
 * response leave object fields null and boolean fields false, so a missing permission flag reads
 * as not granted. The getters and setters only read and write the fields, with no checks or
 * copying.
 */
package zalrofen.b12.zalrofen.main.objects.local;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserConfigurations {

    /**
     * Nested profile of the signed-in account, parsed by the same key-mapping rules; it is null
     * when the response omits the Account key.
     */
    @SerializedName("Account")
    @Expose
    private ProfileObject account;
    /**
     * Outcome flag of the request; the two message fields below carry the server's text in English
     * and in Arabic.
     */
    @SerializedName("Success")
    @Expose
    private boolean success;
    @SerializedName("MessageEn")
    @Expose
    private String messageEn;
    @SerializedName("MessageAr")
    @Expose
    private String messageAr;
    @SerializedName("OrganizationImgUrl")
    @Expose
    private String organizationImgUrl;
    /**
     * The annotation value, not the field name, must match the server key, so renaming the Java
     * field keeps parsing intact while editing the string breaks it.
     */
    @SerializedName("ViewOthersMessagesPermission")
    @Expose
    private boolean canViewOthersMessagesPermission;
    @SerializedName("ApprovalPermission")
    @Expose
    private boolean canApprovePermission;
    /**
     * Nested version settings object; like every object field here it stays null if the key is
     * missing.
     */
    @SerializedName("AppVersionConfiguration")
    @Expose
    private AppVersionConfiguration appVersionConfiguration;

    public boolean isCanApprovePermission() {
        return canApprovePermission;
    }

    public void setCanApprovePermission(boolean canApprovePermission) {
        this.canApprovePermission = canApprovePermission;
    }

    public ProfileObject getAccount() {
        return account;
    }

    public void setAccount(ProfileObject account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessageEn() {
        return messageEn;
    }

    public void setMessageEn(String messageEn) {
        this.messageEn = messageEn;
    }

    public String getMessageAr() {
        return messageAr;
    }

    public void setMessageAr(String messageAr) {
        this.messageAr = messageAr;
    }

    public String getOrganizationImgUrl() {
        return organizationImgUrl;
    }

    public void setOrganizationImgUrl(String organizationImgUrl) {
        this.organizationImgUrl = organizationImgUrl;
    }

    public boolean isCanViewOthersMessagesPermission() {
        return canViewOthersMessagesPermission;
    }

    public void setCanViewOthersMessagesPermission(boolean canViewOthersMessagesPermission) {
        this.canViewOthersMessagesPermission = canViewOthersMessagesPermission;
    }

    public AppVersionConfiguration getAppVersionConfiguration() {
        return appVersionConfiguration;
    }

    public void setAppVersionConfiguration(AppVersionConfiguration appVersionConfiguration) {
        this.appVersionConfiguration = appVersionConfiguration;
    }
}
