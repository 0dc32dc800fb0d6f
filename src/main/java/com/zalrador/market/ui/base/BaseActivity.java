/*
 * Base page acting as its own views' click listener; onClick does nothing unless overridden.
 */
package com.zalrador.market.ui.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 所有页面的基类：页面自身就是其控件的点击监听器
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}
