/*
 * Fills CategoryActivity with the 食品 title and two tabs, each getting a FoodsFragment built from
 * its position, 0 or 1.
 */
package com.zalrador.market.ui.activity;

import android.support.v4.app.Fragment;

import com.zalrador.market.ui.fragment.FoodsFragment;

/**
 * 食品：按子类分页显示店铺，页签的位置就是发给服务器的 type（0 全部，1 零食）
 */
public class FoodActivity extends CategoryActivity {

    public FoodActivity() {
        super("食品", "全部", "零食");
    }

    @Override
    protected Fragment getTabFragment(int position) {
        return FoodsFragment.newInstance(position);
    }
}
