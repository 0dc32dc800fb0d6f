/*
 * First step of the shop-opening flow: it marks step one on a three-button step indicator and
 * waits for the next button, which opens OpenShopSecondActivity through IntentUtil. The indicator
 * group has no listener of its own and serves only as a display, and the back button leaves the
 * screen.
 */
package com.zalrador.market.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalrador.market.R;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.util.IntentUtil;

/**
 * 开店第一步
 */
public class OpenShopFirstActivity extends BaseActivity {
    private ImageView mBtn_img_left;
    private TextView mTxt_title;
    private RadioGroup mRgCheck;
    private RadioButton mRbFirst;

    private RadioButton mRbSecond;

    private RadioButton mRbThird;

    private TextView mTvNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_first);
        initView();
        addLisener();
    }

    private void initView() {
        mBtn_img_left = (ImageView) findViewById(R.id.btn_img_left);
        mTxt_title = (TextView) findViewById(R.id.txt_title);
        mRgCheck = (RadioGroup) findViewById(R.id.rgCheck);
        mRbFirst = (RadioButton) findViewById(R.id.rbFirst);
        mRbSecond = (RadioButton) findViewById(R.id.rbSecond);
        mRbThird = (RadioButton) findViewById(R.id.rbThird);
        mTvNext = (TextView) findViewById(R.id.tvNext);

        // Selecting step one here, before any listener is attached, makes the indicator show this
        // step whatever the layout checks by default.
        mRbFirst.setChecked(true);
    }

    private void addLisener() {
        mBtn_img_left.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Unlike MsgListActivity, this override does not call super.onClick, so any click handling
        // in BaseActivity is skipped for these views.
        switch (v.getId()) {
            case R.id.btn_img_left:
                onBackPressed();
                break;
            case R.id.tvNext:
                // Only the context and the target class are passed, so nothing from this screen
                // reaches the next step.
                IntentUtil.gotoActivity(this, OpenShopSecondActivity.class);
                break;
            default:
                break;
        }
    }
}
