package com.talritro.pixart.model;

/**
 * One row of the side menu: a bundled icon and title, or an image and link for loaded entries.
 */
public class MenuItem {
    private int icon;
    private String title;
    private String image;
    private String link;

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIconResId() {
        return icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
