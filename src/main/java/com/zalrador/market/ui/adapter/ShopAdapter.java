/*
 * Binds each ShopInfo in the caller's list to one list row. getView reuses recycled rows through
 * the ViewHolder stored in each row's tag. It fills the row from the shop at that position and
 * loads the logo asynchronously with the shared ImageLoader, which must already be initialised. It
 * also gives the row a click listener that starts the detail activity the subclass passed in, with
 * the shop's id, name and logo as extras. getCount and getItem read the same list directly, so
 * they always agree with getView.
 */
package com.zalrador.market.ui.adapter;

import android.app.Activity;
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
import com.zalrador.market.model.ShopInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 店铺列表的行：logo、店名、描述、评分、销量、评论数，点击进入该类店铺的详情页。
 * MagicAdapter、PrivateAdapter、Elec3cAdapter、foodsAdapter、ServiceAdapter 只差详情页。
 * The caller's list is kept, not copied: the caller fills it and calls notifyDataSetChanged.
 */
class ShopAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ShopInfo> mlist;
    /**
     * Activity started on a row tap, fixed once by the subclass constructor.
     */
    private Class<? extends Activity> mDetailActivity;

    ShopAdapter(Context context, ArrayList<ShopInfo> list, Class<? extends Activity> detailActivity) {
        this.mContext = context;
        this.mlist = list;
        this.mDetailActivity = detailActivity;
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
        // The position doubles as the id, so an id follows the row's place, not the shop, when the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row can be recycled, so one is inflated and its child views
        // are looked up once. A recycled row gets its holder back from the tag and skips
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_magic, null);
            holder.mIvImg = (ImageView) convertView.findViewById(R.id.ivImg);
            holder.mTvGoodsTitle = (TextView) convertView.findViewById(R.id.tvGoodsTitle);
            holder.mTvGoodContent = (TextView) convertView.findViewById(R.id.tvGoodContent);
            holder.mRating = (RatingBar) convertView.findViewById(R.id.rating);
            holder.mTvRatingTxt = (TextView) convertView.findViewById(R.id.tvRatingTxt);
            holder.itemCount = (TextView) convertView.findViewById(R.id.item_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The options are rebuilt on every getView call. Loading, empty-URI and failure cases all
        // show ic_default, and loaded images are cached in memory and on disk.
        // RoundedBitmapDisplayer with radius 0 keeps square corners.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default)
                .showImageForEmptyUri(R.mipmap.ic_default)
                .showImageOnFail(R.mipmap.ic_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();

        // shop is final so the click listener below can capture it. A recycled row gets a fresh
        // listener bound to its new shop on every call.
        final ShopInfo shop = mlist.get(position);
        ImageLoader.getInstance().displayImage(shop.getLogo(), holder.mIvImg, options);
        // grade must be a number string, as in every shop list.
        holder.mRating.setRating(Float.parseFloat(shop.getGrade()));
        holder.mTvGoodsTitle.setText(shop.getShopName());
        holder.mTvGoodContent.setText(shop.getDepict());
        // Sales and comment count are appended as they are, so a sales value of 120 shows the
        // label prefix followed by 120.
        holder.itemCount.setText("销量:" + shop.getSales());
        holder.mTvRatingTxt.setText(shop.getCommentNum() + "人评论");

        // 点击条目进入店铺详情，详情页读取 shopId、shopname、logo
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, mDetailActivity);
                intent.putExtra("shopId", shop.getId());
                intent.putExtra("shopname", shop.getShopName());
                intent.putExtra("logo", shop.getLogo());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Child views of one row, kept as the row's tag so recycling needs no lookups.
     */
    private class ViewHolder {
        private ImageView mIvImg;
        private TextView itemCount;
        private TextView mTvGoodsTitle;
        private TextView mTvGoodContent;
        private RatingBar mRating;
        private TextView mTvRatingTxt;
    }
}
