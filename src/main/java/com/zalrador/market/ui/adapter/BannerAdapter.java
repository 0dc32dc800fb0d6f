/*
 * ViewPager adapter that creates one full-size ImageView per banner page, loads its image
 * asynchronously and removes the view again when the pager drops the page.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrador.market.R;
import com.zalrador.market.model.Banner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 轮播图：每页一张 Banner.img 图片。
 * Pages have no click action: none of the callers gives one, and GoodsDetailActivity puts the
 * product name, not a link, into Banner.url.
 */
public class BannerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<Banner> mlist;

    /**
     * The caller's list is kept, not copied; after changing it the caller must call
     * notifyDataSetChanged for the pager to see the change.
     */
    public BannerAdapter(Context context, ArrayList<Banner> list) {
        this.mContext = context;
        this.mlist = list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so matching is by
        // identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        // A new view is made for each page; pages are not recycled, and destroyItem removes
        // exactly this view.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // ic_default shows while loading, for an empty URL and on failure; a radius of 0 leaves
        // the corners square.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default)
                .showImageForEmptyUri(R.mipmap.ic_default)
                .showImageOnFail(R.mipmap.ic_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
        ImageLoader.getInstance().displayImage(mlist.get(position).img, imageView, options);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
