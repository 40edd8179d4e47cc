package zalrofen.b12.zalrofen.main.objects.local;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Holder object for one attachment of a task
 */
public class FileObject extends RealmObject {

    @SerializedName("FileName")
    @Expose
    private String fileName;
    /**
     * Size in bytes, held as a String; FileUtils.getFileSize turns it into a readable text.
     */
    @SerializedName("FileSize")
    @Expose
    private String fileSize;
    @SerializedName("FileUrl")
    @Expose
    private String fileUrl;
    /**
     * One of "photo", "video", "audio" or "doc".
     */
    @SerializedName("Type")
    @Expose
    private String type;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
