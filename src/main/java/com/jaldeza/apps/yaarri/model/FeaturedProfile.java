/*
 * Plain holder for one profile. Every reply value is kept as a String, numbers and flags included,
 * with no parsing, checking or defaults, so each field stays null until its setter runs. Apart
 * from the server's favourite text, only isFav is a boolean, and it is a public field.
 */
package com.jaldeza.apps.yaarri.model;

/**
 * One card of the home grid and the swipe pager, filled from a featuredProfileList entry of the
 * HomeScreen reply. The footer row of HomeDataAdapter is an instance with every field null.
 */
public class FeaturedProfile {

    /**
     * All String fields start null, so code reading them must expect null; that is also how the
     * footer instance looks.
     */
    private String userID;
    private String userName;
    /**
     * age, like numLikes, is stored as the reply's text, so any arithmetic needs parsing by the
     * caller.
     */
    private String age;
    private String city;
    private String profilePic;
    private String voiceUrl;
    private String phoneNumber;
    private String gender;
    private String loginStatus;
    private String about;
    private String loginStatusChat;
    private String rosterId;
    private String workedu;
    private String drinking;
    private String smoking;
    private String relationship;
    private String hereforprofile;
    private String blockStatus;
    private String numLikes;
    private String likeStatus;
    /**
     * Holds the favourite value from the reply, while isFav below is set locally during binding;
     * nothing here keeps the two in step.
     */
    private String favourite;
    /**
     * Both login-provider fields stay text as sent, and nothing here turns them into booleans.
     */
    private String loginViaFacebook;
    private String loginViaGoogle;
    private String profileType;
    /**
     * Set by HomeDataAdapter from the local favourites table while binding.
     */
    public boolean isFav;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getLoginStatusChat() {
        return loginStatusChat;
    }

    public void setLoginStatusChat(String loginStatusChat) {
        this.loginStatusChat = loginStatusChat;
    }

    public String getRosterId() {
        return rosterId;
    }

    public void setRosterId(String rosterId) {
        this.rosterId = rosterId;
    }

    public String getWorkedu() {
        return workedu;
    }

    public void setWorkedu(String workedu) {
        this.workedu = workedu;
    }

    public String getDrinking() {
        return drinking;
    }

    public void setDrinking(String drinking) {
        this.drinking = drinking;
    }

    public String getSmoking() {
        return smoking;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getHereforprofile() {
        return hereforprofile;
    }

    public void setHereforprofile(String hereforprofile) {
        this.hereforprofile = hereforprofile;
    }

    public String getBlockStatus() {
        return blockStatus;
    }

    public void setBlockStatus(String blockStatus) {
        this.blockStatus = blockStatus;
    }

    public String getNumLikes() {
        return numLikes;
    }

    public void setNumLikes(String numLikes) {
        this.numLikes = numLikes;
    }

    public String getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(String likeStatus) {
        this.likeStatus = likeStatus;
    }

    public String getFavourite() {
        return favourite;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    public String getLoginViaFacebook() {
        return loginViaFacebook;
    }

    public void setLoginViaFacebook(String loginViaFacebook) {
        this.loginViaFacebook = loginViaFacebook;
    }

    public String getLoginViaGoogle() {
        return loginViaGoogle;
    }

    public void setLoginViaGoogle(String loginViaGoogle) {
        this.loginViaGoogle = loginViaGoogle;
    }

    public String getProfileType() {
        return profileType;
    }

    public void setProfileType(String profileType) {
        this.profileType = profileType;
    }
}
