/*
 * ListView adapter for friend search results. It inflates each row once, keeps the row's three
 * views in a ViewHolder tag and rebinds them for each position.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrador.market.R;
import com.zalrador.market.model.FriendInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 搜索好友的结果：头像、昵称（无昵称用名字）、账号。点击添加好友由调用方处理。
 */
public class FriendListAdapter extends BaseAdapter {

    private Context mContext;
    private List<FriendInfo> mlist;

    public FriendListAdapter(Context context, List<FriendInfo> list) {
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
        // The position doubles as the id; rows have no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with false applies its layout params without attaching the row,
            // which the ListView does itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend, parent, false);
            holder.mIvHead = (ImageView) convertView.findViewById(R.id.iv_friend_head);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_friend_name);
            holder.mTvId = (TextView) convertView.findViewById(R.id.tv_friend_id);
            convertView.setTag(holder);
        } else {
            // Recycled row: reuse the views found when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // Options are rebuilt on each call; ic_user covers loading, empty and failed avatars, and
        // corners are rounded by 10.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_user)
                .showImageForEmptyUri(R.mipmap.ic_user)
                .showImageOnFail(R.mipmap.ic_user)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();

        FriendInfo friend = mlist.get(position);
        ImageLoader.getInstance().displayImage(friend.icon, holder.mIvHead, options);
        // An empty or null nickname falls back to the name, so nickname "" with name "abc" shows
        // "abc".
        holder.mTvName.setText(TextUtils.isEmpty(friend.getNickname()) ? friend.getName() : friend.getNickname());
        // For id 42 the row reads "账号:42".
        holder.mTvId.setText("账号:" + friend.getId());
        return convertView;
    }

    private class ViewHolder {
        private ImageView mIvHead;
        private TextView mTvName;
        private TextView mTvId;
    }
}
