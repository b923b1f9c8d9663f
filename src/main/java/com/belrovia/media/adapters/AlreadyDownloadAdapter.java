/*
 * Lists cached downloads, each row a map of strings keyed "url", "movieId", "info" and "title", in
 * the item_history layout. getView binds a row and wires two buttons. Delete asks for confirmation
 * in a RemindDialog, then tells the P2P client to drop the record by its GBK-encoded url, removes
 * the entry from the list, saves the list through XGUtil.saveCacheList and redraws. Play hands the
 * url and numeric movie id to XGUtil.playXG. Both actions log a MobclickAgent event under
 * AppConstants.CACHE_EVENT. The list given to the constructor is kept as is, so removals here
 * change the caller's list too.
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
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.utils.ToastUtils;
import com.belrovia.media.utils.XGUtil;
import com.belrovia.media.views.RemindDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.demo.R;

public class AlreadyDownloadAdapter extends BaseAdapter {

    private Activity mContext;
    private Fragment mFragment;

    /**
     * Rows in display order. The position passed to getView is also the index removed on delete. A
     * null list shows no rows.
     */
    private List<Map<String, String>> mDatas;
    private LayoutInflater inflater;

    public AlreadyDownloadAdapter(){}

    public AlreadyDownloadAdapter(Activity mContext, Fragment mFragment, List<Map<String, String>> mDatas) {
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
        // The holder caches the four child views, so a recycled row skips findViewById. The tag is
        // set on both branches, which keeps the same holder on reused views.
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
        
        // The holder's address and movieId are rewritten on every bind. The click listeners below
        // read them through mHolder at click time, so they act on the row's current item.
        final Map<String, String> listTemp = mDatas.get(position);
        holder.address = listTemp.get("url");
        holder.movieId = listTemp.get("movieId");
        holder.time.setText(listTemp.get("info"));
        
        holder.title.setText(listTemp.get("title"));

        // 删除点击事件
        final ViewHolder mHolder = holder;
        // A new listener replaces the old one on each bind. It captures this call's position,
        // which is the index removed if the user confirms.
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
                                try {
                                    // The P2P client takes the url as GBK bytes. If that encoding
                                    // is unavailable, the entry is neither removed nor saved and
                                    // only a toast is shown. The analytics event below is still
                                    // sent either way.
                                    XGApplication.getP2PClient().deleteRecord(mHolder.address.getBytes("GBK"));
                                    mDatas.remove(position);
                                    // The shortened list is saved before the redraw, so the stored
                                    // cache list matches what the screen shows.
                                    XGUtil.saveCacheList(mDatas, mContext);
                                    notifyDataSetChanged();
                                } catch (UnsupportedEncodingException e) {
                                    ToastUtils.show(mContext, "操作失败，发生异常，请退出重新进入");
                                    e.printStackTrace();
                                }
                                Map<String, String> param = new HashMap<String, String>();
                                param.put(AppConstants.CACHE_DELETE, AppConstants.CACHE_DELETE);
                                MobclickAgent.onEvent(mContext, AppConstants.CACHE_EVENT, param);
                            }
                        }).createDialog();

                dialog.show();
            }
        });

        holder.layout_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 播放

                String movieId = mHolder.movieId;
                // movieId must be a decimal integer string, otherwise Integer.parseInt throws
                // NumberFormatException here and nothing is played or logged.
                XGUtil.playXG(mHolder.address, mContext, Integer.parseInt(movieId));
                Map<String, String> param = new HashMap<String, String>();
                param.put(AppConstants.CACHE_PLAY, AppConstants.CACHE_PLAY);
                MobclickAgent.onEvent(mContext, AppConstants.CACHE_EVENT, param);
            }
        });
        return convertView;
    }
    
    /**
     * Swaps in a new backing list and redraws. Later deletes act on this new list.
     */
    public void updateAdapter(List<Map<String, String>> data) {
       this.mDatas = data;
       notifyDataSetChanged();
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
