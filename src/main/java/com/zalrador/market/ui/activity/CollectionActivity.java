/*
 * Shows the user's favorites in two swipeable tabs, goods and shops, under a custom title bar. The
 * right-hand title text toggles an edit mode that this activity does not apply itself. Each tap
 * flips isEdit, relabels the text and sends a local broadcast, "com.collection.edit" or
 * "com.collection.finish", which other receivers in the app can act on. loadViewPage sizes the tab
 * strip, attaches a fresh MyPagerAdapter and restores the page index held in page.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrador.market.R;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.wedigets.PagerSlidingTabStrip;
import com.zalrador.market.ui.fragment.CollectGoodsFragment;
import com.zalrador.market.ui.fragment.CollectShopFragment;

/**
 * ================================================
 * 描述：收藏界面
 * <p/>
 * ================================================
 */
public class CollectionActivity extends BaseActivity {
    private PagerSlidingTabStrip mTabCollect;
    private ViewPager mContentpagerCollect;
    private int page = 0;
    private MyPagerAdapter pagerAdapter;
    /**
     * This field is static, so the label can be reached without an activity reference. It is
     * replaced each time initView runs.
     */
    public static TextView mTxt_right_text;
    private ImageView mBtn_img_left;
    private TextView mTxt_title;
    /**
     * When true, the next tap enters edit mode and the label reads "编辑". When false, the label
     * reads "完成" and the next tap leaves edit mode.
     */
    private boolean isEdit = true;
    private LocalBroadcastManager lbm;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        initView();

    }

    private void initView() {
        mTabCollect = (PagerSlidingTabStrip) findViewById(R.id.tabCollect);
        mContentpagerCollect = (ViewPager) findViewById(R.id.contentpagerCollect);
        mTxt_right_text = (TextView) findViewById(R.id.txt_right_text);
        mBtn_img_left = (ImageView) findViewById(R.id.btn_img_left);
        mTxt_title = (TextView) findViewById(R.id.txt_title);
        lbm = LocalBroadcastManager.getInstance(this);
        mTxt_right_text.setText("编辑");
        mBtn_img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTxt_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    isEdit = false;
                    mTxt_right_text.setText("完成");
                    lbm.sendBroadcast(new Intent("com.collection.edit"));
                } else {
                    isEdit = true;
                    mTxt_right_text.setText("编辑");
                    lbm.sendBroadcast(new Intent("com.collection.finish"));

                }

            }
        });
        loadViewPage();

    }

    private void loadViewPage() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each of the two tabs gets half the screen width; for example, a screen 1080 px wide
        // gives 540 px per tab.
        mTabCollect.setViewWidth(dm.widthPixels / 2);

        // When the pager already holds pages, the current index is kept in page, and the old views
        // and fragment list are cleared before the new adapter goes in. On the first load, page
        // stays 0.
        if (mContentpagerCollect.getChildCount() > 0) {
            page = mContentpagerCollect.getCurrentItem();
            mContentpagerCollect.removeAllViews();
            getSupportFragmentManager().getFragments().clear();
        }
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mContentpagerCollect.setAdapter(pagerAdapter);
        mTabCollect.setViewPager(mContentpagerCollect);

        pagerAdapter.notifyDataSetChanged();
        // Selects the page saved above, or the first tab on the first load.
        mContentpagerCollect.setCurrentItem(page);
        mTabCollect.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 测量viewPage高度
     */
    private void measureViewPager() {
        //找到当前item的View
        int height = 0;
        // Takes the view of the fragment at the current pager index in the fragment manager's
        // list, so it depends on that list matching the pager's order.
        ViewGroup viewPagers = (ViewGroup) getSupportFragmentManager().getFragments().get(mContentpagerCollect.getCurrentItem()).getView();
        //遍历所有孩子
        for (int i = 0; i < viewPagers.getChildCount(); i++) {
            View child = viewPagers.getChildAt(i);
            // Sums the heights of the direct children only; for example, children of 200 and 300
            // px make the pager 500 px tall. Heights read 0 until layout has run.
            height += child.getHeight();//累加子控件的高
        }

        //决定viewPage的高度
        ViewGroup.LayoutParams params = mContentpagerCollect.getLayoutParams();
        params.height = height;
        mContentpagerCollect.setLayoutParams(params);

    }


    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * The order of this array fixes the page order: index 0 is goods and index 1 is shops.
         * getCount follows the array's length.
         */
        private final String[] TITLES = {"商品", "店铺"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Only positions 0 and 1 produce a fragment. getCount limits requests to those two,
            // and any other index would return null.
            if (position == 0) {
                fragment = CollectGoodsFragment.newInstance();

            } else if (position == 1) {
                fragment = CollectShopFragment.newInstance();

            }
            return fragment;
        }
    }
}
