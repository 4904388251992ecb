/*
 * Root object of the index reply; its data list drives the selection rows.
 */
package com.selnoza.vr800.main.bean;

import java.util.List;

/**
 * The vr/index reply: one entry per channel.
 */
public class SelectionListBean {

    /**
     * Stays null when the reply has no data field, so readers must check before iterating.
     */
    private List<SelectionListDataBean> data;

    public List<SelectionListDataBean> getData() {
        return data;
    }

    public void setData(List<SelectionListDataBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "SelectionListBean{data=" + data + "}";
    }
}
