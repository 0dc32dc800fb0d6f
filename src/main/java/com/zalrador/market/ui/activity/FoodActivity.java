package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalrador.market.R;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.wedigets.PagerSlidingTabStrip;
import com.zalrador.market.ui.common.wedigets.TitleView;
import com.zalrador.market.ui.fragment.FoodsFragment;

/**
 * 食品：按子类分页显示店铺，页签的位置就是发给服务器的 type（0 全部，1 零食）
 */
public class FoodActivity extends BaseActivity {

    private TitleView mViewTitle;
    private PagerSlidingTabStrip mTabs;
    private ViewPager mContentpager;
    private MyPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food);
        initView();
        initData();
    }

    private void initView() {
        mViewTitle = (TitleView) findViewById(R.id.viewTitle);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mContentpager = (ViewPager) findViewById(R.id.contentpager);
        mViewTitle.setTitle("食品");
        mViewTitle.setBack();
        mViewTitle.setLeftBtnImg(R.mipmap.btn_back_whrite);
        mViewTitle.setRightBtn(R.mipmap.ic_search, this);
    }

    private void initData() {
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mContentpager.setAdapter(mPagerAdapter);
        mTabs.setViewPager(mContentpager);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_img_right:
                // SearchActivity picks the request by this title.
                startActivity(new Intent(this, SearchActivity.class).putExtra("title", "食品"));
                break;
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        private final String[] TITLES = {"全部", "零食"};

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
            return FoodsFragment.newInstance(position);
        }
    }
}
