/*
 * Reads the order ids, amount, name and description from the intent and shows them, with the
 * amount formatted to two decimals. A tap on the pay button calls the payment API with the ids and
 * the amount. Only when that call returns true does modifyOrderAfterPay send request 1067. Its
 * reply either toasts the server's description, or reports success, broadcasts a refresh and
 * closes the screen.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.common.wedigets.TitleView;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付：显示所付商品和金额，微信支付成功后通知服务器（1067）修改订单状态
 */
public class PayActivity extends BaseActivity {

    private TitleView mViewTitle;
    private TextView mTvPayName;
    private TextView mTvPayDes;
    private TextView mTvPayMoney;
    private TextView mTvPay;

    /**
     * The server's ids of the orders being paid, comma-joined.
     */
    private String ids;
    /**
     * Amount to pay, taken from the float extra "consume"; 0 when the extra is missing.
     */
    private float consume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
        addLisener();
        initData();
    }

    private void initView() {
        mViewTitle = (TitleView) findViewById(R.id.viewTitle);
        mViewTitle.setTitle("支付");
        mViewTitle.setBack();
        mViewTitle.setLeftBtnImg(R.mipmap.btn_back_whrite);
        mTvPayName = (TextView) findViewById(R.id.tvPayName);
        mTvPayDes = (TextView) findViewById(R.id.tvPayDes);
        mTvPayMoney = (TextView) findViewById(R.id.tvPayMoney);
        mTvPay = (TextView) findViewById(R.id.tvPay);
    }

    private void addLisener() {
        mTvPay.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // Null when the extra is missing; ids is then passed as null to the payment call and left
        // out of the 1067 JSON.
        ids = intent.getStringExtra("ids");
        consume = intent.getFloatExtra("consume", 0.00f);
        mTvPayName.setText(intent.getStringExtra("name"));
        mTvPayDes.setText(intent.getStringExtra("des"));
        // Locale.US keeps a dot as the decimal separator whatever the device locale, so 12.5 shows
        // as "￥12.50".
        mTvPayMoney.setText("￥" + String.format(Locale.US, "%.2f", consume));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvPay:
                doPay();
                break;

            default:
                break;
        }
    }

    private void doPay() {
        // A new API object is created from Constants.APP_ID on every tap.
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        // The amount is sent as the same two-decimal text shown on screen, e.g. "12.50".
        boolean paid = api.pay(ids, String.format(Locale.US, "%.2f", consume));
        if (!paid) {
            // The order stays awaiting payment.
            Toast.makeText(PayActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
            // Returning here means request 1067 is never sent.
            return;
        }
        modifyOrderAfterPay();
    }

    /**
     * 1067 支付后修改订单状态
     */
    private void modifyOrderAfterPay() {
        JSONObject obj = new JSONObject();
        // A JSONException is only printed; the request is still sent with the keys already added.
        try {
            obj.put("userId", Constants.getUserId(this));
            obj.put("ids", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1067));
        data.put("json", obj.toString());
        // The dialog is dismissed in both onSuccess and onFailure, so it does not outlive the
        // request.
        DialogUtil.showProgress(this);
        MarketClient.getInstance().modifyOrderAfterPay(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                // A non-200 status hands the parser the text "server error" instead of the body.
                String response = "server error";
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                }
                MarketParser.getInstance().getRetCode(1067, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> map = (Map<String, Object>) result.getData();
                        // resCode 0 means the update failed: the description is toasted and the
                        // screen stays open, so the pay button can be tapped again.
                        if (((Integer) map.get("resCode")).intValue() == 0) {
                            Toast.makeText(PayActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            // The All and awaiting-payment order tabs reload on this.
                            LocalBroadcastManager.getInstance(PayActivity.this).sendBroadcast(new Intent("com.refresh.data"));
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgress();
                // Only a missing network gets a toast; other failures just close the dialog and
                // leave the screen as it was.
                if (!NetWorkUtil.isNetWorkAvailable(PayActivity.this)) {
                    Toast.makeText(PayActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, data);
    }
}
