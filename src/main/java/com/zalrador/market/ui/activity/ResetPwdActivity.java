/*
 * Password-recovery screen reusing the registration form with its own request code and texts, and
 * sending through findBackPasswd instead.
 */
package com.zalrador.market.ui.activity;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.market.http.MarketClient;

import java.util.Map;

/**
 * 找回密码：注册的表单，1043 找回密码
 */
public class ResetPwdActivity extends RegisterActivity {

    public ResetPwdActivity() {
        super(1043, "找回密码", "重置密码", "新密码", "密码重置成功");
    }

    @Override
    protected void send(IHttpCallBack callback, Map<String, String> data) {
        MarketClient.getInstance().findBackPasswd(callback, data);
    }
}
