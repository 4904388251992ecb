/*
 * Backs a list whose rows each show one channel: its title, a grid of its videos and a "more"
 * area. The channel data is parsed once in the constructor into a SelectionListBean, and counts,
 * items and rows all read from that bean. Tapping "more" pushes a MySelectionMoreFragment for that
 * channel onto the shared fragment manager. It also hides the bottom bar and sets
 * MainActivity.stateBack to 1.
 */
package com.selnoza.vr800.main.adapter;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnoza.vr800.R;
import com.selnoza.vr800.main.bean.SelectionListBean;
import com.selnoza.vr800.main.navigation.MainActivity;
import com.selnoza.vr800.util.MyLog;
import com.selnoza.vr800.util.StaticConstantClass;
import com.selnoza.vr800.util.myclass.MySelectionMoreFragment;

import org.json.JSONObject;

public class SelectionAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater myLayoutInflater;
    private SelectionListBean selectionListBean;

    /**
     * Turns the org.json object into a string and re-parses it with fastjson into
     * SelectionListBean. Its data list must be non-null, since the log calls and getCount call
     * size() on it.
     */
    public SelectionAdapter(Context context, JSONObject jsonObject) {
        this.context = context;
        myLayoutInflater = LayoutInflater.from(context);
        selectionListBean = JSON.parseObject(jsonObject.toString(), SelectionListBean.class);

        MyLog.e(StaticConstantClass.TAG,"cao 内容："+selectionListBean.toString());
        MyLog.e(StaticConstantClass.TAG,"cao 长度："+selectionListBean.getData().size());
    }

    @Override
    public int getCount() {
        // One row per channel in the bean's data list.
        return selectionListBean.getData().size();
    }

    @Override
    public Object getItem(int position) {
        return selectionListBean.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Counter used only to log how many times getView has run.
     */
    private int i=0;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHolder holder = null;

        // Rows are recycled. A row is inflated and its child views cached in a ViewHolder only
        // when none is supplied; otherwise the cached holder is read back from the tag.
        if (convertView == null)
        {
            holder = new ViewHolder();

            // Inflated with no parent, so layout params on the row's XML root are not applied.
            convertView = myLayoutInflater.inflate(R.layout.selection_list, null);


            holder.gridView = (GridView) convertView.findViewById(R.id.gridView);
            holder.textView = (TextView) convertView.findViewById(R.id.text_title);
            holder.moreRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.more_relativelay);

            MyLog.e(StaticConstantClass.TAG,"cao "+selectionListBean.getData().size());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText(selectionListBean.getData().get(position).getChannelTitle());

        MyLog.e(StaticConstantClass.TAG,"cao i="+i++);
        MyLog.e(StaticConstantClass.TAG,"cao position="+position);
        // A new grid adapter is built on every bind, including for recycled rows, so the grid
        // always shows the video list of the current position.
        final SelectionGridViewAdapter selectionGridViewAdapter =
                new SelectionGridViewAdapter(
                        context,
                        selectionListBean.getData().get(position).getVideoList()
                );

        holder.gridView.setAdapter(selectionGridViewAdapter);

        // The listener is replaced on each bind, and position is captured as final. A click
        // therefore opens the channel of the position this row was last bound to.
        holder.moreRelativeLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int channelId=selectionListBean.getData().get(position).getChannelId();

                        MySelectionMoreFragment mySelectionMoreFragment=new MySelectionMoreFragment(channelId);
                        // Adds the fragment into id_content over the current content rather than
                        // replacing it. It goes on the back stack so that Back removes it.
                        FragmentTransaction transaction=StaticConstantClass.getInstance().getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.id_content, mySelectionMoreFragment);//设置fragement到根视图
                        transaction.addToBackStack(null);
                        transaction.commit();

                        // Hides the shared bottom bar while the more-fragment is shown.
                        StaticConstantClass.getInstance().bottomLinearLay.setVisibility(View.GONE);


                        MainActivity.stateBack=1;


                    }
                }
        );

        return convertView;
    }

    /**
     * Holds the three child views, looked up once per inflated row.
     */
    class ViewHolder
    {
        private GridView gridView;
        private TextView textView;
        private RelativeLayout moreRelativeLayout;
    }

}
