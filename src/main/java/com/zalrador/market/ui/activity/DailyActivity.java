/*
 * Fills CategoryActivity with the 日常 title and three tabs, each tab getting a
 * DaliyShopListFragment built from its position.
 */
package com.zalrador.market.ui.activity;

import android.support.v4.app.Fragment;

import com.zalrador.market.ui.fragment.DaliyShopListFragment;

/**
 * 日常：按子类分页显示店铺，页签的位置就是发给服务器的 type（0 全部，1 运动，2 美妆）
 */
public class DailyActivity extends CategoryActivity {

    public DailyActivity() {
        super("日常", "全部", "运动", "美妆");
    }

    @Override
    protected Fragment getTabFragment(int position) {
        return DaliyShopListFragment.newInstance(position);
    }
}
