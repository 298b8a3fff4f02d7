/*
 * Carries one nearby user's data: the constructor fills six public string fields, and the private
 * profile and like fields are set afterwards through setters.
 */
package com.jaldeza.apps.yaarri;

public class AroundMeObject {

    public String userId, profilePic, range, userName, loginStatus,loginStatusChat;
    /**
     * The five profile fields start as empty strings, so their getters return "" until set, while
     * likestatus and noLikes start as null.
     */
    private String Workedu = "", Relationship = "", Smoking = "", Drinking = "", Herefor = "",likestatus,noLikes;

    public AroundMeObject(String userId, String profilePic, String range, String userName, String loginStatus, String loginStatusChat) {

        this.userId = userId;
        this.profilePic = profilePic;
        this.range = range;
        this.userName = userName;
        this.loginStatus = loginStatus;
        this.loginStatusChat = loginStatusChat;

    }

    public String getWorkedu() {
        return Workedu;
    }

    public void setWorkedu(String workedu) {
        Workedu = workedu;
    }

    public String getRelationship() {
        return Relationship;
    }

    public void setRelationship(String relationship) {
        Relationship = relationship;
    }

    public String getSmoking() {
        return Smoking;
    }

    public void setSmoking(String smoking) {
        Smoking = smoking;
    }

    public String getDrinking() {
        return Drinking;
    }

    public void setDrinking(String drinking) {
        Drinking = drinking;
    }

    /**
     * The getter and setter are named hereforprofile but read and write the Herefor field.
     */
    public String getHereforprofile() {
        return Herefor;
    }

    public void setHereforprofile(String hereforprofile) {
        this.Herefor = hereforprofile;
    }

    public void setLikeStatus(String status){
        likestatus=status;
    }

    public String getLikeStatus(){
        return likestatus;
    }

    /**
     * The like count is kept as text, so callers must parse it themselves if they need a number.
     */
    public void setNumLikes(String num){
        noLikes=num;
    }

    public String getNumLikes(){
        return noLikes;
    }



}
