/*
 * Plain data holder for one profile. Each private field is reached through a getter and setter
 * pair, except for the two public player flags, which list rows read and write directly. Nothing
 * is derived or validated, so a field keeps exactly what its setter last received, and two objects
 * for the same profile share no state. The object is mutable and has no synchronization, so
 * changes made on one thread have no visibility guarantee on another.
 */
package com.jaldeza.apps.yaarri.model;

/**
 * A profile as the lists, the favourites table and the profile screens hold it. Every value is text.
 */
public class User {
    /** Row state of the voice-clip player in the search and star-profile lists. */
    public boolean isPlayingAudio;
    /**
     * A second player flag kept beside isPlayingAudio. Both are plain public booleans that start
     * false in a new object, and no method in this class reads or changes either one.
     */
    public boolean hasStartedPlaying;


    /**
     * The profile fields below have no defaults, so each stays null until its setter runs.
     */
    private String about;
    /**
     * age and dob are stored independently; setting one never updates the other.
     */
    private String age;
    private String blockStatus;
    private String city;
    private String date;
    private String dob;
    private String drinking;
    private String gender;
    private String hereFor;
    private String hereforprofile;
    /**
     * id and userId are separate fields with no link between them here, so copy whichever one the
     * reader of the object expects.
     */
    private String id;
    /**
     * imgUrl and profilePic are likewise independent; neither setter fills the other.
     */
    private String imgUrl;
    private String interest;
    /**
     * isFavourite, likeStatus and the login fields hold text, so callers compare string values
     * rather than test booleans.
     */
    private String isFavourite;
    private String likeStatus;
    private String location;
    private String loginStatus;
    private String loginStatusChat;
    private String loginViaFaceBook;
    private String loginViaGoogle;
    /**
     * mobileNumber and phoneNumber are two distinct fields; filling one leaves the other
     * untouched.
     */
    private String mobileNumber;
    private String name;
    /**
     * numLikes and userRating arrive as text and must be parsed before any arithmetic; a null or
     * non-numeric value is not caught here.
     */
    private String numLikes;
    private String phoneNumber;
    private String preference;
    private String profilePic;
    private String profileType;
    private String relationship;
    private String roasterID;
    private String smoking;
    private String userId;
    private String userRating;
    /**
     * Stored as given; nothing here checks its form.
     */
    private String voiceUrl;
    private String workedu;

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setBlockStatus(String blockStatus) {
        this.blockStatus = blockStatus;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getDrinking() {
        return drinking;
    }

    public void setDrinking(String drinking) {
        this.drinking = drinking;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHereFor() {
        return hereFor;
    }

    public void setHereFor(String hereFor) {
        this.hereFor = hereFor;
    }

    public String getHereforprofile() {
        return hereforprofile;
    }

    public void setHereforprofile(String hereforprofile) {
        this.hereforprofile = hereforprofile;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(String isFavourite) {
        this.isFavourite = isFavourite;
    }

    public String getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(String likeStatus) {
        this.likeStatus = likeStatus;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getLoginStatusChat() {
        return loginStatusChat;
    }

    public void setLoginStatusChat(String loginStatusChat) {
        this.loginStatusChat = loginStatusChat;
    }

    public String getLoginViaFaceBook() {
        return loginViaFaceBook;
    }

    public void setLoginViaFaceBook(String loginViaFaceBook) {
        this.loginViaFaceBook = loginViaFaceBook;
    }

    public String getLoginViaGoogle() {
        return loginViaGoogle;
    }

    public void setLoginViaGoogle(String loginViaGoogle) {
        this.loginViaGoogle = loginViaGoogle;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumLikes() {
        return numLikes;
    }

    public void setNumLikes(String numLikes) {
        this.numLikes = numLikes;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPreference() {
        return preference;
    }

    public void setPreference(String preference) {
        this.preference = preference;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getProfileType() {
        return profileType;
    }

    public void setProfileType(String profileType) {
        this.profileType = profileType;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getRoasterID() {
        return roasterID;
    }

    public void setRoasterID(String roasterID) {
        this.roasterID = roasterID;
    }

    public String getSmoking() {
        return smoking;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserRating() {
        return userRating;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getWorkedu() {
        return workedu;
    }

    public void setWorkedu(String workedu) {
        this.workedu = workedu;
    }
}
