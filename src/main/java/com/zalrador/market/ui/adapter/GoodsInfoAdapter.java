/*
 * ListView adapter for product rows. Each row is bound from one ProductInfo and given a click
 * listener that opens GoodsDetailActivity for that product's id. Views are inflated once per row
 * and kept in a ViewHolder tag, and images load asynchronously with ic_default as the placeholder.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalrador.market.R;
import com.zalrador.market.model.ProductInfo;
import com.zalrador.market.ui.activity.GoodsDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 商品列表的行：缩略图、价格、评分、商品名、评论数，点击进入商品详情（goodsid）。
 * The caller's list is kept, not copied.
 */
public class GoodsInfoAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ProductInfo> mlist;

    public GoodsInfoAdapter(Context context, ArrayList<ProductInfo> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_goods, null);
            holder.mIvImg = (ImageView) convertView.findViewById(R.id.ivImg);
            holder.mTvGoodsTitle = (TextView) convertView.findViewById(R.id.tvGoodsTitle);
            holder.mRating = (RatingBar) convertView.findViewById(R.id.rating);
            holder.mTvRatingTxt = (TextView) convertView.findViewById(R.id.tvRatingTxt);
            holder.tvjg = (TextView) convertView.findViewById(R.id.tvjg);
            convertView.setTag(holder);
        } else {
            // Recycled row: the holder keeps the views, and every field and the click listener are
            // set again below, so nothing from the previous product remains.
            holder = (ViewHolder) convertView.getTag();
        }

        // Built on each call; radius 0 means square corners, and ic_default shows while loading,
        // for an empty URL and on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default)
                .showImageForEmptyUri(R.mipmap.ic_default)
                .showImageOnFail(R.mipmap.ic_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();

        // final so the click listener below opens the product bound now, not one the row showed
        // earlier.
        final ProductInfo product = mlist.get(position);
        ImageLoader.getInstance().displayImage(product.getThumbUrl(), holder.mIvImg, options);
        // The price is shown as given, e.g. "12.5" becomes "价格:￥12.5".
        holder.tvjg.setText("价格:￥" + product.getPrice());
        // grade must be a number string, as in every goods list.
        holder.mRating.setRating(Float.parseFloat(product.getGrade()));
        holder.mTvGoodsTitle.setText(product.getProductName());
        // A comment count of 3 reads "3人评论".
        holder.mTvRatingTxt.setText(product.getCommentNum() + "人评论");

        // Set on every bind, replacing the listener left by the row's previous product.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, GoodsDetailActivity.class);
                // The product id travels as the "goodsid" extra.
                intent.putExtra("goodsid", product.getId());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private ImageView mIvImg;
        private TextView mTvGoodsTitle;
        private TextView tvjg;
        private RatingBar mRating;
        private TextView mTvRatingTxt;
    }
}
