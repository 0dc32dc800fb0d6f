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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class ResetPwdActivity extends BaseActivity {

    private TitleView mViewTitle;
    private EditText mEtPhone;
    private EditText mEtPwd;
    private EditText mEtRePwd;
    private TextView mTvReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        initView();
        addLisener();
    }

    private void initView() {
        mViewTitle = (TitleView) findViewById(R.id.viewTitle);
        mViewTitle.setTitle("找回密码");
        mViewTitle.setBack();
        mViewTitle.setLeftBtnImg(R.mipmap.btn_back_whrite);
        mEtPhone = (EditText) findViewById(R.id.etResetPhone);
        mEtPwd = (EditText) findViewById(R.id.etResetPwd);
        mEtRePwd = (EditText) findViewById(R.id.etResetRePwd);
        mTvReset = (TextView) findViewById(R.id.tvResetPwd);
    }

    private void addLisener() {
        mTvReset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvResetPwd:
                if (TextUtils.isEmpty(mEtPhone.getText().toString().trim())) {
                    Toast.makeText(ResetPwdActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mEtPwd.getText().toString())) {
                    Toast.makeText(ResetPwdActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!mEtRePwd.getText().toString().equals(mEtPwd.getText().toString())) {
                    Toast.makeText(ResetPwdActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    doResetPwd();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 1043 找回密码
     */
    private void doResetPwd() {
        final String username = mEtPhone.getText().toString().trim();
        final String pwd = mEtPwd.getText().toString();
        JSONObject obj = new JSONObject();
        try {
            obj.put("phone", username);
            obj.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1043));
        data.put("json", obj.toString());
        DialogUtil.showProgress(this);
        MarketClient.getInstance().findBackPasswd(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                String response = "server error";
                if (statusCode == 200) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                }
                MarketParser.getInstance().getRetCode(1043, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> map = (Map<String, Object>) result.getData();
                        if (((Integer) map.get("resCode")).intValue() == 0) {
                            Toast.makeText(ResetPwdActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ResetPwdActivity.this, "密码重置成功", Toast.LENGTH_SHORT).show();
                            // LoginActivity fills in and logs in with these when the result code
                            // is 0 and data is present.
                            Intent intent = new Intent();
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
                if (!NetWorkUtil.isNetWorkAvailable(ResetPwdActivity.this)) {
                    Toast.makeText(ResetPwdActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, data);
    }
}
