/*
 * Holds one notification record as eight text fields reached through getter and setter pairs.
 * Nothing is parsed or checked, so each field keeps exactly what its setter last received and
 * stays null until then. Filling it is left entirely to the reader of the stored rows.
 */
package com.jaldeza.apps.yaarri.model;

/**
 * One stored push notification, as DBAdapter.getnotificationList reads it back.
 */
public class GCMNotification {

    private String id;
    /**
     * Kept apart from id; the class does not relate the two identifiers.
     */
    private String notificationid;
    private String userId;
    private String message;
    private String description;
    private String imageIcon;
    /**
     * Stored as given text and never parsed here.
     */
    private String date;
    /**
     * Held as a string rather than a boolean, so callers compare its text value.
     */
    private String isRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNotificationid() {
        return notificationid;
    }

    public void setNotificationid(String notificationid) {
        this.notificationid = notificationid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageIcon() {
        return imageIcon;
    }

    public void setImageIcon(String imageIcon) {
        this.imageIcon = imageIcon;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}
