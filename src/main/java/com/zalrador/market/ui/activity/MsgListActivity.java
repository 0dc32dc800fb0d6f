/*
 * Keeps a reminder switch and its status label in step: each toggle of the checkbox rewrites the
 * label to show on or off, and the back button leaves the screen. onCreate inflates the layout
 * first, then looks up the views, then attaches listeners, so every handler works on views that
 * already exist.
 */
package com.zalrador.market.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrador.market.R;
import com.zalrador.market.ui.base.BaseActivity;

/**
 * 消息提醒
 */
public class MsgListActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private ImageView btnBack; // 返回按钮
    private CheckBox cbIsopen; // 提醒开关
    private TextView tvIsopen; // 是否开启提醒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);
        initViews();
        initDatas();
        // Must run after initViews, because it calls methods on the fields that initViews fills;
        // in the reverse order those fields would still be null.
        addListeners();
    }

    /**
     * 初始化视图控件
     */
    private void initViews() {
        btnBack = (ImageView) findViewById(R.id.btn_img_left);
        cbIsopen = (CheckBox) findViewById(R.id.cb_isopen);
        tvIsopen = (TextView) findViewById(R.id.tv_isopen);
    }

    /**
     * 初始化数据
     */
    private void initDatas() {

    }

    /**
     * 添加监听
     */
    private void addListeners() {
        // Passing this compiles only because BaseActivity supplies a View.OnClickListener; this
        // class itself implements only the checked-change listener.
        btnBack.setOnClickListener(this);
        cbIsopen.setOnCheckedChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        // The base class handles the click first, and the back-button check runs after it.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_img_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * check改变回调
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs only when the box changes state, so the label shown at startup is whatever the
        // layout sets.
        if (isChecked) {
            tvIsopen.setText("已开启");
        } else {
            tvIsopen.setText("未开启");
        }
    }
}
