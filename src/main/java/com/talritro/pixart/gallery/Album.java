/*
 * Plain holder for one gallery album, filled through setters and read by AlbumAdapter, which shows
 * the name and cover and uses the selected flag to highlight a row.
 */
package com.talritro.pixart.gallery;

/**
 * One MediaStore bucket: its id, display name, cover picture path and whether it is selected.
 */
public class Album {
    private String bucketId;
    private String bucketName;
    private String coverPath;
    /**
     * Right after a row tap in AlbumAdapter, exactly one album in its list has this set.
     */
    private boolean selected;

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
