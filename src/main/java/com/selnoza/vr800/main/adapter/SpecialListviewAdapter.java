package com.selnoza.vr800.main.adapter;

import android.content.Context;

import com.selnoza.vr800.main.bean.SpecialVideoBean;

import java.util.List;

/**
 * The video list of a topic page.
 */
public class SpecialListviewAdapter extends ClassifyGridViewAdapter {

    public SpecialListviewAdapter(Context context, List<SpecialVideoBean> list) {
        super(context, list);
    }
}
