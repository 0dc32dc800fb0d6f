/*
 * Requests a user token by posting the map with four headers: defineHeaders sets App-Key and Nonce
 * from config, and fetch adds Timestamp and Signature for each request.
 */
package com.zalrador.market.model;

import android.content.Context;

import com.zalrador.library.http.AModel;
import com.zalrador.library.http.ErrorCode;
import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.utils.MyConfig;
import com.zalrador.library.utils.Sha1;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class RongCloudModel extends AModel {

    public static final int GET_TOKEN = 10;

    public RongCloudModel(IHttpCallBack callBack) {
        super(callBack);
    }

    @Override
    public void defineHeaders() {
        // 先删除Header
        asyncHttpClient.removeAllHeaders();

        // 定义Header信息
        asyncHttpClient.addHeader("App-Key", MyConfig.getConfig("App-Key"));
        asyncHttpClient.addHeader("Nonce", MyConfig.getConfig("Nonce"));
    }

    /**
     * 获取消息认证的签名
     *
     * @param appSecret
     * @param nonce
     * @param timestamp
     */
    public static String getSignature(String appSecret, String nonce, String timestamp) {
        return Sha1.sha1(appSecret + nonce + timestamp);
    }

    @Override
    public void fetch(int action, Context context, Map<String, String> data) {
        ErrorCode errorCode = new ErrorCode(0, "no request data");
        switch (action) {
            case GET_TOKEN:
                // Only GET_TOKEN checks for a null map; any other action returns with no request
                // and no callback.
                if (data == null) {
                    if (super.getCallBack() != null) {
                        getCallBack().onFailure(errorCode.getCode(), null, errorCode.toString().getBytes(), null);
                    }
                    break;
                }
                RequestParams params = new RequestParams(data);
                // The same millisecond timestamp feeds both the signature and its header, and the
                // nonce comes from the same config key as the Nonce header, so both carry one
                // value.
                final String timestamp = String.valueOf(System.currentTimeMillis());
                final String signature = getSignature(MyConfig.getConfig("Secret"), MyConfig.getConfig("Nonce"), timestamp);
                asyncHttpClient.addHeader("Timestamp", timestamp);
                asyncHttpClient.addHeader("Signature", signature);
                asyncHttpClient.post(MyConfig.getRongUrlByName("rongGetUserToken"), params, getAsyncHttpResponseHandler());
                break;
            default:
                break;
        }
    }
}
