/*
 * Grid adapter whose items are image URLs; each cell holds one ImageView that the image loader
 * fills asynchronously.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrador.market.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 帖子的图片网格，每格一张图片（url）。点击由调用方处理。
 */
public class ImageviewAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mlist;

    public ImageviewAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mlist = list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the URL string, which a click handler can fetch by position.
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
            // Inflated once per cell; a recycled cell keeps its ImageView in the holder tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_imageview, parent, false);
            holder.mIvImage = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Cached in memory and on disk, so revisiting the grid need not download again; a null or
        // empty URL shows ic_default, as does a failed load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default)
                .showImageForEmptyUri(R.mipmap.ic_default)
                .showImageOnFail(R.mipmap.ic_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
        // Each bind starts a new load of this position's URL into the reused ImageView.
        ImageLoader.getInstance().displayImage(mlist.get(position), holder.mIvImage, options);
        return convertView;
    }

    private class ViewHolder {
        private ImageView mIvImage;
    }
}
