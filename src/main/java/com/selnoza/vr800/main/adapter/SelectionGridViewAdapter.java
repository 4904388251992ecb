package com.selnoza.vr800.main.adapter;

import android.content.Context;

import com.selnoza.vr800.main.bean.ClassifyVideoBean;

import java.util.List;

/**
 * The video grid of one channel row on the selection screen.
 */
public class SelectionGridViewAdapter extends ClassifyGridViewAdapter {

    public SelectionGridViewAdapter(Context context, List<ClassifyVideoBean> list) {
        super(context, list);
    }
}
