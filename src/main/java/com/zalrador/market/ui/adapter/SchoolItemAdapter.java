/*
 * List adapter for one area's schools in the school picker, one name per row, with rows reused
 * through a ViewHolder tag.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrador.market.R;
import com.zalrador.market.model.SchoolInfo;

import java.util.ArrayList;

/**
 * 选择学校对话框中一个区域下的学校名。点击由对话框处理。
 */
public class SchoolItemAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<SchoolInfo> mlist;

    public SchoolItemAdapter(Context context, ArrayList<SchoolInfo> list) {
        this.mContext = context;
        this.mlist = list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the SchoolInfo itself, so the dialog's click handler can read the chosen school.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_school, parent, false);
            holder.mTvSchool = (TextView) convertView.findViewById(R.id.tv_school_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the school name is shown; the rest of the SchoolInfo stays in the item.
        holder.mTvSchool.setText(mlist.get(position).getSchoolname());
        return convertView;
    }

    private class ViewHolder {
        private TextView mTvSchool;
    }
}
