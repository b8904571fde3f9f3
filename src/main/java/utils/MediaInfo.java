package utils;

import java.util.ArrayList;

/**
 * A plain holder for one media item. The no-argument constructor leaves every reference null and
 * count at 0.
 */
public class MediaInfo {

    private String name;
    private String url;
    private String thumbnail;
    private int count;
    private ArrayList<String> tags;
    private String description;

    public MediaInfo() {

    }

    /**
     * This constructor is package-private and leaves name null.
     */
    MediaInfo(String url,String thumbnail,int count,ArrayList<String> tags,String description){
        this.url=url;
        this.thumbnail=thumbnail;
        this.count=count;
        this.tags =tags;
        this.description =description;
    }

    public String getName() {
        return name;
    }

    /**
     * Any int is stored as given, with no range check.
     */
    public void setCount(int seen) {
        this.count = seen;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public int getCount() {
        return count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
