/*
 * Holds one post's text together with its lists of photo and video URLs.
 */
package utils;

import java.util.ArrayList;

public class TweetContent {

    private ArrayList<String> photoUrls=new ArrayList<>();
    private ArrayList<String> videoUrls=new ArrayList<>();
    private String text;

    /**
     * The lists passed in replace the empty initial ones and are kept by reference, so a null
     * argument makes that getter return null.
     */
    public TweetContent(ArrayList<String> photoUrls, ArrayList<String> videoUrls, String text) {
        this.photoUrls = photoUrls;
        this.videoUrls = videoUrls;
        this.text = text;
    }

    public ArrayList<String> getPhotoUrls() {
        return photoUrls;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPhotoUrls(ArrayList<String> photoUrls) {
        this.photoUrls = photoUrls;
    }

    public String getText() {
        return text;
    }

    public void setVideoUrls(ArrayList<String> videoUrls) {
        this.videoUrls = videoUrls;
    }

    public ArrayList<String> getVideoUrls() {
        return videoUrls;
    }
}
