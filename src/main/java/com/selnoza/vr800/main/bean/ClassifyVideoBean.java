/*
 * Holds one video: the id sent in the play request, the title shown and passed as an extra, and
 * the image URL loaded into cells.
 */
package com.selnoza.vr800.main.bean;

/**
 * One video of a list reply, filled by fastjson from {"id","title","img"}.
 */
public class ClassifyVideoBean {

    private int id;
    private String title;
    private String img;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    @Override
    public String toString() {
        // The image URL is left out, so logs show only id and title.
        return "ClassifyVideoBean{id=" + id + ", title=" + title + "}";
    }
}
