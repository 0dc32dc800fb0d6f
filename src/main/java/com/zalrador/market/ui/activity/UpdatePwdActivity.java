/*
 * Lets the signed-in user change their password. The click handler checks the three input fields
 * and only then calls doUpdate, which sends the old and new passwords with the stored user id as
 * request code 1053. The parsed "resCode" and "msg" decide whether the screen stays open with a
 * message or closes.
 */
package com.zalrador.market.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.utils.PreferencesUtils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends BaseActivity {

    private ImageView btnBack;
    private EditText etPwdOld;
    private EditText etPwdNew;
    private EditText etPwdRe;
    private TextView btnUpdate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);

        initViews();
        initDatas();
        addListeners();
    }

    private void initViews() {
        btnBack = (ImageView) findViewById(R.id.btn_img_left);
        etPwdOld = (EditText) findViewById(R.id.et_pwd_old);
        etPwdNew = (EditText) findViewById(R.id.et_pwd_new);
        etPwdRe = (EditText) findViewById(R.id.et_repwd);
        btnUpdate = (TextView) findViewById(R.id.btn_update);
    }

    private void initDatas() {

    }

    private void addListeners() {
        btnBack.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
    }

    /**
     * Back button and update button are the only clicks handled here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_img_left:
                onBackPressed();
                break;
            case R.id.btn_update:
                // Checks run in order and stop at the first failure: empty old password, empty new
                // password, then a mismatch between the repeat and the new password.
                if(TextUtils.isEmpty(etPwdOld.getText().toString())){
                    Toast.makeText(UpdatePwdActivity.this,"原密码不能为空",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(etPwdNew.getText().toString())){
                    Toast.makeText(UpdatePwdActivity.this,"新密码不能为空",Toast.LENGTH_SHORT).show();
                }else if(!etPwdRe.getText().toString().equals(etPwdNew.getText().toString())){
                    Toast.makeText(UpdatePwdActivity.this,"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
                }else{
                    doUpdate();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds a JSON object with oldPwd, password and userId, where userId comes from preferences
     * and defaults to an empty string, and posts it as "json" with code 1053.
     */
    private void doUpdate() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("oldPwd",etPwdOld.getText().toString());
            obj.put("password",etPwdNew.getText().toString());
            obj.put("userId",PreferencesUtils.getString(this, Constants.USER_ID, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1053));
        data.put("json", obj.toString());
        MarketClient.getInstance().changePasswd(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = "server error";
                // A non-200 status passes the literal "server error" to the parser in place of a
                // body.
                if (HttpStatus.SC_OK == statusCode) {
                    result = new String(responseBody, Charset.forName("utf-8"));
                }
                MarketParser.getInstance().getRetCode(1053, result, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult data) {
                        Map<String, Object> map = (Map<String, Object>) data.getData();
                        // A missing resCode produces no feedback; 0 keeps the screen open with the
                        // server's "msg", any other value goes back and then shows "msg".
                        if(map.get("resCode") != null){
                            if (((Integer) map.get("resCode")).intValue() == 0) {
                                Toast.makeText(UpdatePwdActivity.this,map.get("msg").toString(),Toast.LENGTH_SHORT).show();
                            } else {
                                onBackPressed();
                                Toast.makeText(UpdatePwdActivity.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The message shows the status code and the byte array's default toString, not its
                // text; a null body throws inside the try and is only printed.
                try{
                    Toast.makeText(UpdatePwdActivity.this, "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, data);
    }
}
