/*
 * Second step of the shop-opening flow: a form for shop type, shop name, city, area, address
 * detail, owner name, phone and code, under the same three-button step indicator with step two
 * selected. Only the back and next views get click listeners. Next opens OpenShopThirdActivity
 * through IntentUtil with just the class, so none of the entered text is read here or carried to
 * the third step. The field lookups in initView depend on the layout inflated just before it in
 * onCreate.
 */
package com.zalrador.market.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalrador.market.R;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.util.IntentUtil;

public class OpenShopSecondActivity extends BaseActivity {
    private ImageView mBtn_img_left;
    private TextView mTxt_title;
    private RadioGroup mRgCheck;
    private RadioButton mRbFirst;

    private RadioButton mRbSecond;

    private RadioButton mRbThird;
    private EditText mEtShopType;
    private EditText mEtShopName;
    private EditText mEtcity;
    private EditText mEtArea;
    private EditText mEtDetail;
    private EditText mEtOwnerName;
    private EditText mEtTel;
    private EditText mEtCode;
    /**
     * Looked up in initView, but addLisener registers no listener on this view, so a tap on it
     * never reaches onClick.
     */
    private TextView mTvGetCode;
    private TextView mTvNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_second);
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
        mEtShopType = (EditText) findViewById(R.id.etShopType);
        mEtShopName = (EditText) findViewById(R.id.etShopName);
        mEtcity = (EditText) findViewById(R.id.etcity);
        mEtArea = (EditText) findViewById(R.id.etArea);
        mEtDetail = (EditText) findViewById(R.id.etDetail);
        mEtOwnerName = (EditText) findViewById(R.id.etOwnerName);
        mEtTel = (EditText) findViewById(R.id.etTel);
        mEtCode = (EditText) findViewById(R.id.etCode);
        mTvGetCode = (TextView) findViewById(R.id.tvGetCode);
        mTvNext = (TextView) findViewById(R.id.tvNext);

        // Checking a button inside a RadioGroup unchecks the others, so the indicator shows only
        // step two.
        mRbSecond.setChecked(true);

    }

    private void addLisener() {
        mBtn_img_left.setOnClickListener(this);
        // These two views are the only ones whose clicks reach onClick; the form fields are never
        // read.
        mTvNext.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_img_left:
                onBackPressed();
                break;
            case R.id.tvNext:
                // The form contents are not passed on, so the third step opens with no data from
                // this screen.
                IntentUtil.gotoActivity(this, OpenShopThirdActivity.class);
                break;
            default:
                break;
        }
    }
}
