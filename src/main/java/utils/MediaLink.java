package utils;

/**
 * Holds a media URL, its file name and a selection flag. selected defaults to false, and url and
 * fileName to null.
 */
public class MediaLink {
    private String url;
    private String fileName;
    private boolean selected=false;

    public MediaLink() {
    }

    public MediaLink(String url, String fileName,boolean selected) {
        this.url = url;
        this.fileName = fileName;
        this.selected=selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isSelected() { return selected; }
}
