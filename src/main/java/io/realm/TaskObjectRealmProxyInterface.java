/*
 * Declares realmGet$/realmSet$ accessor pairs, one for each field of a task kept in Realm. Every
 * field has a getter and a setter of matching type, except profiles, which has only a getter.
 * Scalar fields use String, boolean, int, Integer and Date. Collection fields use RealmList of
 * String, RecipientObject or FileObject.
 */
package io.realm;

import zalrofen.b12.zalrofen.main.objects.local.FileObject;
import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.objects.local.RecipientObject;

import java.util.Date;

public interface TaskObjectRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$taskId();
    public void realmSet$taskId(String value);
    /**
     * Primitive boolean flags cannot hold null, so each one always reads as true or false.
     */
    public boolean realmGet$active();
    public void realmSet$active(boolean value);
    /**
     * Date is an object type, so each date field may be null.
     */
    public Date realmGet$taskTime();
    public void realmSet$taskTime(Date value);
    public Date realmGet$reminderTime();
    public void realmSet$reminderTime(Date value);
    public Date realmGet$created();
    public void realmSet$created(Date value);
    public Date realmGet$modifyDate();
    public void realmSet$modifyDate(Date value);
    public boolean realmGet$approved();
    public void realmSet$approved(boolean value);
    public boolean realmGet$deleted();
    public void realmSet$deleted(boolean value);
    public boolean realmGet$markRead();
    public void realmSet$markRead(boolean value);
    public boolean realmGet$markDelivered();
    public void realmSet$markDelivered(boolean value);
    public boolean realmGet$urgent();
    public void realmSet$urgent(boolean value);
    public int realmGet$categoryId();
    public void realmSet$categoryId(int value);
    public String realmGet$categoryFlag();
    public void realmSet$categoryFlag(String value);
    public String realmGet$categoryName();
    public void realmSet$categoryName(String value);
    /**
     * statusId is a boxed Integer, so it may be null, while the primitive int categoryId cannot
     * be.
     */
    public Integer realmGet$statusId();
    public void realmSet$statusId(Integer value);
    public String realmGet$descriptionHTML();
    public void realmSet$descriptionHTML(String value);
    /**
     * images holds plain strings in a RealmList, while the other list fields hold model objects.
     */
    public RealmList<String> realmGet$images();
    public void realmSet$images(RealmList<String> value);
    public RealmList<RecipientObject> realmGet$recipients();
    public void realmSet$recipients(RealmList<RecipientObject> value);
    /**
     * files, audios, videos and imageFiles all hold FileObject elements, so only the accessor
     * names tell these lists apart.
     */
    public RealmList<FileObject> realmGet$files();
    public void realmSet$files(RealmList<FileObject> value);
    public RealmList<FileObject> realmGet$audios();
    public void realmSet$audios(RealmList<FileObject> value);
    public RealmList<FileObject> realmGet$videos();
    public void realmSet$videos(RealmList<FileObject> value);
    public RealmList<FileObject> realmGet$imageFiles();
    public void realmSet$imageFiles(RealmList<FileObject> value);
    public String realmGet$orgLogoUrl();
    public void realmSet$orgLogoUrl(String value);
    /**
     * profiles has no setter because a RealmResults is a query result, not a list that can be
     * assigned.
     */
    public RealmResults<ProfileObject> realmGet$profiles();
    /**
     * taskId2 is an int, kept apart from the String taskId with its own pair.
     */
    public int realmGet$taskId2();
    public void realmSet$taskId2(int value);
    public String realmGet$createdBy();
    public void realmSet$createdBy(String value);
    public String realmGet$createdById();
    public void realmSet$createdById(String value);
}
