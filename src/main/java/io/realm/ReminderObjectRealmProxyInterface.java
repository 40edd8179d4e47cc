/*
 * Declares getter and setter pairs for a reminder's task id, date and reminder id.
 */
package io.realm;

import java.util.Date;

public interface ReminderObjectRealmProxyInterface {
    public String realmGet$taskId();
    public void realmSet$taskId(String taskId);
    public Date realmGet$date();
    public void realmSet$date(Date date);
    /**
     * The primitive int means reminderId cannot be null.
     */
    public int realmGet$reminderId();
    public void realmSet$reminderId(int reminderId);
}
