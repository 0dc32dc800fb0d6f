/*
 * Private category screen: CategoryActivity gets the title and tab labels, and each tab's page is
 * a PrivateFragment built from that tab's position.
 */
package com.zalrador.market.ui.activity;

import android.support.v4.app.Fragment;

import com.zalrador.market.ui.fragment.PrivateFragment;

/**
 * 私密：按子类分页显示店铺，页签的位置就是发给服务器的 type（0 全部，1 套套，2 药品）
 */
public class PrivateActivity extends CategoryActivity {

    public PrivateActivity() {
        super("私密", "全部", "套套", "药品");
    }

    @Override
    protected Fragment getTabFragment(int position) {
        return PrivateFragment.newInstance(position);
    }
}
