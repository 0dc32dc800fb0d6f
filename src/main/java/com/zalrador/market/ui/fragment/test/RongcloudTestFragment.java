package com.zalrador.market.ui.fragment.test;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.RongcloudClient;
import com.zalrador.market.model.User;
import com.zalrador.market.model.parser.RongCloudParser;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.ACache;
import com.zalrador.market.ui.common.util.StringUtils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 开发测试：为已登录用户请求融云IM令牌（10）并显示结果
 */
public class RongcloudTestFragment extends Fragment implements View.OnClickListener {

    private Button mBtnRongcloudTest;
    private TextView mTvRongcloudTest;

    public RongcloudTestFragment() {
    }

    /**
     * The two parameters are not used; the host passes null for both.
     */
    public static RongcloudTestFragment newInstance(String param1, String param2) {
        return new RongcloudTestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rongcloud_test, container, false);
        initView(rootView);
        addLisener();
        return rootView;
    }

    private void initView(View rootView) {
        mBtnRongcloudTest = (Button) rootView.findViewById(R.id.btnRongcloudTest);
        mTvRongcloudTest = (TextView) rootView.findViewById(R.id.tvRongcloudTest);
    }

    private void addLisener() {
        mBtnRongcloudTest.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRongcloudTest:
                getToken();
                break;
        }
    }

    /**
     * 获取令牌，参数与登录时相同，取自缓存的登录用户
     */
    private void getToken() {
        User userInfo = (User) ACache.get(getActivity()).getAsObject(Constants.ACache_Code_Login);
        if (userInfo == null) {
            mTvRongcloudTest.setText("请先登录");
            return;
        }
        mTvRongcloudTest.setText("请求中...");
        Map<String, String> data = new HashMap<>();
        data.put("userId", "u" + userInfo.getId());
        data.put("name", StringUtils.isEmpty(userInfo.getUser_name()) ? userInfo.getUser_phone() : userInfo.getUser_name());
        data.put("portraitUri", userInfo.getIcon());
        RongcloudClient.getInstance().getRongclodToken(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                if (statusCode == 200) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                RongCloudParser.getInstance().getRetCode(10, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> retData = (Map<String, Object>) result.getData();
                        mTvRongcloudTest.setText("userId：" + retData.get("userId") + "\ntoken：" + retData.get("token"));
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mTvRongcloudTest.setText("请求失败，statusCode=" + statusCode);
            }
        }, data);
    }

    /**
     * 宿主页面须实现的交互接口
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
