package zalrofen.b12.zalrofen.main.objects.local;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of the message-configuration request: what a new task may be made of.
 */
public class CreateTaskConfigurations {

    @SerializedName("Categories")
    @Expose
    private List<ConfigurationItemObject> categories;
    @SerializedName("Reminders")
    @Expose
    private List<ConfigurationItemObject> reminders;
    @SerializedName("Recipients")
    @Expose
    private List<RecipientObject> recipients;
    /**
     * Upload targets in the order documents, photos, audio, video.
     */
    @SerializedName("BlobContainers")
    @Expose
    private List<BlobContainer> blobContainers;

    public List<ConfigurationItemObject> getCategories() {
        return categories;
    }

    public List<ConfigurationItemObject> getReminders() {
        return reminders;
    }

    public List<RecipientObject> getRecipients() {
        return recipients;
    }

    public List<BlobContainer> getBlobContainers() {
        return blobContainers;
    }

    /**
     * A storage container: its URL and the shared access token (a query string) appended to it.
     */
    public static class BlobContainer {

        @SerializedName("SasUri")
        @Expose
        private String sasUri;
        @SerializedName("SASToken")
        @Expose
        private String sasToken;

        public String getSasUri() {
            return sasUri;
        }

        public String getSasToken() {
            return sasToken;
        }
    }
}
