/*
 * Pairs a user id with a picture location, both as text, and the setters take any value, null
 * included, without checks.
 */
package com.jaldeza.apps.yaarri.model;

/**
 * One entry of the starProfileList of the HomeScreen reply.
 */
public class StarProfile {

    private String userID;
    private String profilePic;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }
}
