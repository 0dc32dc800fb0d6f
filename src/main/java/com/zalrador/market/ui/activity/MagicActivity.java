/*
 * Fills CategoryActivity with two tabs whose fragments take no position argument.
 */
package com.zalrador.market.ui.activity;

import android.support.v4.app.Fragment;

import com.zalrador.market.ui.fragment.MagicSWFragment;
import com.zalrador.market.ui.fragment.MagicXFFragment;

/**
 * 神奇小店：按子类（type "0" 全部，type "1" 想法）分页显示店铺
 */
public class MagicActivity extends CategoryActivity {

    public MagicActivity() {
        super("神奇小店", "全部", "想法");
    }

    @Override
    protected Fragment getTabFragment(int position) {
        // Position 0 gets MagicSWFragment; every other position, which with two tabs means only 1,
        // gets MagicXFFragment.
        if (position == 0) {
            return MagicSWFragment.newInstance();
        }
        return MagicXFFragment.newInstance();
    }
}
