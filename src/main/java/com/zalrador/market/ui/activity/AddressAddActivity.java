/*
 * Collects a consignee name, phone, campus area and detailed address, and sends them to the server
 * either as a new address or as an edit of one passed in the launching intent. onCreate binds the
 * views and then picks the mode: an "address" extra fills the form and switches the title and
 * button text to edit mode. The submit row validates the form, turns the default checkbox into "1"
 * or "0", and calls the matching submit method. That method posts a JSON payload under a request
 * code and closes the screen when the parsed reply reports a non-zero resCode.
 */
package com.zalrador.market.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.Address;
import com.zalrador.market.model.AreaInfo;
import com.zalrador.market.model.SchoolInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.common.util.PatternUtil;
import com.zalrador.market.ui.common.util.StringUtils;
import com.zalrador.market.ui.common.wedigets.SchoolAreaDialog;
import com.zalrador.market.ui.common.wedigets.TitleView;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ================================================
 * 描述：添加收货地址界面
 * <p/>
 * ================================================
 */
public class AddressAddActivity extends BaseActivity {
    private TitleView mViewTitle;
    private EditText mEtAdName;
    private EditText mEtAdTel;
    private TextView mTvArea;
    /**
     * Picker for the campus area, created once in initView and reused for every tap on the area
     * field.
     */
    private SchoolAreaDialog areaDialog;
    private EditText mEtAdXxdz;
    private TextView mTvSubmit;
    private CheckBox cbSetDefault;
    /**
     * Address being edited. It is set only when the intent carries an "address" extra, and its id
     * is sent with an edit request.
     */
    private Address addressEdit;
    /**
     * Chooses between the edit request (code 1018) and the add request (code 1016) when the form
     * is submitted.
     */
    private boolean isfromEdit = false;
    private LinearLayout mlinSubmit;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        // initView must run first, because initData fills and labels the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        mViewTitle = (TitleView) findViewById(R.id.viewTitle);
        mViewTitle.setLeftBtnImg(R.mipmap.btn_back_whrite);
        mViewTitle.setBack();
        mEtAdName = (EditText) findViewById(R.id.etAdName);
        mEtAdTel = (EditText) findViewById(R.id.etAdTel);
        mTvArea = (TextView) findViewById(R.id.tvArea);
        mEtAdXxdz = (EditText) findViewById(R.id.etAdXxdz);
        mTvSubmit = (TextView) findViewById(R.id.tvSubmit);
        cbSetDefault = (CheckBox) findViewById(R.id.cbSetDefault);
        mlinSubmit = (LinearLayout) findViewById(R.id.linSubmit);
        areaDialog = new SchoolAreaDialog(this);
        mTvArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                areaDialog.show(new SchoolAreaDialog.OnCheckShcoolAddressistener() {
                    @Override
                    public void onCheckedShcoolAddress(AreaInfo location) {
                        // Only the first school in the picked area is used. Its name becomes the
                        // area text, which the submit check requires to be non-empty and which is
                        // sent as school_address.
                        mTvArea.setText(((SchoolInfo) location.getSchool().get(0)).getSchoolname());
                    }
                });
            }
        });

    }

    private void initData() {
        // The presence of the extra alone selects edit mode. The form is then pre-filled from the
        // serialized Address.
        if (getIntent().hasExtra("address")) {
            isfromEdit = true;
            addressEdit = (Address) getIntent().getSerializableExtra("address");
            setView(addressEdit);
            mViewTitle.setTitle("修改收货地址");
            mTvSubmit.setText("确认修改");
        } else {
            isfromEdit = false;
            mViewTitle.setTitle("新增收货地址");
            mTvSubmit.setText("保存");
        }
        mlinSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String adName = mEtAdName.getText().toString();
                String etTel = mEtAdTel.getText().toString();
                String xxdz = mEtAdXxdz.getText().toString();
                String area = mTvArea.getText().toString();
                // Checks run in order: any of the four fields being empty shows one message, then
                // the phone must pass the mobile-number pattern, and only then is a request sent.
                // For example, a filled form with tel "12345" stops at the phone check.
                if (StringUtils.isEmpty(adName) || StringUtils.isEmpty(etTel) || StringUtils.isEmpty(xxdz) || StringUtils.isEmpty(area)) {
                    Toast.makeText(AddressAddActivity.this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
                } else {
                    if (!PatternUtil.isValidMobilePhone(etTel)) {
                        Toast.makeText(AddressAddActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    } else {
                        // The default flag is sent as a string: "1" when the checkbox is ticked,
                        // otherwise "0".
                        String mr = "";
                        if (cbSetDefault.isChecked()) {
                            mr = "1";
                        } else {
                            mr = "0";
                        }
                        if (isfromEdit) {
                            // addressEdit is set here, since initData sets isfromEdit to true only
                            // together with it.
                            submitEditAddress(adName, etTel, xxdz, area, mr, addressEdit.getId());
                        } else {
                            submitAddress(adName, etTel, xxdz, area, mr);
                        }
                    }
                }
            }
        });

    }


    /**
     * 提交修改的地址
     */
    private void submitEditAddress(String adName, String etTel, String xxdz, String area, String mr, String addressId) {
        // The progress dialog shown here is dismissed in both onSuccess and onFailure.
        DialogUtil.showProgress(this);
        Map<String, String> data = new HashMap<>();
        // The request code goes in the "code" field and the payload, as a JSON string, in the
        // "json" field. The same code 1018 is passed to the parser for the reply.
        data.put("code", String.valueOf(1018));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("consignee", adName);
            jsonObject.put("phone", etTel);
            jsonObject.put("default", mr);
            jsonObject.put("address", xxdz);
            jsonObject.put("school_address", area);
            // Unlike the add payload, this one also carries the id of the address being changed.
            jsonObject.put("addressId", addressId);
            jsonObject.put("userId", Constants.getUserId(AddressAddActivity.this));
            // If any put throws, the "json" entry is never added and the map is sent with only the
            // code.
            data.put("json", jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        MarketClient.getInstance().addAddress(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                String response = "server error";
                // Any non-200 status passes the text "server error" to the parser in place of the
                // body. A 200 body is decoded as UTF-8.
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                }
                MarketParser.getInstance().getRetCode(1018, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        // A resCode of 0 is the failure case: the server's description or a
                        // fallback message is shown and the screen stays open. Any other value
                        // shows the description or "修改成功" and closes the screen.
                        int resCode = (int) ((Map<String, Object>) result.getData()).get("resCode");
                        if (resCode == 0) {
                            String msg = result.getDesc();
                            Toast.makeText(AddressAddActivity.this, StringUtils.isEmpty(msg) ? "暂无数据，请稍后重试" : msg, Toast.LENGTH_SHORT).show();
                        } else {
                            String msg = result.getDesc();
                            Toast.makeText(AddressAddActivity.this, StringUtils.isEmpty(msg) ? "修改成功" : msg, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgress();
                // A failure while the network is up shows no message; only the progress dialog is
                // dismissed.
                if (!NetWorkUtil.isNetWorkAvailable(AddressAddActivity.this)) {
                    Toast.makeText(AddressAddActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }

            }
        }, data);

    }

    /**
     * 填充数据
     */
    private void setView(Address address) {
        mEtAdName.setText(address.getConsignee());
        mEtAdTel.setText(address.getPhone());
        mTvArea.setText(address.getSchool_address());
        mEtAdXxdz.setText(address.getAddress());
        // Only the exact string "1" ticks the default checkbox. Any other value leaves it
        // unticked.
        if (address.getPatientia().equals("1")) {
            cbSetDefault.setChecked(true);
        } else {
            cbSetDefault.setChecked(false);
        }

    }


    /**
     * 提交地址
     */
    private void submitAddress(String adName, String etTel, String xxdz, String area, String mr) {
        DialogUtil.showProgress(this);
        Map<String, String> data = new HashMap<>();
        // Request code 1016 marks a new address, and the payload below has no addressId.
        data.put("code", String.valueOf(1016));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("consignee", adName);
            jsonObject.put("phone", etTel);
            jsonObject.put("default", mr);
            jsonObject.put("address", xxdz);
            jsonObject.put("school_address", area);
            jsonObject.put("userId", Constants.getUserId(AddressAddActivity.this));
            data.put("json", jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        MarketClient.getInstance().addAddress(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                String response = "server error";
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                }
                MarketParser.getInstance().getRetCode(1016, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        int resCode = (int) ((Map<String, Object>) result.getData()).get("resCode");
                        // Replies are handled as on the edit path. A 0 keeps the screen open with
                        // an error text, and any other value shows the description or "添加成功" and
                        // finishes.
                        if (resCode == 0) {
                            String msg = result.getDesc();
                            Toast.makeText(AddressAddActivity.this, StringUtils.isEmpty(msg) ? "暂无数据，请稍后重试" : msg, Toast.LENGTH_SHORT).show();
                        } else {
                            String msg = result.getDesc();
                            Toast.makeText(AddressAddActivity.this, StringUtils.isEmpty(msg) ? "添加成功" : msg, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgress();
                // Unlike the edit path, every transport failure shows a message here, whatever the
                // network state.
                Toast.makeText(AddressAddActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }, data);

    }


}
