/*
 * Shows saved UrlHistoryItem entries as rows with the item's name and its times text. A ViewHolder
 * kept in the view tag lets recycled rows reuse their TextViews.
 */
package com.belrovia.media.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrovia.media.db.UrlHistoryItem;

import java.util.List;

import tv.danmaku.ijk.media.demo.R;

/**
 * 记录保存地址等
 * 
 */
public class UrlCollectionsAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Must not be null, because getCount and getItem use it without a check.
     */
    private List<UrlHistoryItem> hl;

    private Context context;

    public UrlCollectionsAdapter(Context context, List<UrlHistoryItem> hl) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.hl = hl;
    }

    public int getCount() {

        return hl.size();
    }

    public Object getItem(int position) {

        // Returns the stored item itself, which may be null, since getView allows null entries.
        return hl.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * New rows are inflated against parent without attaching. Recycled rows bring their holder in
     * the tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.url_collections_items, parent, false);
            holder.url_history_title = (TextView) convertView.findViewById(R.id.url_history_title);
            holder.url_history_datas = (TextView) convertView.findViewById(R.id.url_history_datas);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry sets no text, so a recycled row keeps whatever an earlier item wrote into
        // it.
        if (hl.get(position) != null) {
            holder.url_history_title.setText(hl.get(position).getName());
            holder.url_history_datas.setText(hl.get(position).getTimes());
        }
        return convertView;
    }

    public static class ViewHolder {

        public TextView url_history_title;

        public TextView url_history_datas;

    }

}
