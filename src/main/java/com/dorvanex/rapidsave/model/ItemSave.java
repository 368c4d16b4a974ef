/*
 * Holds one saved post as a Realm-persisted record: the poster's avatar URL and name, a share
 * link, image and video links, a local image path and a time string. Instances are filled through
 * the full constructor or the setters, and the list adapter reads them back to draw a card. An
 * empty linkVideo is how that adapter tells a photo-only post from a video.
 */
package com.dorvanex.rapidsave.model;

import io.realm.RealmObject;

public class ItemSave extends RealmObject {

    /**
     * Every field is a plain String with no validation; time is kept as ready-made text rather
     * than a date, so the adapter shows it exactly as stored.
     */
    private String id;
    private String profilePicUrl;
    private String userName;
    private String linkShare;
    private String linkImage;
    private String linkVideo;
    private String pathImage;
    private String time;

    /**
     * Realm creates instances through this no-argument constructor when it reads stored records,
     * so it has to stay.
     */
    public ItemSave() {
    }

    public ItemSave(String id, String profilePicUrl, String userName,
                    String linkShare, String linkImage, String linkVideo,
                    String pathImage, String time) {
        this.id = id;
        this.profilePicUrl = profilePicUrl;
        this.userName = userName;
        this.linkShare = linkShare;
        this.linkImage = linkImage;
        this.linkVideo = linkVideo;
        this.pathImage = pathImage;
        this.time = time;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLinkShare() {
        return linkShare;
    }

    public void setLinkShare(String linkShare) {
        this.linkShare = linkShare;
    }

    public String getLinkImage() {
        return linkImage;
    }

    public void setLinkImage(String linkImage) {
        this.linkImage = linkImage;
    }

    public String getLinkVideo() {
        return linkVideo;
    }

    public void setLinkVideo(String linkVideo) {
        this.linkVideo = linkVideo;
    }

    public String getPathImage() {
        return pathImage;
    }

    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    /**
     * Second accessor pair for the same userName field; getUsername and getUserName return the
     * same value, and either setter overwrites it.
     */
    public String getUsername() {
        return userName;
    }

    public void setUsername(String username) {
        this.userName = username;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Prints every field for logging; time is printed without quotes, unlike the other fields.
     */
    @Override
    public String toString() {
        return "ItemSave{" +
                "id='" + id + '\'' +
                ", profilePicUrl='" + profilePicUrl + '\'' +
                ", userName='" + userName + '\'' +
                ", linkShare='" + linkShare + '\'' +
                ", linkImage='" + linkImage + '\'' +
                ", linkVideo='" + linkVideo + '\'' +
                ", pathImage='" + pathImage + '\'' +
                ", time=" + time +
                '}';
    }
}
