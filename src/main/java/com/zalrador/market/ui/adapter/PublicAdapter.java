/*
 * Grid adapter for the pictures picked for a new post. Local file paths load through the image
 * loader, while a numeric item is shown directly as a drawable resource. Cells reuse their
 * ImageView through a ViewHolder tag.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrador.market.R;
import com.zalrador.market.utils.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 发帖时选中的图片网格。列表项是本地图片路径；纯数字的一项是“添加图片”占位（ic_public 的资源 id）。
 * 点击由调用方处理（打开图片选择器）。
 */
public class PublicAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mlist;

    public PublicAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mlist = list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the path or the resource-id text, so the caller can tell the placeholder from a
        // picture.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_public, parent, false);
            holder.mIvPicture = (ImageView) convertView.findViewById(R.id.iv_public);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String path = mlist.get(position);
        // ImageUtil.isNumber picks the branch; a numeric string is parsed back to an int and used
        // as a resource id.
        if (ImageUtil.isNumber(path)) {
            // The loader may still be filling this recycled view with a picture: cancel it first.
            ImageLoader.getInstance().cancelDisplayTask(holder.mIvPicture);
            holder.mIvPicture.setImageResource(Integer.parseInt(path));
        } else {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default)
                    .showImageForEmptyUri(R.mipmap.ic_default)
                    .showImageOnFail(R.mipmap.ic_default)
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .build();
            // 本地图片路径
            ImageLoader.getInstance().displayImage("file://" + path, holder.mIvPicture, options);
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView mIvPicture;
    }
}
