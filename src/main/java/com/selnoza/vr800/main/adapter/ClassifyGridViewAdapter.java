/*
 * Binds a list of videos to grid cells and, on a tap, starts that video through
 * MD360PlayerActivity.startVideoById after a network check. getView inflates or reuses a cell,
 * fills in its title and image, and attaches a click listener bound to that position's bean.
 * playVideo then picks one of three paths from the network state and the MainActivity Wi-Fi flag.
 * The two subclasses add no behaviour, so selection rows and topic lists play videos the same way.
 */
package com.selnoza.vr800.main.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnoza.vr800.R;
import com.selnoza.vr800.main.bean.ClassifyVideoBean;
import com.selnoza.vr800.main.navigation.MainActivity;
import com.selnoza.vr800.new_vr.MD360PlayerActivity;
import com.selnoza.vr800.util.StaticConstantClass;
import com.selnoza.vr800.util.banner.T;
import com.yolanda.nohttp.tools.NetUtil;

import java.util.List;

/**
 * Shows each video as its image and title, and plays it on a tap. It keeps the very list it was
 * given: callers change that list and call notifyDataSetChanged.
 */
public class ClassifyGridViewAdapter extends BaseAdapter {

    /**
     * Used to inflate cells and to build toasts and dialogs; the Wi-Fi dialog needs this to be an
     * Activity context.
     */
    private Context context;
    private List<? extends ClassifyVideoBean> list;

    public ClassifyGridViewAdapter(Context context, List<? extends ClassifyVideoBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid, so getView and getItem are not reached for it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        }
        // Captured as final so the listener plays this bean even after the cell is recycled; each
        // bind replaces the listener, so a reused cell never plays its old video.
        final ClassifyVideoBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(bean.getTitle());
        ImageLoader.getInstance().displayImage(bean.getImg(), (ImageView) convertView.findViewById(R.id.item_img));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(bean.getId(), bean.getTitle());
            }
        });
        return convertView;
    }

    /**
     * No network: a message. Wi-Fi only and not on Wi-Fi: the user confirms first. Otherwise the
     * video plays at once.
     */
    private void playVideo(final int id, final String title) {
        // The checks run in order: with no network the toast wins, so an offline user never sees
        // the Wi-Fi dialog.
        if (!NetUtil.isNetworkAvailable(context)) {
            T.show(context, "网络不可用，请检查！", 2000);
        } else if (MainActivity.isNeedWifi && !StaticConstantClass.isWifi(context)) {
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("当前为非wifi环境，是否继续播放？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // These are the same steps as the direct path below, taken only after
                            // the user confirms; the cancel button starts nothing.
                            MainActivity.stateBack = 99;
                            MD360PlayerActivity.startVideoById(context, id, title);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            MainActivity.stateBack = 99;
            MD360PlayerActivity.startVideoById(context, id, title);
        }
    }
}
