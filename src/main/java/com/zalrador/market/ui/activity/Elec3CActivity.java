/*
 * Fills CategoryActivity with the 电子3C title and four tabs, each tab getting an Elec3cFragment
 * built from its position, 0 to 3.
 */
package com.zalrador.market.ui.activity;

import android.support.v4.app.Fragment;

import com.zalrador.market.ui.fragment.Elec3cFragment;

/**
 * 电子3C：按子类分页显示店铺，页签的位置就是发给服务器的 type（0 全部，1 手机，2 电脑，3 外设）
 */
public class Elec3CActivity extends CategoryActivity {

    public Elec3CActivity() {
        super("电子3C", "全部", "手机", "电脑", "外设");
    }

    @Override
    protected Fragment getTabFragment(int position) {
        return Elec3cFragment.newInstance(position);
    }
}
