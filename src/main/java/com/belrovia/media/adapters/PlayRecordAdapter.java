/*
 * Lists play history from maps keyed "url", "movieId", "duration" and "title" in the item_history
 * layout, with the stored position shown as text built by caluteTime. Deleting asks for
 * confirmation, removes the entry at the bound position, saves the list through
 * XGUtil.saveHistoryList and redraws. Playing first calls XGUtil.stopTask, then passes the url and
 * numeric movie id to XGUtil.playXG. Both actions log a MobclickAgent event under
 * AppConstants.HISTORY_EVENT.
 */
package com.belrovia.media.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.utils.XGUtil;
import com.belrovia.media.views.RemindDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.demo.R;

public class PlayRecordAdapter extends BaseAdapter {

    private Activity mContext;
    private Fragment mFragment;
    /**
     * The caller's list itself, so a delete here also removes the entry from it.
     */
    private List<Map<String, String>> mDatas;
    private LayoutInflater inflater;


    public PlayRecordAdapter() {
    }

    public PlayRecordAdapter(Activity mContext, Fragment mFragment, List<Map<String, String>> mDatas) {
        super();
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.mFragment = mFragment;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_history, null);
            holder = new ViewHolder();
            holder.layout_delete = (LinearLayout) convertView.findViewById(R.id.item_history_delete);
            holder.time = (TextView) convertView.findViewById(R.id.item_history_playtime);
            holder.title = (TextView) convertView.findViewById(R.id.item_history_title);
            holder.layout_play = (Button) convertView.findViewById(R.id.item_history_play);
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convertView.setTag(holder);
        
        
        // The holder's url and movieId are overwritten on each bind and read by the listeners at
        // click time, so a recycled row acts on its current item.
        final Map<String, String> listTemp = mDatas.get(position);
        holder.address = listTemp.get("url");
        holder.movieId = listTemp.get("movieId");
        // duration holds milliseconds as a decimal string, and a missing or non-numeric value
        // makes parseInt throw. Integer division drops the remainder, so 90500 becomes 90 seconds.
        int time = Integer.parseInt(listTemp.get("duration"));
        time = time / 1000;
        holder.time.setText("播放位置:" + caluteTime(time));
        
        holder.title.setText(listTemp.get("title"));

        // 删除点击事件
        final ViewHolder mHolder = holder;
        holder.layout_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                RemindDialog dialog = new RemindDialog.Builder(mContext).setTitle("提示")
                        .setMessage("确定删除该记录吗?").setNegtive("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        }).setPositive("删除", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                dialog.dismiss();
                                // 删除
                                mDatas.remove(position);
                                // The entry at the position captured when this row was bound has
                                // just been removed. Saving before notifyDataSetChanged keeps the
                                // stored history in step with the screen.
                                XGUtil.saveHistoryList(mDatas, mContext);
                                notifyDataSetChanged();
                                Map<String,String> param = new HashMap<String, String>();
                                param.put(AppConstants.HISTORY_DELETE, AppConstants.HISTORY_DELETE);
                                MobclickAgent.onEvent(mContext, AppConstants.HISTORY_EVENT, param);
                            }
                        }).createDialog();

                dialog.show();

            }
        });
        holder.layout_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Playback from history stops the current task before starting, unlike the play
                // button in the cache list.
                XGUtil.stopTask(mContext);
                // 播放
                String movieId = mHolder.movieId;
                // movieId must parse as an int, otherwise NumberFormatException is thrown before
                // the analytics event.
                XGUtil.playXG(mHolder.address, mContext, Integer.parseInt(movieId));
                Map<String,String> param = new HashMap<String, String>();
                param.put(AppConstants.HISTORY_PLAY, AppConstants.HISTORY_PLAY);
                MobclickAgent.onEvent(mContext, AppConstants.HISTORY_EVENT, param);
            }
        });

        return convertView;
    }

    /**
     * Turns seconds into a position phrase by range: up to 60 gives seconds only, up to 3600 gives
     * minutes and seconds, and below 86400 gives hours, minutes and seconds. Anything larger
     * returns null. For example, 75 gives 1 minute 15 seconds. For 3725, i = 1 and j = 125, so j /
     * 60 = 2 minutes and k = 5 seconds.
     */
    private String caluteTime(int time) {
        if (time <= 60) {
            return "第" + time + "秒处";
        } else if (time <= 3600) {
            int i = time / 60;
            int j = time % 60;
            return "第" + i + "分" + j + "秒处";
        } else if (time < 86400) {
            int i = time / 3600;
            int j = time % 3600;
            int k = j % 60;
            return "第" + i + "时" + j / 60 + "分" + k + "秒处";
        }
        return null;
    }

    /**
     * Replaces the backing list without calling notifyDataSetChanged. The rows change only on the
     * next redraw.
     */
    public void updateDatas(List<Map<String, String>> newDatas) {
        this.mDatas = newDatas;
    }
    

    class ViewHolder {

        public LinearLayout layout_delete;

        public TextView title;

        public TextView time;

        public Button layout_play;

        public String address;
        
        public String movieId;
    }

}
