/*
 * Reads the order id from the intent and sends request 10090 with the user id and that order id.
 * On a reply the parser hands back a map whose resCode chooses between a toast with the server's
 * description and filling the screen. showOrder writes shop, status, id, time, receiver and total
 * into the views and rebuilds one inflated row per goods item. A progress dialog is shown before
 * the request and dismissed on both the success and failure paths.
 */
package com.zalrador.market.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.Address;
import com.zalrador.market.model.GoodsOrderInfo;
import com.zalrador.market.model.OrderDetailBean;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.common.util.StringUtils;
import com.zalrador.market.ui.common.wedigets.TitleView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情：extra "orderId" 的订单
 */
public class OrderDetailActivity extends BaseActivity {

    private TitleView mViewTitle;
    private TextView mTvShopName;
    private TextView mTvStatus;
    private TextView mTvOrderId;
    private TextView mTvTime;
    private TextView mTvReceiver;
    private TextView mTvPhone;
    private TextView mTvAddress;
    private LinearLayout mLinGoods;
    private TextView mTvTotal;

    /**
     * Null when the launching intent has no orderId extra; a null value leaves the orderId key out
     * of the JSON.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initView();
        initData();
    }

    private void initView() {
        mViewTitle = (TitleView) findViewById(R.id.viewTitle);
        mViewTitle.setTitle("订单详情");
        mViewTitle.setBack();
        mViewTitle.setLeftBtnImg(R.mipmap.btn_back_whrite);
        mTvShopName = (TextView) findViewById(R.id.tvDetailShopName);
        mTvStatus = (TextView) findViewById(R.id.tvDetailStatus);
        mTvOrderId = (TextView) findViewById(R.id.tvDetailOrderId);
        mTvTime = (TextView) findViewById(R.id.tvDetailTime);
        mTvReceiver = (TextView) findViewById(R.id.tvDetailReceiver);
        mTvPhone = (TextView) findViewById(R.id.tvDetailPhone);
        mTvAddress = (TextView) findViewById(R.id.tvDetailAddress);
        mLinGoods = (LinearLayout) findViewById(R.id.linDetailGoods);
        mTvTotal = (TextView) findViewById(R.id.tvDetailTotal);
    }

    /**
     * 10090 查询订单详情
     */
    private void initData() {
        orderId = getIntent().getStringExtra("orderId");
        JSONObject obj = new JSONObject();
        // A JSONException here is only printed, and the request still goes out with whatever keys
        // were already added.
        try {
            obj.put("userId", Constants.getUserId(this));
            obj.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> data = new HashMap<String, String>();
        // MarketModel posts this request to the Merchant endpoint with code 1009.
        data.put("code", String.valueOf(10090));
        data.put("json", obj.toString());
        DialogUtil.showProgress(this);
        MarketClient.getInstance().getOrderDetail(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                // Any status other than 200 hands the parser the literal text "server error" in
                // place of the body, so the parser decides how that is reported.
                String response = "server error";
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                }
                MarketParser.getInstance().getRetCode(10090, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        // The parser's data is a map expected to hold an Integer under "resCode"
                        // and, on success, an OrderDetailBean under "data".
                        Map<String, Object> map = (Map<String, Object>) result.getData();
                        // resCode 0 means the request failed: the server's description is toasted
                        // and the views stay unfilled; any other value shows the order.
                        if (((Integer) map.get("resCode")).intValue() == 0) {
                            Toast.makeText(OrderDetailActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
                        } else {
                            showOrder((OrderDetailBean) map.get("data"));
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgress();
                // The toast appears only when the device has no network; other failures just close
                // the progress dialog and leave the screen unfilled.
                if (!NetWorkUtil.isNetWorkAvailable(OrderDetailActivity.this)) {
                    Toast.makeText(OrderDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, data);
    }

    /**
     * Writes each bean value into the views found in initView; address and goods are optional, and
     * their views are skipped when absent.
     */
    private void showOrder(OrderDetailBean order) {
        mTvShopName.setText(order.getShopName());
        mTvStatus.setText(getStatusName(order.getStatus()));
        mTvOrderId.setText("订单号：" + order.getId());
        mTvTime.setText("下单时间：" + order.getTime());

        Address address = order.getAddress();
        // Without an address, the receiver, phone and address views are left untouched.
        if (address != null) {
            mTvReceiver.setText("收货人：" + address.getConsignee());
            mTvPhone.setText(address.getPhone());
            // The school part of the address may arrive under either of two fields.
            String school = !StringUtils.isEmpty(address.getSchoolAddress()) ? address.getSchoolAddress() : address.getSchool_address();
            // A null school becomes an empty string, so schoolAddress "" with school_address "A"
            // gives "A 3-101", and both missing gives " 3-101" with a leading space.
            mTvAddress.setText((school == null ? "" : school) + " " + address.getAddress());
        }

        // Cleared first so that a second call does not stack new rows on top of earlier ones.
        mLinGoods.removeAllViews();
        ArrayList<GoodsOrderInfo> goods = order.getInfo();
        if (goods != null) {
            // Built once and shared by every row; the default icon covers loading, empty urls and
            // failures.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_default)
                    .showImageForEmptyUri(R.mipmap.ic_default).showImageOnFail(R.mipmap.ic_default).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).build();
            for (int i = 0; i < goods.size(); i++) {
                GoodsOrderInfo info = goods.get(i);
                // Inflated with the container as parent but not attached, so the row gets its
                // layout params from mLinGoods and is added explicitly below.
                View view = LayoutInflater.from(this).inflate(R.layout.item_order_detail_goods, mLinGoods, false);
                ImageView ivImg = (ImageView) view.findViewById(R.id.ivDetailGoodsImg);
                TextView tvName = (TextView) view.findViewById(R.id.tvDetailGoodsName);
                TextView tvNumber = (TextView) view.findViewById(R.id.tvDetailGoodsNumber);
                TextView tvPrice = (TextView) view.findViewById(R.id.tvDetailGoodsPrice);
                ImageLoader.getInstance().displayImage(info.getProductImg(), ivImg, options);
                tvName.setText(info.getProductName());
                // Number and price are strings shown as given: "2" and "9.90" become "x2" and
                // "￥9.90".
                tvNumber.setText("x" + info.getNumber());
                tvPrice.setText("￥" + info.getPrice());
                mLinGoods.addView(view);
            }
        }
        // The total is shown whether or not any goods were present.
        mTvTotal.setText("合计：￥" + order.getTotal());
    }

    /**
     * Order status as OrderInfo carries it: "0" awaiting payment up to "4" finished, "5" cancelled.
     */
    private String getStatusName(String status) {
        // A null or unknown status fails every test and yields an empty string; "3", for example,
        // yields the name of OrderType.needEvaluation.
        if ("0".equals(status)) {
            return Constants.OrderType.needPay.getName();
        } else if ("1".equals(status)) {
            return Constants.OrderType.needDeliver.getName();
        } else if ("2".equals(status)) {
            return Constants.OrderType.needReceive.getName();
        } else if ("3".equals(status)) {
            return Constants.OrderType.needEvaluation.getName();
        } else if ("4".equals(status)) {
            return Constants.OrderType.finish.getName();
        } else if ("5".equals(status)) {
            return "已取消";
        }
        return "";
    }
}
