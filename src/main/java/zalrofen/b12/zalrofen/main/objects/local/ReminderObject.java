package zalrofen.b12.zalrofen.main.objects.local;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * A reminder set on a task, kept until it fires. One reminder per task: a new one replaces the
 * old.
 */
public class ReminderObject extends RealmObject {

    @PrimaryKey
    private String taskId;
    private Date date;
    private int reminderId;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getReminderId() {
        return reminderId;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }
}
