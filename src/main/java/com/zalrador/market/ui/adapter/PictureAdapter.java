/*
 * List adapter for a product's picture-and-text description. Each row loads one image and shows
 * the paired text, hiding the text view when there is none. Rows are reused through a ViewHolder
 * tag.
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
import com.zalrador.market.model.Banner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 商品详情的图文介绍：每行一张图片（Banner.img）和它的说明文字。
 * GoodsDetailFragment builds each Banner from a Depict, so Banner.url holds the description text.
 */
public class PictureAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Banner> mlist;

    public PictureAdapter(Context context, ArrayList<Banner> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_picture, parent, false);
            holder.mIvPicture = (ImageView) convertView.findViewById(R.id.iv_picture);
            holder.mTvDepict = (TextView) convertView.findViewById(R.id.tv_picture_depict);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Square corners (radius 0); ic_default shows while loading, for an empty URL and on
        // failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default)
                .showImageForEmptyUri(R.mipmap.ic_default)
                .showImageOnFail(R.mipmap.ic_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();

        // img is the picture URL and url the description text, as the caller fills them in.
        Banner picture = mlist.get(position);
        ImageLoader.getInstance().displayImage(picture.img, holder.mIvPicture, options);
        // 没有说明文字时只显示图片
        if (TextUtils.isEmpty(picture.url)) {
            // GONE rather than INVISIBLE, so the missing text takes no space.
            holder.mTvDepict.setVisibility(View.GONE);
        } else {
            // Set back to VISIBLE on each bind because a recycled row may have been hidden for an
            // item without text.
            holder.mTvDepict.setVisibility(View.VISIBLE);
            holder.mTvDepict.setText(picture.url);
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView mIvPicture;
        private TextView mTvDepict;
    }
}
