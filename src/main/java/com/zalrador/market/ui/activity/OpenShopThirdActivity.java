/*
 * Last step of the shop-opening flow: it shows the step indicator with step three selected, plus
 * contact-service and visit views. All three clickable views send their clicks to onClick, but
 * only the back button has a case there, so taps on the other two change nothing.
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

public class OpenShopThirdActivity extends BaseActivity {
    private ImageView mBtn_img_left;
    private TextView mTxt_title;
    private RadioGroup mRgCheck;
    private RadioButton mRbFirst;

    private RadioButton mRbSecond;

    private RadioButton mRbThird;
    private TextView mTvContactService;
    private TextView mTvVisit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_third);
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
        mTvContactService = (TextView) findViewById(R.id.tvContactService);
        mTvVisit = (TextView) findViewById(R.id.tvVisit);
    }

    private void addLisener() {
        mBtn_img_left.setOnClickListener(this);
        mTvVisit.setOnClickListener(this);
        mTvContactService.setOnClickListener(this);
        // The indicator is set here instead of in initView, unlike the other steps; it still needs
        // the views that initView looks up, so this call must stay after initView.
        mRbThird.setChecked(true);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_img_left:
                onBackPressed();
                break;
            // The contact-service and visit views arrive here, so they do nothing for now.
            default:
                break;
        }
    }
}
