/*
 * Shows the user's orders in five tabs (all, to pay, to deliver, to receive, to evaluate), and
 * puts one new fragment per tab into the fram_order container. The first tab comes from a "type"
 * string in a Bundle that the starting intent passes under the extra "type", matched against the
 * Constants.OrderType codes. After that, each change in rgDetail swaps the fragment and checks the
 * matching button in rgLine, so both groups stay in step. A local broadcast with the action
 * "com.refresh.data.evaluation" sends the screen back to the all tab. The receiver is registered
 * in onCreate and unregistered in onDestroy, which ties it to the life of the activity.
 */
package com.zalrador.market.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalrador.market.R;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.wedigets.TitleView;
import com.zalrador.market.ui.fragment.OrderNeedAllFragment;
import com.zalrador.market.ui.fragment.OrderNeedDeliverFragment;
import com.zalrador.market.ui.fragment.OrderNeedEvaluationFragment;
import com.zalrador.market.ui.fragment.OrderNeedPayFragment;
import com.zalrador.market.ui.fragment.OrderNeedReceiveFragment;

/**
 * 我的订单页
 */
public class OrderActivity extends FragmentActivity {
    private TitleView mViewTitle;
    private RadioGroup mRgDetail;
    private RadioButton mRbOrderall;
    private RadioButton mRbOrderPay;
    private RadioButton mRbOrderDelivy;
    private RadioButton mRbOrdereceive;
    private RadioButton mRbOrdeEvaluation;
    private RadioGroup mRgLine;
    private RadioButton mRgLineAll;
    private RadioButton mRgLinepay;
    private RadioButton mRgLinedelivy;
    private RadioButton mRgLineReceive;
    private RadioButton mRgLinePingjia;

    private String type;
    /**
     * Holds the fragment most recently put into fram_order; every tab switch creates a new
     * instance and never reuses an old one.
     */
    private Fragment fragment = null;

    private LocalBroadcastManager lbm;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initView();
        addLisener();
    }

    private void addLisener() {

    }

    private void initView() {
        mViewTitle = (TitleView) findViewById(R.id.viewTitle);
        mViewTitle.setTitle("我的订单");
        mViewTitle.setBack();
        mViewTitle.setLeftBtnImg(R.mipmap.btn_back_whrite);

        mRgDetail = (RadioGroup) findViewById(R.id.rgDetail);
        mRbOrderall = (RadioButton) findViewById(R.id.rbOrderall);
        mRbOrderPay = (RadioButton) findViewById(R.id.rbOrderPay);
        mRbOrderDelivy = (RadioButton) findViewById(R.id.rbOrderDelivy);
        mRbOrdereceive = (RadioButton) findViewById(R.id.rbOrdereceive);
        mRbOrdeEvaluation = (RadioButton) findViewById(R.id.rbOrdeEvaluation);

        mRgLine = (RadioGroup) findViewById(R.id.rgLine);
        mRgLineAll = (RadioButton) findViewById(R.id.rgLineAll);
        mRgLinepay = (RadioButton) findViewById(R.id.rgLinepay);
        mRgLinedelivy = (RadioButton) findViewById(R.id.rgLinedelivy);
        mRgLineReceive = (RadioButton) findViewById(R.id.rgLineReceive);
        mRgLinePingjia = (RadioButton) findViewById(R.id.rgLinePingjia);

        // The precondition is that the extra named "type" is a Bundle that itself holds a String
        // under "type". A caller opening the to-pay tab would put a Bundle mapping "type" to the
        // needPay code under that extra. If the extra is missing, fram_order stays empty until the
        // user picks a tab.
        if (getIntent().hasExtra("type")) {
            Bundle bundle = getIntent().getBundleExtra("type");
            type = (String) bundle.get("type");

            // If the string matches none of the five codes, no fragment is added and the buttons
            // keep their layout defaults.
            if (type.equals(Constants.OrderType.needPay.getCode())) {
                //待付款
                mRbOrderPay.setChecked(true);
                // These buttons are checked before the rgDetail listener is registered further
                // down, so no listener fires here, and the fragment is added explicitly on the
                // next lines.
                mRgLinepay.setChecked(true);
                fragment = OrderNeedPayFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.fram_order, fragment).commit();
            } else if (type.equals(Constants.OrderType.needDeliver.getCode())) {
                //待发货
                mRbOrderDelivy.setChecked(true);
                mRgLinedelivy.setChecked(true);
                fragment = OrderNeedDeliverFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.fram_order, fragment).commit();
            } else if (type.equals(Constants.OrderType.needReceive.getCode())) {
                //待收货
                mRbOrdereceive.setChecked(true);
                mRgLineReceive.setChecked(true);
                fragment = OrderNeedReceiveFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.fram_order, fragment).commit();
            } else if (type.equals(Constants.OrderType.needEvaluation.getCode())) {
                //待评价
                mRbOrdeEvaluation.setChecked(true);
                mRgLinePingjia.setChecked(true);
                fragment = OrderNeedEvaluationFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.fram_order, fragment).commit();
            } else if (type.equals(Constants.OrderType.all.getCode())) {
                //全部订单
                mRbOrderall.setChecked(true);
                mRgLineAll.setChecked(true);
                fragment = OrderNeedAllFragment.newInstance();
                // Only this case uses commitAllowingStateLoss, while the others use commit. commit
                // throws once the state has been saved, but during onCreate no state has been
                // saved yet, so both behave the same here.
                getSupportFragmentManager().beginTransaction().replace(R.id.fram_order, fragment)
                        .commitAllowingStateLoss();
            }
        }

        // The listener is registered only after the first selection is made, so that selection
        // does not trigger a second fragment replace.
        mRgDetail.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbOrderall:
                        // This button is already the checked one, so the call changes nothing;
                        // what does the work is the mirroring into mRgLine on the next line.
                        mRbOrderall.setChecked(true);
                        mRgLineAll.setChecked(true);
                        fragment = OrderNeedAllFragment.newInstance();
                        // replace removes the fragment currently in fram_order and adds the new
                        // one. Nothing is added to the back stack, so Back leaves the activity and
                        // does not return to the previous tab.
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_order, fragment)
                                .commitAllowingStateLoss();
                        break;
                    case R.id.rbOrderPay:
                        mRbOrderPay.setChecked(true);
                        mRgLinepay.setChecked(true);
                        fragment = OrderNeedPayFragment.newInstance();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_order, fragment).commit();
                        break;
                    case R.id.rbOrderDelivy:
                        mRbOrderDelivy.setChecked(true);
                        mRgLinedelivy.setChecked(true);
                        fragment = OrderNeedDeliverFragment.newInstance();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_order, fragment).commit();
                        break;
                    case R.id.rbOrdereceive:
                        mRbOrdereceive.setChecked(true);
                        mRgLineReceive.setChecked(true);
                        fragment = OrderNeedReceiveFragment.newInstance();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_order, fragment).commit();
                        break;
                    case R.id.rbOrdeEvaluation:
                        mRbOrdeEvaluation.setChecked(true);
                        mRgLinePingjia.setChecked(true);
                        fragment = OrderNeedEvaluationFragment.newInstance();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_order, fragment).commit();
                        break;
                    // Any other id leaves the current fragment in place.
                    default:
                        break;
                }
            }
        });

        // LocalBroadcastManager delivers only broadcasts sent inside this app's process through
        // the same manager.
        lbm = LocalBroadcastManager.getInstance(this);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.refresh.data.evaluation")) {
                    // If the all tab is not already selected, this check also fires the rgDetail
                    // listener, which replaces the fragment once; the lines below then replace it
                    // again with another new all-orders fragment. For example, a broadcast
                    // received on the to-pay tab leads to two all-orders transactions in a row.
                    mRbOrderall.setChecked(true);
                    mRgLineAll.setChecked(true);
                    fragment = OrderNeedAllFragment.newInstance();
                    // commitAllowingStateLoss does not throw when the activity's state has already
                    // been saved, which can be the case if the broadcast arrives while the screen
                    // is in the background.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fram_order, fragment)
                            .commitAllowingStateLoss();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.refresh.data.evaluation");
        // Registered here and unregistered in onDestroy, so the receiver is delivered to only
        // while this activity exists.
        lbm.registerReceiver(receiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // lbm and receiver are both set in initView, so they are non-null whenever onCreate has
        // finished.
        lbm.unregisterReceiver(receiver);
    }
}
