/*
 * A developer screen that asks for a RongCloud IM token for the logged-in user and shows the
 * userId and token from the reply. request() first reads the User cached under the login key, and
 * stops with a prompt to log in if there is none. It then builds the userId, name and portrait
 * parameters and sends them through RongcloudClient. The decoded body goes to RongCloudParser, and
 * its result map is shown as it stands. A transport failure shows the status code.
 */
package com.zalrador.market.ui.fragment.test;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.http.RongcloudClient;
import com.zalrador.market.model.RongCloudModel;
import com.zalrador.market.model.User;
import com.zalrador.market.model.parser.RongCloudParser;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.ACache;
import com.zalrador.market.ui.common.util.StringUtils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * 开发测试：为已登录用户请求融云IM令牌（10）并显示结果
 */
public class RongcloudTestFragment extends TestFragment {

    public RongcloudTestFragment() {
        super("获取融云令牌");
    }

    /**
     * The two parameters are not used; the host passes null for both.
     */
    public static RongcloudTestFragment newInstance(String param1, String param2) {
        return new RongcloudTestFragment();
    }

    /**
     * 获取令牌，参数与登录时相同，取自缓存的登录用户
     */
    @Override
    protected void request() {
        // This cache entry is written by the app's start-up log-in, so the screen only works after
        // a logged-in start.
        User userInfo = (User) ACache.get(getActivity()).getAsObject(Constants.ACache_Code_Login);
        if (userInfo == null) {
            mTvTest.setText("请先登录");
            // With no cached user, no request is sent.
            return;
        }
        mTvTest.setText("请求中...");
        Map<String, String> data = new HashMap<>();
        // The prefix is part of the id: a user with id "1" is sent as "u1".
        data.put("userId", "u" + userInfo.getId());
        // An empty or missing user name falls back to the phone number.
        data.put("name", StringUtils.isEmpty(userInfo.getUser_name()) ? userInfo.getUser_phone() : userInfo.getUser_name());
        data.put("portraitUri", userInfo.getIcon());
        RongcloudClient.getInstance().getRongclodToken(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                // This is the same non-200 handling as on the banner screen.
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                RongCloudParser.getInstance().getRetCode(RongCloudModel.GET_TOKEN, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        // No result code is checked here: both entries are shown exactly as the
                        // map holds them.
                        Map<String, Object> retData = (Map<String, Object>) result.getData();
                        mTvTest.setText("userId：" + retData.get("userId") + "\ntoken：" + retData.get("token"));
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mTvTest.setText("请求失败，statusCode=" + statusCode);
            }
        }, data);
    }
}
