/*
 * Signs a user in with a phone number and password, then obtains an instant-messaging token before
 * closing. doLogin checks the fields and posts them with request code 1001. On a successful reply
 * it stores the returned User in ACache and in several preference keys.
 * fetchAndSaveRongCloudIMToken then reads that cached User back to build the token request, so it
 * must run after the cache write. The activity finishes only once the token is saved and the
 * application's connect has been called; results from the register and reset-password screens
 * refill the fields and start a login.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.library.http.callback.OperationError;
import com.zalrador.market.MyApplication;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.http.RongcloudClient;
import com.zalrador.market.model.RongCloudModel;
import com.zalrador.market.model.User;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.model.parser.RongCloudParser;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.ACache;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.IntentUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.common.util.PatternUtil;
import com.zalrador.market.ui.common.util.StringUtils;
import com.zalrador.market.utils.PreferencesUtils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    private ImageView mBtn_img_left;
    private TextView mTxt_title;

    private EditText mEtUserName;
    private EditText mEtPwd;
    private TextView mTvLogin;
    private TextView btnRegister;
    private TextView btnResetPwd;
    private TextView mEtAgreement;
    private CheckBox mCbCheckAgreeement;
    private TextView mTvLoginQQ;
    private TextView mTvLoginWechat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        mBtn_img_left = (ImageView) findViewById(R.id.btn_img_left);
        mTxt_title = (TextView) findViewById(R.id.txt_title);
        mEtUserName = (EditText) findViewById(R.id.etUserName);
        mEtPwd = (EditText) findViewById(R.id.etPwd);
        mTvLogin = (TextView) findViewById(R.id.tvLogin);
        btnRegister = (TextView) findViewById(R.id.btn_register);
        btnResetPwd = (TextView) findViewById(R.id.btn_reset_pwd);
        mTvLoginQQ = (TextView) findViewById(R.id.tvLoginQQ);
        mTvLoginWechat = (TextView) findViewById(R.id.tvLoginWechat);
        // Every listener is this activity; onClick dispatches by view id.
        mBtn_img_left.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnResetPwd.setOnClickListener(this);
        mTvLoginQQ.setOnClickListener(this);
        mTvLoginWechat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_img_left:
                onBackPressed();
                break;
            case R.id.tvLogin:
                doLogin();
                break;
            case R.id.btn_register:
                // Both screens are started with request code 0 and answer through
                // onActivityResult.
                IntentUtil.gotoActivityForResult(LoginActivity.this, RegisterActivity.class, 0);
                break;
            case R.id.btn_reset_pwd:
                IntentUtil.gotoActivityForResult(LoginActivity.this, ResetPwdActivity.class, 0);
                break;
        }
    }

    private void doLogin() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Both inputs are trimmed, so a field holding only spaces counts as empty.
        String username = mEtUserName.getText().toString().trim();
        final String pwd = mEtPwd.getText().toString().trim();
        // The checks run in this order, so an empty name is reported before an empty password, and
        // the phone format is checked only when both fields are filled.
        if (StringUtils.isEmpty(username)) {
            Toast.makeText(this, "请填写用户名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!PatternUtil.isValidMobilePhone(username)) {
            Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress dialog is closed in both callbacks of the login request.
        DialogUtil.showProgress(LoginActivity.this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("phone", username);
            obj.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("code", String.valueOf(1001));
        map.put("json", obj.toString());

        MarketClient.getInstance().doUserLogin(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                String response = "";
                // Only a 200 body is decoded as UTF-8; any other status passes the parser the
                // literal text server error.
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1001, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // resCode 0 means the login failed; nothing is stored and the screen stays
                        // open.
                        if ((Integer) response.get("resCode") == 0) {
                            Toast.makeText(LoginActivity.this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else {
                            User userInfo = (User) response.get("data");
                            // A successful reply without a User object stores nothing and shows no
                            // message.
                            if (userInfo != null) {
                                // The cache write must come first, because
                                // fetchAndSaveRongCloudIMToken reads the User back from ACache
                                // instead of taking it as an argument.
                                ACache.get(LoginActivity.this).put(Constants.ACache_Code_Login, userInfo);
                                PreferencesUtils.putString(LoginActivity.this, Constants.USER_ID, userInfo.getId());
                                PreferencesUtils.putString(LoginActivity.this, Constants.LOGIN_NAME, userInfo.getUser_phone());
                                PreferencesUtils.putString(LoginActivity.this, Constants.LOGIN_PWD, pwd);
                                // IS_LOGIN is set to true before the token request, so it stays
                                // set even if that request fails.
                                PreferencesUtils.putBoolean(LoginActivity.this, Constants.IS_LOGIN, true);
                                PreferencesUtils.putString(LoginActivity.this, Constants.USER_URL, userInfo.getIcon());
                                fetchAndSaveRongCloudIMToken();
                            }

                        }

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgress();
                if (!NetWorkUtil.isNetWorkAvailable(LoginActivity.this)) {
                    Toast.makeText(LoginActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, map);


    }

    private void fetchAndSaveRongCloudIMToken() {
        Map<String, String> data = new HashMap<>();
        User userInfo = (User) ACache.get(LoginActivity.this).getAsObject(Constants.ACache_Code_Login);
        // The IM user id is the account id with a u prefix; for example, id 42 becomes u42.
        data.put("userId", "u" + userInfo.getId());
        // An empty user name falls back to the phone number as the display name.
        data.put("name", userInfo.getUser_name().isEmpty() ? userInfo.getUser_phone() : userInfo.getUser_name());
        data.put("portraitUri", userInfo.getIcon());
        RongcloudClient.getInstance().getRongclodToken(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = "";
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                RongCloudParser.getInstance().getRetCode(RongCloudModel.GET_TOKEN, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        // On success, the token entry of the result map is saved, the
                        // application's connect is called, and the login screen closes.
                        if (result.getError() == OperationError.SUCCESS) {
                            Map<String, Object> retData = (HashMap<String, Object>) result.getData();
                            Log.d("IM", "token received");
                            PreferencesUtils.putString(LoginActivity.this, Constants.RongCloudToken, retData.get("token").toString());
                            ((MyApplication) getApplication()).connect();
                            finish();
                        } else {
                            // Without a token the activity stays open, even though the login data
                            // is already stored.
                            Toast.makeText(LoginActivity.this, "容云IM令牌获取失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    // The toast shows the status code and the byte array's default toString rather
                    // than its text; the try block catches the exception thrown when the body is
                    // null.
                    Toast.makeText(LoginActivity.this, "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 0 is the value of Activity.RESULT_CANCELED; a returned intent with that code
        // fills in its username and pwd extras and logs in at once, going through the same checks
        // in doLogin.
        if (data != null && resultCode == 0) {
            mEtUserName.setText(data.getStringExtra("username"));
            mEtPwd.setText(data.getStringExtra("pwd"));
            doLogin();
        }
    }
}
