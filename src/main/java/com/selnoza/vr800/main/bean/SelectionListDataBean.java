/*
 * Holds one channel row: the channel's number and title plus its videos, stored as the same bean
 * type the grid adapters display.
 */
package com.selnoza.vr800.main.bean;

import java.util.List;

/**
 * One channel row of the selection list: its id, title and first videos.
 */
public class SelectionListDataBean {

    private int channelId;
    private String channelTitle;
    /**
     * Null when the reply omits it; a grid adapter given a null list shows an empty grid.
     */
    private List<ClassifyVideoBean> videoList;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public List<ClassifyVideoBean> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<ClassifyVideoBean> videoList) {
        this.videoList = videoList;
    }

    @Override
    public String toString() {
        // Only the id and title are printed, not the videos.
        return "SelectionListDataBean{channelId=" + channelId + ", channelTitle=" + channelTitle + "}";
    }
}
