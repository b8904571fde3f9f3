/*
 * Plain mutable holder for one media entry: a user name, profile picture URL, thumbnail URL, tray
 * URL, an item count and a list of tags, each read and written through its own getter and setter
 * with no checks.
 */
package utils;

import java.util.ArrayList;

public class MediaInfo {

    private String trayUrl;
    private String userName;
    private String thumbnail;
    private int count;
    /**
     * The list is kept and handed out by reference, so changes a caller makes to it show up here;
     * after the no-argument constructor it stays null until setTags is called.
     */
    private ArrayList<String> tags;
    private String profilePictureUrl;

    /**
     * Leaves every field at its default: null references and a count of 0.
     */
    public MediaInfo() {

    }

    /**
     * This constructor is package-private and leaves trayUrl null.
     */
    MediaInfo(String userName,String thumbnail,int count,ArrayList<String> tags,String profilePictureUrl){
        this.userName=userName;
        this.thumbnail=thumbnail;
        this.count=count;
        this.tags =tags;
        this.profilePictureUrl =profilePictureUrl;
    }

    public String getTrayUrl() {
        return trayUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTrayUrl(String trayUrl) {
        this.trayUrl = trayUrl;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public int getCount() {
        return count;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
