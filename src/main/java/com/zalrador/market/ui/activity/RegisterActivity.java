/*
 * Phone-and-password form that checks the input, posts it with a request code through send, and on
 * success hands the credentials back to the calling screen and closes. The five constructor values
 * are the only per-screen state: request code, title, button text, password-field name and success
 * message. ResetPwdActivity changes them and overrides send, while the checks, request body and
 * result handling stay shared. onCreate builds the views, then wires the button. A tap runs the
 * checks in onClick, then doRegister, whose callbacks close the progress dialog it opened.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.common.wedigets.TitleView;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册；ResetPwdActivity 用同一表单找回密码，换掉请求码、文字和请求
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Request code put into the body's "code" field and also handed to the parser, so the request
     * and its reply are read for the same operation.
     */
    private final int mCode;
    private final String mTitle;
    private final String mSubmit;
    private final String mPwdName;
    private final String mDone;
    private TitleView mViewTitle;
    private EditText mEtPhone;
    private EditText mEtPwd;
    private EditText mEtRePwd;
    private TextView mTvRegister;

    /**
     * Default screen values: request code 1002 with the registration texts.
     */
    public RegisterActivity() {
        this(1002, "注册", "注册", "密码", "注册成功");
    }

    /**
     * @param pwdName 密码框的名字，用在提示和“不能为空”里
     * @param done    成功时的提示
     */
    protected RegisterActivity(int code, String title, String submit, String pwdName, String done) {
        mCode = code;
        mTitle = title;
        mSubmit = submit;
        mPwdName = pwdName;
        mDone = done;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initView must run first: addLisener uses mTvRegister, which initView assigns from the
        // layout set just above.
        initView();
        addLisener();
    }

    private void initView() {
        mViewTitle = (TitleView) findViewById(R.id.viewTitle);
        mViewTitle.setTitle(mTitle);
        mViewTitle.setBack();
        mViewTitle.setLeftBtnImg(R.mipmap.btn_back_whrite);
        mEtPhone = (EditText) findViewById(R.id.etRegPhone);
        mEtPwd = (EditText) findViewById(R.id.etRegPwd);
        mEtRePwd = (EditText) findViewById(R.id.etRegRePwd);
        mTvRegister = (TextView) findViewById(R.id.tvRegister);
        // The hint is built from the password-field name, e.g. "请输入新密码" on the reset screen.
        mEtPwd.setHint("请输入" + mPwdName);
        mTvRegister.setText(mSubmit);
    }

    private void addLisener() {
        mTvRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvRegister:
                // Checks run in order and stop at the first failure. The phone is trimmed, so "  "
                // counts as empty. The passwords are compared untrimmed, so " a" and "a" do not
                // match.
                if (TextUtils.isEmpty(mEtPhone.getText().toString().trim())) {
                    Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mEtPwd.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, mPwdName + "不能为空", Toast.LENGTH_SHORT).show();
                } else if (!mEtRePwd.getText().toString().equals(mEtPwd.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    doRegister();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 1002 注册，1043 找回密码
     */
    private void doRegister() {
        // Trimmed the same way as in the check in onClick, so the phone sent is the one that
        // passed it; final so the callback can put it into the result.
        final String username = mEtPhone.getText().toString().trim();
        final String pwd = mEtPwd.getText().toString();
        JSONObject obj = new JSONObject();
        // put declares the checked JSONException; with these non-null keys and String values it is
        // not expected to be thrown.
        try {
            obj.put("phone", username);
            obj.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Form fields of the request: "code" is the request code as text and "json" the object's
        // text, e.g. code "1002" with json {"phone":"123","password":"abc"}.
        Map<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(mCode));
        data.put("json", obj.toString());
        // Both callbacks below dismiss this dialog, whatever the outcome.
        DialogUtil.showProgress(this);
        send(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                // A success callback with a status other than 200 leaves this placeholder text as
                // the response handed to the parser instead of the body.
                String response = "server error";
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                }
                MarketParser.getInstance().getRetCode(mCode, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> map = (Map<String, Object>) result.getData();
                        // resCode 0 keeps the form open and shows the server's description; any
                        // other value is treated as success.
                        if (((Integer) map.get("resCode")).intValue() == 0) {
                            Toast.makeText(RegisterActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RegisterActivity.this, mDone, Toast.LENGTH_SHORT).show();
                            // LoginActivity fills in and logs in with these when the result code
                            // is 0 and data is present.
                            Intent intent = new Intent();
                            // Extras are read back by key; the password is the untrimmed text that
                            // was sent.
                            intent.putExtra("username", username);
                            intent.putExtra("pwd", pwd);
                            setResult(0, intent);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgress();
                // Only a missing network gets a message; other failures just close the dialog.
                if (!NetWorkUtil.isNetWorkAvailable(RegisterActivity.this)) {
                    Toast.makeText(RegisterActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, data);
    }

    /**
     * Endpoint hook: ResetPwdActivity overrides it, and both versions receive the same data map
     * and callback.
     */
    protected void send(IHttpCallBack callback, Map<String, String> data) {
        MarketClient.getInstance().doUserRegister(callback, data);
    }
}
