/*
 * List adapter for the comments under a topic post. Each row shows the commenter's avatar, name,
 * time and text from one Comment, and rows are reused through a ViewHolder tag.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrador.market.R;
import com.zalrador.market.model.Comment;
import com.zalrador.market.ui.common.wedigets.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 话题（社区帖子）的评论：评论人头像、名字、时间、内容。
 */
public class HuaTiAdapter extends BaseAdapter {

    private Context mContext;
    private List<Comment> mlist;

    /**
     * The caller's list is kept, not copied; changes appear after notifyDataSetChanged.
     */
    public HuaTiAdapter(Context context, List<Comment> list) {
        this.mContext = context;
        this.mlist = list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_huati_comment, parent, false);
            holder.mIvHead = (ImageView) convertView.findViewById(R.id.iv_comment_head);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_comment_name);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_comment_time);
            holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_comment_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Avatars use CircleBitmapDisplayer instead of the rounded-corner displayer of the other
        // lists; ic_user stands in while loading, for an empty URL and on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_user)
                .showImageForEmptyUri(R.mipmap.ic_user)
                .showImageOnFail(R.mipmap.ic_user)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer())
                .build();

        Comment comment = mlist.get(position);
        ImageLoader.getInstance().displayImage(comment.getUserIcon(), holder.mIvHead, options);
        holder.mTvName.setText(comment.getUserName());
        // The time is shown as the stored string, with no formatting here.
        holder.mTvTime.setText(comment.getTime());
        // All four views are set on every bind, so a recycled row shows only this comment.
        holder.mTvContent.setText(comment.getCentent());
        return convertView;
    }

    private class ViewHolder {
        private ImageView mIvHead;
        private TextView mTvName;
        private TextView mTvTime;
        private TextView mTvContent;
    }
}
