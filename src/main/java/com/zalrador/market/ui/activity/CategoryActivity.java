/*
 * Each page's count and title come from the constructor's tab names, and each page's fragment
 * comes from getTabFragment. onCreate inflates the layout before initView looks up the title bar,
 * tab strip and pager. initView runs before initData, which needs that pager.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalrador.market.R;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.wedigets.PagerSlidingTabStrip;
import com.zalrador.market.ui.common.wedigets.TitleView;

/**
 * 分类店铺页（神奇小店、私密、电子3C、日常、食品、服务类）：按子类分页显示店铺，标题栏的搜索打开 SearchActivity；
 * 子类给出标题、页签和每页的 Fragment
 */
public abstract class CategoryActivity extends BaseActivity {

    private final String mTitle;
    private final String[] mTabTitles;
    private TitleView mViewTitle;
    private PagerSlidingTabStrip mTabs;
    private ViewPager mContentpager;

    /**
     * Subclasses call this from a public no-argument constructor, which the platform needs to
     * create the activity; the number of tabs is tabTitles.length.
     */
    protected CategoryActivity(String title, String... tabTitles) {
        mTitle = title;
        mTabTitles = tabTitles;
    }

    /**
     * Called with a position from 0 to tabTitles.length - 1 when the pager adapter has no fragment
     * for that page yet.
     */
    protected abstract Fragment getTabFragment(int position);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initView();
        initData();
    }

    private void initView() {
        mViewTitle = (TitleView) findViewById(R.id.viewTitle);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mContentpager = (ViewPager) findViewById(R.id.contentpager);
        mViewTitle.setTitle(mTitle);
        mViewTitle.setBack();
        mViewTitle.setLeftBtnImg(R.mipmap.btn_back_whrite);
        mViewTitle.setRightBtn(R.mipmap.ic_search, this);
    }

    private void initData() {
        mContentpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return mTabTitles[position];
            }

            @Override
            public int getCount() {
                return mTabTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                return getTabFragment(position);
            }
        });
        // Bound after setAdapter, so the pager already has its pages and titles.
        mTabs.setViewPager(mContentpager);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs for every click before the search case is checked.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_img_right:
                // SearchActivity picks the request by this title.
                startActivity(new Intent(this, SearchActivity.class).putExtra("title", mTitle));
                break;
        }
    }
}
