/*
 * Grid adapter that shows one hot search word per cell, reusing cells through a ViewHolder tag.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrador.market.R;

import java.util.List;

/**
 * 热搜词网格，每格一个词。点击由调用方的 OnItemClickListener 处理。
 */
public class HotKeyAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mlist;

    public HotKeyAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mlist = list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the word itself, so a click handler can read it from the adapter by position.
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated against the parent without attaching it; the grid adds the cell itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_key, parent, false);
            holder.mTvKey = (TextView) convertView.findViewById(R.id.tv_hot_key);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind sets the text, so a recycled cell never keeps an old word.
        holder.mTvKey.setText(mlist.get(position));
        return convertView;
    }

    private class ViewHolder {
        private TextView mTvKey;
    }
}
