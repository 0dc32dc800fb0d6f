/*
 * Shows the account page: the user's avatar, order-status shortcuts, favourites, store sign-up,
 * settings, help, about and logout. onCreateView inflates the layout, initView binds the views,
 * and addLisener registers this fragment as the click listener for each tappable view. onClick
 * then dispatches on view id to open another screen. onResume reloads the avatar from preferences
 * on every return to the page. A static field keeps the last instance made by newInstance.
 */
package com.zalrador.market.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrador.market.R;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.activity.CollectionActivity;
import com.zalrador.market.ui.activity.MsgListActivity;
import com.zalrador.market.ui.activity.OrderActivity;
import com.zalrador.market.ui.activity.SettingActivity;
import com.zalrador.market.ui.activity.WebActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.IntentUtil;
import com.zalrador.market.ui.common.wedigets.CircleImageView;
import com.zalrador.market.utils.ImageUtil;
import com.zalrador.market.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class MineFragment extends Fragment implements View.OnClickListener {

    private CircleImageView mIvHead;
    private RelativeLayout mRelyNeedpay;
    private RelativeLayout mRelyDeliver;
    private RelativeLayout mRelyNeedRceive;
    private RelativeLayout mRelyNeedCom;
    private RelativeLayout mRelyall;
    private LinearLayout mLinyCollect;
    private LinearLayout mLinyCardPakage;
    private LinearLayout mLinyOpen;
    private TextView btnLogout;
    private TextView tvSetting, tvMsg, tvHelp, tvAbout;
    private View rootView;
    /**
     * Static reference replaced on each newInstance call; it keeps that fragment reachable after
     * its view is gone.
     */
    private static MineFragment fragment;
    private TextView mBtn_img_right;

    /**
     * No arguments are set, so getArguments() on this fragment returns null.
     */
    public static MineFragment newInstance() {
        fragment = new MineFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        initView();
        addLisener();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here, not only at creation, shows an avatar URL saved to preferences while
        // this page was hidden.
        updateHead();
    }

    /**
     * Public but relies on mIvHead, so it may only run after onCreateView has bound the views.
     */
    public void updateHead() {
        ImageLoader mloader = ImageLoader.getInstance();
        // The user icon stands in while loading, for an empty URI and on failure. Corner radius 0
        // gives no rounding from the displayer, and results are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_user)
                .showImageForEmptyUri(R.mipmap.ic_user)
                .showImageOnFail(R.mipmap.ic_user)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
        String userUrl = PreferencesUtils.getString(getActivity(), Constants.USER_URL, "");
        // Any value containing "http", including https, goes through the image loader. Everything
        // else is decoded as a local file path, and that includes the empty default when nothing
        // is stored.
        if (userUrl.contains("http")) {
            mloader.displayImage(userUrl, mIvHead, options);
        } else {
            mIvHead.setImageBitmap(ImageUtil.getSmallBitmap(userUrl));
        }
    }

    private void initView() {
        mBtn_img_right = (TextView) rootView.findViewById(R.id.btn_img_right);
        mIvHead = (CircleImageView) rootView.findViewById(R.id.ivHead);
        mRelyNeedpay = (RelativeLayout) rootView.findViewById(R.id.relyNeedpay);
        mRelyDeliver = (RelativeLayout) rootView.findViewById(R.id.relyDeliver);
        mRelyNeedRceive = (RelativeLayout) rootView.findViewById(R.id.relyNeedRceive);
        mRelyNeedCom = (RelativeLayout) rootView.findViewById(R.id.relyNeedCom);
        mRelyall = (RelativeLayout) rootView.findViewById(R.id.relyall);
        mLinyCollect = (LinearLayout) rootView.findViewById(R.id.linyCollect);
        mLinyCardPakage = (LinearLayout) rootView.findViewById(R.id.linyCardPakage);
        mLinyOpen = (LinearLayout) rootView.findViewById(R.id.linyOpen);
        tvSetting = (TextView) rootView.findViewById(R.id.tv_setting);

        tvMsg = (TextView) rootView.findViewById(R.id.tv_msg);
        tvHelp = (TextView) rootView.findViewById(R.id.tv_help);
        tvAbout = (TextView) rootView.findViewById(R.id.tv_about);
        btnLogout = (TextView) rootView.findViewById(R.id.btn_logout);

    }

    /**
     * Every view registered here ends in onClick, which switches on the view id; a view without a
     * matching case falls to default and does nothing.
     */
    private void addLisener() {
        mRelyNeedpay.setOnClickListener(this);
        mRelyDeliver.setOnClickListener(this);
        mRelyNeedRceive.setOnClickListener(this);
        mRelyNeedCom.setOnClickListener(this);
        mRelyall.setOnClickListener(this);
        mLinyCollect.setOnClickListener(this);
        mLinyCardPakage.setOnClickListener(this);
        mLinyOpen.setOnClickListener(this);

        tvSetting.setOnClickListener(this);
        tvMsg.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_msg:
                startActivity(new Intent(getActivity(), MsgListActivity.class));
                break;
            case R.id.relyall:
                // 全部订单
                goOrder(Constants.OrderType.all.getCode());
                break;
            case R.id.relyNeedpay:
                // 待付款
                goOrder(Constants.OrderType.needPay.getCode());
                break;
            case R.id.relyDeliver:
                // 待发货
                goOrder(Constants.OrderType.needDeliver.getCode());
                break;
            case R.id.relyNeedRceive:
                // 待收货
                goOrder(Constants.OrderType.needReceive.getCode());
                break;
            case R.id.relyNeedCom:
                // 待评论
                goOrder(Constants.OrderType.needEvaluation.getCode());
                break;

            case R.id.linyCollect:
                // 收藏
                IntentUtil.gotoActivity(getActivity(), CollectionActivity.class);
                break;
            case R.id.linyCardPakage:
                // 卡包
                DialogUtil.alertDialog(getActivity(), "此功能正在开发中...", false);
                break;
            case R.id.linyOpen:
                // 我要开店
                startActivity(new Intent(getActivity(), WebActivity.class)
                        .putExtra("title", "我要开店")
                        .putExtra("url", "http://www.market.example/index.php/Home/Register/index"));
                break;
            case R.id.tv_setting:
                // 设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.tv_help:
                // 使用帮助
                startActivity(new Intent(getActivity(), WebActivity.class)
                        .putExtra("title", "使用帮助")
                        .putExtra("url", "http://www.market.example/index.php/Home/Index/merchant"));
                break;
            case R.id.tv_about:
                // 关于
                startActivity(new Intent(getActivity(), WebActivity.class)
                        .putExtra("title", "关于我们")
                        .putExtra("url", "http://www.market.example/index.php/Home/Index/about"));
                break;
            case R.id.btn_logout:
                // 注销
                TabsActivity.mBtnMenuHome.setChecked(true);
                PreferencesUtils.putBoolean(getActivity(), Constants.IS_LOGIN, false);
                break;
            default:
                break;

        }
    }

    /**
     * 跳转到订单界面
     */
    private void goOrder(String code) {
        // The "type" extra is put twice; the second putExtra replaces the string, so OrderActivity
        // receives a Bundle under "type" that holds the code as a string under "type".
        Intent intent = new Intent();
        intent.setClass(getActivity(), OrderActivity.class);
        intent.putExtra("type", code);
        Bundle bundle = new Bundle();
        bundle.putString("type", code);
        intent.putExtra("type", bundle);
        startActivity(intent);
    }
}
