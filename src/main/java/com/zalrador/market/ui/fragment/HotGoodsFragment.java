/*
 * Shows the hot goods in a non-scrolling list, filled from the product list held by
 * Constants.getInstance(). getInstance hands out one shared fragment, created on the first call.
 * onCreateView copies the shared list into a list the adapter owns; refresh copies it again and
 * clearData empties it, both telling the adapter afterwards. Tapping a row opens
 * GoodsDetailActivity with the product's id under "goodsid".
 */
package com.zalrador.market.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.wedigets.NoScrollListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class HotGoodsFragment extends Fragment {
    private NoScrollListView nlvHotGoods;
    /**
     * Owned by this fragment and filled by copying Constants.getInstance().goodslist, so later
     * changes to the shared list reach the screen only through refresh.
     */
    private List<ProductInfo> goodslist;
    private GoodsAdapter mgoodsAdapter;

    /**
     * Static, so the one fragment outlives any activity that shows it.
     */
    private static HotGoodsFragment hotGoodsFragment;

    /**
     * The first call creates the fragment, and each later call returns that same object.
     */
    public static HotGoodsFragment getInstance() {
        if (hotGoodsFragment == null) {
            hotGoodsFragment = new HotGoodsFragment();
        }
        return hotGoodsFragment;
    }

    public HotGoodsFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout attributes on the layout's root are not applied by a
        // container.
        View viewroot = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_hotgoods, null);
        nlvHotGoods = (NoScrollListView) viewroot.findViewById(R.id.nlvHotGoods);
        goodslist = new ArrayList<ProductInfo>();
        goodslist.clear();
        goodslist.addAll(Constants.getInstance().goodslist);
        // The adapter holds goodslist itself, so clearData and refresh update the screen by
        // changing this list and notifying.
        mgoodsAdapter = new GoodsAdapter(getActivity(), goodslist);
        nlvHotGoods.setAdapter(mgoodsAdapter);
        return viewroot;
    }

    /**
     * 清空列表数据
     */
    public void clearData() {
        // This does nothing before the view is created. The adapter is told, so the list on screen
        // empties at once.
        if (goodslist != null) {
            goodslist.clear();
            mgoodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新list
     */
    public void refresh() {
        // Does nothing until onCreateView has run, since both the adapter and the list are created
        // there.
        if (mgoodsAdapter != null && goodslist != null) {
            goodslist.clear();
            // Replaces the rows with the shared list as it is now, e.g. 3 rows shown and 5 shared
            // products leaves 5 rows.
            goodslist.addAll(Constants.getInstance().goodslist);
            mgoodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * List adapter for the hot goods; besides image, title, rating and comment count it fills a
     * price line.
     */
    public class GoodsAdapter extends BaseAdapter {
        private List<ProductInfo> mlist;
        private Context mContext;

        public GoodsAdapter(Context mcontext, List<ProductInfo> mlist) {
            this.mlist = mlist;
            mContext = mcontext;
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; the ViewHolder in the tag
            // saves repeating findViewById on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_goods, null);
                holder.mIvImg = (ImageView) convertView.findViewById(R.id.ivImg);
                holder.mTvGoodsTitle = (TextView) convertView.findViewById(R.id.tvGoodsTitle);
                holder.mTvGoodContent = (TextView) convertView.findViewById(R.id.tvGoodContent);
                holder.mRating = (RatingBar) convertView.findViewById(R.id.rating);
                holder.mTvRatingTxt = (TextView) convertView.findViewById(R.id.tvRatingTxt);
                holder.tvjg = (TextView) convertView.findViewById(R.id.tvjg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The default image shows while loading, for an empty URL and on failure, and images
            // are cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default)
                    .showImageForEmptyUri(R.mipmap.ic_default)
                    .showImageOnFail(R.mipmap.ic_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(0))
                    .build();
            ImageLoader.getInstance().displayImage(mlist.get(position).getThumbUrl(), holder.mIvImg, options);
            // The price is appended after a fixed label and currency sign, e.g. a price of 12.5
            // shows as that label followed by 12.5.
            holder.tvjg.setText("价格:￥" + mlist.get(position).getPrice());
            // getGrade must be a numeric string, e.g. "3" gives 3 stars; parseFloat throws on null
            // or other text.
            holder.mRating.setRating(Float.parseFloat(mlist.get(position).getGrade()));
            holder.mTvGoodsTitle.setText(mlist.get(position).getProductName());
            holder.mTvRatingTxt.setText(mlist.get(position).getCommentNum() + "人评论");
            // A new listener is set on every bind, so a recycled row opens the product it shows
            // now.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("goodsid", mlist.get(position).getId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private ImageView mIvImg;
            private TextView mTvGoodsTitle;
            private TextView mTvGoodContent;
            private TextView tvjg;
            private RatingBar mRating;
            private TextView mTvRatingTxt;
            private TextView itemPirce;
        }
    }
}
