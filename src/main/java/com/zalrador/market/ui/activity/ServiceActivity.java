package com.zalrador.market.ui.activity;

import android.support.v4.app.Fragment;

import com.zalrador.market.ui.fragment.ServiceAllFragment;
import com.zalrador.market.ui.fragment.ServiceSaleFragment;

/**
 * 服务类：按子类（type "0" 全部，type "1" 跑腿）分页显示店铺
 */
public class ServiceActivity extends CategoryActivity {

    public ServiceActivity() {
        super("服务类", "全部", "跑腿");
    }

    @Override
    protected Fragment getTabFragment(int position) {
        // Position 0 gets ServiceAllFragment; every other position gets ServiceSaleFragment.
        if (position == 0) {
            return ServiceAllFragment.newInstance();
        }
        return ServiceSaleFragment.newInstance();
    }
}
