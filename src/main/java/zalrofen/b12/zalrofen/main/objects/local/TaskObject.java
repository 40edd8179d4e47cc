package zalrofen.b12.zalrofen.main.objects.local;

import android.content.Context;

import zalrofen.b12.zalrofen.R;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holder object to save all data related to student task
 */
public class TaskObject extends RealmObject {

    @SerializedName("OrgLogoURL")
    @Expose
    private String orgLogoUrl;
    @SerializedName("Name")
    @Expose
    @Index
    private String name;


    /**
     * String primary key taken from "TaskId". equals also compares it, so two stored tasks must
     * never share it.
     */
    @SerializedName("TaskId")
    @Expose
    @PrimaryKey
    private String taskId;

    @SerializedName("Description")
    @Expose
    @Index
    private String description;
    @SerializedName("DescriptionHTML")
    @Expose
    @Index
    private String descriptionHTML;
    @SerializedName("Modified")
    @Expose
    private Date modifyDate;
    @SerializedName("TaskTime")
    @Expose
    @Index
    private Date taskTime;
    @SerializedName("Created")
    @Expose
    private Date created;
    @SerializedName("Reminders")
    @Expose
    @Ignore
    private ArrayList<Integer> reminders;
    /**
     * Local-only flag that is never persisted. It is false on every new instance and after reading
     * from Realm.
     */
    @Ignore
    private boolean isPagination;
    @SerializedName("ReminderTime")
    @Expose
    @Index
    private Date reminderTime;
    @SerializedName("Urgent")
    @Expose
    @Index
    private boolean urgent;
    @SerializedName("CreatedBy")
    @Expose
    private String createdBy;
    @SerializedName("Id")
    @Expose
    private int taskId2;
    @SerializedName("CreatedById")
    @Expose
    private String createdById;
    @SerializedName("CategoryId")
    @Expose
    private int categoryId;
    @SerializedName("CategoryName")
    @Expose
    @Index
    private String categoryName;
    @SerializedName("CategoryFlag")
    @Expose
    private String categoryFlag;
    @SerializedName("Approved")
    @Expose
    private boolean approved;
    @SerializedName("Deleted")
    @Expose
    private boolean deleted;
    /**
     * Boxed so a missing "StatusID" stays null rather than 0. getStatus relies on that difference.
     */
    @SerializedName("StatusID")
    @Expose
    private Integer statusId;
    @SerializedName("MarkRead")
    @Expose
    private boolean markRead;
    @SerializedName("Active")
    @Expose
    private boolean active;
    @SerializedName("MarkDelivered")
    @Expose
    private boolean markDelivered;


    @SerializedName("Groups")
    @Expose
    @Ignore
    private List<String> groups;


    @SerializedName("Individuals")
    @Expose
    @Ignore
    private List<String> individuals;

    @SerializedName("Images")
    @Expose
    private RealmList<String> images;

    @SerializedName("Files")
    @Expose
    private RealmList<FileObject> files;

    @SerializedName("Videos")
    @Expose
    private RealmList<FileObject> videos;

    @SerializedName("Recipients")
    @Expose
    private RealmList<RecipientObject> recipients;

    @SerializedName("ImagesList")
    @Expose
    private RealmList<FileObject> imageFiles;
    @SerializedName("Audios")
    @Expose
    private RealmList<FileObject> audios;

    /**
     * Backlink that Realm fills from every ProfileObject whose "tasks" list holds this task, so
     * the name must match that field. It is read-only and stays null on an object Realm does not
     * manage.
     */
    @LinkingObjects("tasks")
    private RealmResults<ProfileObject> profiles;

    @Ignore
    private List<ProfileObject> linkedProfiles;

    /**
     * profiles stays null until Realm manages the object. linkedProfiles starts as an empty
     * unmanaged list, so getReceiverIds sees null only after setLinkedProfiles(null).
     */
    public TaskObject() {
        profiles = null;
        linkedProfiles = new RealmList<>();
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public RealmResults<ProfileObject> getProfiles() {
        return profiles;
    }

    public String getOrgLogoUrl() {
        return orgLogoUrl;
    }

/*
* Assigns the value of the organization's logo
        *
        * @param orgLogoUrl (organization logo url)*/
    public void setOrgLogoUrl(String orgLogoUrl) {
        this.orgLogoUrl = orgLogoUrl;
    }

    public String getName() {
        return name;
    }

/*    The method assigns the value of the task name
*
            * @param name (task name)*/
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

/*    The method assigns the value of the task description
*
            * @param task's description*/
    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionHTML() {
        return descriptionHTML;
    }

/*    The method assigns the value of the HTML version of the task description
*
            * @param HTML description of the task*/
    public void setDescriptionHTML(String descriptionHTML) {
        this.descriptionHTML = descriptionHTML;
    }

    public Date getTaskTime() {
        return taskTime;
    }

/*    The method assigns the value of the task time
*
            * @param taskTime (task's time)*/
    public void setTaskTime(Date taskTime) {
        this.taskTime = taskTime;
    }

    public Date getCreated() {
        return created;
    }

/*    The method assigns the value of the task's creation time
*
            * @param created (task's creation time*/
    public void setCreated(Date created) {
        this.created = created;
    }

    public boolean isUrgent() {
        return urgent;
    }

/*    The method assigns the value, whether the task is urgent or not
*
            * @param urgent is true if the task is urgent, false otherwise*/
    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public String getCreatedBy() {
        return createdBy;
    }

/*    The method assigns the value of the name of the person who created the task
*
            * @param createdBy  the name of the person who created the task*/
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public int getCategoryId() {
        return categoryId;
    }

/*    The method assigns the value of the task category identifier
*
            * @param categoryId (task category identifier*/
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

/*    The method assigns the value of the name of the task category
*
            * @param categoryName (name of the task category*/
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryFlag() {
        return categoryFlag;
    }

/*    The method assigns the value of the flag for the task category
*
            * @param categoryFlag (task category flag*/
    public void setCategoryFlag(String categoryFlag) {
        this.categoryFlag = categoryFlag;
    }

    public List<ProfileObject> getLinkedProfiles() {
        return linkedProfiles;
    }

    public void setLinkedProfiles(List<ProfileObject> linkedProfiles) {
        this.linkedProfiles = linkedProfiles;
    }

    public RealmList<String> getImages() {
        return images;
    }

/*  This method adds task attachments (photo, video, audio and document) to the list and returns it
*
            * @return list of task attachments*/
    public List<FileObject> getAllAttachments() {
        // The order is always photos, videos, audio, then documents. A null list is skipped, so
        // the result is never null. Each attachment object's own type is overwritten, and the
        // returned list holds those same objects.
        List<FileObject> list = new ArrayList<>();
        if (getImageFiles() != null) {
            for (FileObject fileObject : getImageFiles()) {
                fileObject.setType("photo");
                list.add(fileObject);
            }
        }
        if (getVideos() != null) {
            for (FileObject fileObject : getVideos()) {
                fileObject.setType("video");
                list.add(fileObject);
            }
        }
        if (getAudios() != null) {

            for (FileObject fileObject : getAudios()) {
                fileObject.setType("audio");
                list.add(fileObject);
            }
        }
        if (getFiles() != null) {
            for (FileObject fileObject : getFiles()) {
                fileObject.setType("doc");
                list.add(fileObject);
            }
        }
        return list;
    }

/*    Assigns the value of an image list for the task
*
            * @param images [photo list]*/
    public void setImages(RealmList<String> images) {
        // Stores the given RealmList itself. The ArrayList overload below copies instead.
        this.images = images;
    }

    /**
     * Copies into a new unmanaged RealmList, so imagesList must not be null. A bare null argument
     * does not compile, because both setImages overloads accept it.
     */
    public void setImages(ArrayList<String> imagesList) {
        this.images = new RealmList<>();
        this.images.addAll(imagesList);
    }

    public RealmList<FileObject> getFiles() {
        return files;
    }

/*    Assigns the value of the file list for the task
*
            * @param files  file list*/
    public void setFiles(RealmList<FileObject> files) {
        this.files = files;
    }

    /**
     * Copies like setImages(ArrayList), so filesList must not be null.
     */
    public void setFiles(ArrayList<FileObject> filesList) {
        this.files = new RealmList<>();
        this.files.addAll(filesList);
    }

    public RealmList<FileObject> getVideos() {
        return videos;
    }

/*    Assigns the value of the list of videos for the task
*
            * @param videos the video list*/
    public void setVideos(List<FileObject> videos) {
        // Always copies into a new RealmList, so later changes to the caller's list are not seen
        // here. videos must not be null.
        this.videos = new RealmList<>();
        this.videos.addAll(videos);

    }

    public Date getReminderTime() {
        return reminderTime;
    }

/*    The method assigns the value of the next reminder for the task
*
            * @param reminderTime [next reminder for the task*/
    public void setReminderTime(Date reminderTime) {
        this.reminderTime = reminderTime;
    }

    public int getTaskId2() {
        return taskId2;
    }

/*    The method assigns the value of the task ID
*
            * @param the task ID*/
    public void setTaskId2(int taskId2) {
        this.taskId2 = taskId2;
    }

    public boolean isMarkDelivered() {
        return markDelivered;
    }

/*    The method assigns the value of whether the task was delivered or not
*
            * @param markDelivered is false if the task is not delivered, and true if it is delivered*/
    public void setMarkDelivered(boolean markDelivered) {
        this.markDelivered = markDelivered;
    }

    public boolean isMarkRead() {
        return markRead;
    }

/*    The method assigns the value of whether the task was read or not
*
            * @param markRead is false if the task has not been read, and true if it was read*/
    public void setMarkRead(boolean markRead) {
        this.markRead = markRead;
    }

    public boolean isPagination() {
        return isPagination;
    }

    public void setPagination(boolean pagination) {
        isPagination = pagination;
    }

    public boolean isActive() {
        return active;
    }

/*    The method assigns the value of whether the task is active or not
*
            * @param active value is true if the task is active, and false if it isn't*/
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

/*    Returns the list of UUIDs of the linked profiles of this task*/
    public List<String> getReceiverIds() {
        // Profiles with a null UUID are left out. When no profiles are linked, the result is an
        // empty list, never null.
        List<ProfileObject> list = getLinkedProfiles();
        List<String> recipientIds = new ArrayList<>();
        if (list != null) {
            for (ProfileObject profileObject : list) {
                String uuid = profileObject.getUuid();
                if (uuid != null)
                    recipientIds.add(uuid);
            }
        }
        return recipientIds;
    }

    public RealmList<RecipientObject> getRecipients() {
        return recipients;
    }

/*    The method assigns the value of the list of recipients of the task
*
            * @param recipients the list of recipients*/
    public void setRecipients(RealmList<RecipientObject> recipients) {
        this.recipients = recipients;
    }

    /**
     * Copies like setImages(ArrayList), so recipientsList must not be null.
     */
    public void setRecipients(ArrayList<RecipientObject> recipientsList) {
        this.recipients = new RealmList<>();
        this.recipients.addAll(recipientsList);
    }

    public Integer getStatusId() {
        return statusId;
    }

/*    The method assigns the value of the current state of the task
*
            * @param statusId task status (1 means pending, 2 means approved)*/
    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public ArrayList<Integer> getReminders() {
        return reminders;
    }

/*    The method assigns the reminders of the task
*
            * @param reminders the task's reminders*/
    public void setReminders(ArrayList<Integer> reminders) {
        this.reminders = reminders;
    }

    public String getStatus(Context context){
        // Only 1 maps to pending and 2 to approved. A null statusId or any other value gives an
        // empty string, never null.
        String status = "";
        if (statusId != null){
            if (statusId == 1)
                status = context.getString(R.string.pending_task);
            else if (statusId == 2)
                status = context.getString(R.string.approved_task);
        }
        return status;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TaskObject) {
            TaskObject task = (TaskObject)obj;
            // Two different instances with the same taskId are equal. If either id is null,
            // RealmObject's own equality decides instead.
            if (taskId != null && task.taskId != null)
                return taskId.equals(task.taskId);
        }

        return super.equals(obj);
    }

    /**
     * Follows equals: tasks with the same taskId share a hash code.
     */
    @Override
    public int hashCode() {
        return taskId != null ? taskId.hashCode() : super.hashCode();
    }

    public List<FileObject> getImageFiles() {
        return imageFiles;
    }

    public void setImageFiles(List<FileObject> imageFiles) {
        // A plain List argument is always copied. A RealmList argument picks the more specific
        // overload further down, which keeps the list itself. For example, setImageFiles(new
        // ArrayList<>()) copies, while setImageFiles(realmList) stores realmList.
        this.imageFiles = new RealmList<>();
        this.imageFiles.addAll(imageFiles);
    }

    public List<String> getGroups() {
        return groups;
    }

/*    Assigns the list of IDs of the group recipients of the task
*
            * @param groups list of group IDs*/
    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public void setGroups() {
        // Rebuilds from recipients and replaces any earlier list. Only recipients of type 1 count
        // as groups. With no recipients the list is empty, not null.
        this.groups = new ArrayList<>();
        if (getRecipients() != null) {
            for (RecipientObject object : getRecipients()) {
                if (object.getType() == 1) {
                    this.groups.add(object.getId());
                }
            }
        }
    }

    public List<String> getIndividuals() {
        return individuals;
    }

/*    Assigns the list of IDs of the individual recipients of the task
*
            * @param individuals list of individual IDs*/
    public void setIndividuals(List<String> individuals) {
        this.individuals = individuals;
    }

    public void setIndividuals() {
        // Same rebuild for individuals, which are recipients of type 2. Recipients of any other
        // type are skipped.
        this.individuals = new ArrayList<>();
        if (getRecipients() != null) {
            for (RecipientObject object : getRecipients()) {
                if (object.getType() == 2) {
                    this.individuals.add(object.getId());
                }
            }
        }
    }

    public String getCreatedById() {
        return createdById;
    }

/*    This function assigns the ID of the person who created the task
*
            * @param ID of the person who created the task*/
    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

/*    This function assigns the list of image files*/
    public void setImageFiles(RealmList<FileObject> imageFiles) {
        // Keeps the given RealmList itself without copying it.
        this.imageFiles = imageFiles;
    }

    public RealmList<FileObject> getAudios() {
        return audios;
    }

/*    This function assigns the audio attachments of the task
*
            * @param audios*/
    public void setAudios(List<FileObject> audios) {
        // Copies like setVideos, so audios must not be null.
        this.audios = new RealmList<>();
        this.audios.addAll(audios);
    }

    public Date getModifyDate() {
        return modifyDate;
    }

/*    This function assigns the last modification date of the task
*
            * @param modifyDate the last modification date*/
    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    /**
     * On an object Realm manages, the proxy subclass overrides these realmGet$ and realmSet$
     * accessors. These bodies reach the fields directly only on an unmanaged instance.
     */
    public boolean realmGet$active() {
        return this.active;
    }

    public boolean realmGet$approved() {
        return this.approved;
    }

    public RealmList realmGet$audios() {
        return this.audios;
    }

    public String realmGet$categoryFlag() {
        return this.categoryFlag;
    }

    public int realmGet$categoryId() {
        return this.categoryId;
    }

    public String realmGet$categoryName() {
        return this.categoryName;
    }

    public Date realmGet$created() {
        return this.created;
    }

    public String realmGet$createdBy() {
        return this.createdBy;
    }

    public String realmGet$createdById() {
        return this.createdById;
    }

    public boolean realmGet$deleted() {
        return this.deleted;
    }

    public String realmGet$description() {
        return this.description;
    }

    public String realmGet$descriptionHTML() {
        return this.descriptionHTML;
    }

    public RealmList realmGet$files() {
        return this.files;
    }

    public RealmList realmGet$imageFiles() {
        return this.imageFiles;
    }

    public RealmList realmGet$images() {
        return this.images;
    }

    public boolean realmGet$markDelivered() {
        return this.markDelivered;
    }

    public boolean realmGet$markRead() {
        return this.markRead;
    }

    public Date realmGet$modifyDate() {
        return this.modifyDate;
    }

    public String realmGet$name() {
        return this.name;
    }

    public String realmGet$orgLogoUrl() {
        return this.orgLogoUrl;
    }

    public RealmResults realmGet$profiles() {
        return this.profiles;
    }

    public RealmList realmGet$recipients() {
        return this.recipients;
    }

    public Date realmGet$reminderTime() {
        return this.reminderTime;
    }

    public Integer realmGet$statusId() {
        return this.statusId;
    }

    public String realmGet$taskId() {
        return this.taskId;
    }

    public int realmGet$taskId2() {
        return this.taskId2;
    }

    public Date realmGet$taskTime() {
        return this.taskTime;
    }

    public boolean realmGet$urgent() {
        return this.urgent;
    }

    public RealmList realmGet$videos() {
        return this.videos;
    }

    public void realmSet$active(boolean value) {
        this.active = value;
    }

    public void realmSet$approved(boolean value) {
        this.approved = value;
    }

    public void realmSet$audios(RealmList value) {
        this.audios = value;
    }

    public void realmSet$categoryFlag(String value) {
        this.categoryFlag = value;
    }

    public void realmSet$categoryId(int value) {
        this.categoryId = value;
    }

    public void realmSet$categoryName(String value) {
        this.categoryName = value;
    }

    public void realmSet$created(Date value) {
        this.created = value;
    }

    public void realmSet$createdBy(String value) {
        this.createdBy = value;
    }

    public void realmSet$createdById(String value) {
        this.createdById = value;
    }

    public void realmSet$deleted(boolean value) {
        this.deleted = value;
    }

    public void realmSet$description(String value) {
        this.description = value;
    }

    public void realmSet$descriptionHTML(String value) {
        this.descriptionHTML = value;
    }

    public void realmSet$files(RealmList value) {
        this.files = value;
    }

    public void realmSet$imageFiles(RealmList value) {
        this.imageFiles = value;
    }

    public void realmSet$images(RealmList value) {
        this.images = value;
    }

    public void realmSet$markDelivered(boolean value) {
        this.markDelivered = value;
    }

    public void realmSet$markRead(boolean value) {
        this.markRead = value;
    }

    public void realmSet$modifyDate(Date value) {
        this.modifyDate = value;
    }

    public void realmSet$name(String value) {
        this.name = value;
    }

    public void realmSet$orgLogoUrl(String value) {
        this.orgLogoUrl = value;
    }

    public void realmSet$profiles(RealmResults value) {
        this.profiles = value;
    }

    public void realmSet$recipients(RealmList value) {
        this.recipients = value;
    }

    public void realmSet$reminderTime(Date value) {
        this.reminderTime = value;
    }

    public void realmSet$statusId(Integer value) {
        this.statusId = value;
    }

    public void realmSet$taskId(String value) {
        this.taskId = value;
    }

    public void realmSet$taskId2(int value) {
        this.taskId2 = value;
    }

    public void realmSet$taskTime(Date value) {
        this.taskTime = value;
    }

    public void realmSet$urgent(boolean value) {
        this.urgent = value;
    }

    public void realmSet$videos(RealmList value) {
        this.videos = value;
    }
}
