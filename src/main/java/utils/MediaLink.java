package utils;

/**
 * Holds the URL of a thumbnail, the URL of the media it shows and whether that media is a video.
 * video defaults to false, and url and mediaUrl to null.
 */
public class MediaLink {
    private String url;
    private String mediaUrl;
    private boolean video=false;

    public MediaLink() {
    }

    public MediaLink(String url, String mediaUrl,boolean video) {
        this.url = url;
        this.mediaUrl = mediaUrl;
        this.video=video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public boolean isVideo() { return video; }
}
