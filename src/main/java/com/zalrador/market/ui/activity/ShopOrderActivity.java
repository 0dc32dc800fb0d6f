/*
 * Builds the order-confirmation screen for two entry paths and submits the order to the market
 * server. If the launching intent carries a "product" extra, initdata takes the buy-now path with
 * a single ProductInfo; otherwise it takes the cart path with a GoodsCartBean grouped by shop.
 * Each path fills the goods list, the item count and the total, and shows the delivery address
 * when one with an id is present. A local broadcast can swap in another address at any time by
 * calling showDefaultAddress, which also updates addressId. The submit button sends request code
 * 1014 or 1031 depending on isFromDetail, and a non-zero resCode opens PayActivity with the total
 * and the returned "id".
 */
package com.zalrador.market.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.Address;
import com.zalrador.market.model.CargoInfo;
import com.zalrador.market.model.GoodsCartBean;
import com.zalrador.market.model.ProductInfo;
import com.zalrador.market.model.Shoppinginfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.adapter.ConfirmOrderLJGMAdapter;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.IntentUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.common.util.StringUtils;
import com.zalrador.market.ui.common.wedigets.NoScrollListView;
import com.zalrador.market.ui.common.wedigets.TitleView;
import com.zalrador.market.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 订单确认
 *
 */
public class ShopOrderActivity extends BaseActivity{

    private TitleView mViewTitle;
    private TextView mTvAddress;
    private TextView mTvDetailArea;
    private TextView mTvPhone;
    private NoScrollListView mLvOrderConf;
    private TextView mTvSendWay;
    private EditText mEtMessage;
    private TextView mTvTotalCount;
    private TextView mTvTotalConsume;
    private TextView mTvSubmitOrder;
    private ConfirmOrderAdapter orderAdapter;
    private ConfirmOrderLJGMAdapter ljgmorderAdapter;
    private TextView mTvRealPay;
    private LinearLayout linShowAddress;
    /**
     * Id sent as "addressId" in both submit requests; stays empty unless the buy-now address or
     * showDefaultAddress supplies one.
     */
    private String addressId = "";
    /**
     * Order total in yuan as a float; set once from the product price or summed over the cart,
     * then passed to PayActivity as "consume".
     */
    private float totalmoney = 0;
    private LinearLayout relNoAddress;
    private LinearLayout linAddress;
    private LocalBroadcastManager lbm;
    private BroadcastReceiver receiver;
    private Address defaultAddress;
    /**
     * Buy-now path reads it from "productId" and cart path from "goodsid"; both submit methods
     * send it and pass it to PayActivity as "orderid".
     */
    private String submitGoodsId;

    /**
     * Chosen once in initdata and read by onClick to pick the submit request.
     */
    private boolean isFromDetail = false;
    private TextView tvReceiver;

    /**
     * Both fields are forwarded to PayActivity as "name" and "des".
     */
    private String goodsName;
    private String goodsDes;

    //商城购物车ID集合（用,号分割）
    private StringBuffer stringBuffer = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        initView();
        initdata();
    }

    private void initView() {
        mViewTitle = (TitleView) findViewById(R.id.viewTitle);
        mViewTitle.setTitle("订单确认");
        mViewTitle.setLeftBtnImg(R.mipmap.btn_back_whrite);
        mViewTitle.setBack();

        mTvPhone = (TextView) findViewById(R.id.tvPhone);
        mTvAddress = (TextView) findViewById(R.id.tvAddress);
        mTvDetailArea = (TextView) findViewById(R.id.tvDetailArea);

        mLvOrderConf = (NoScrollListView) findViewById(R.id.lvOrderConf);
        mTvSendWay = (TextView) findViewById(R.id.tvSendWay);

        mEtMessage = (EditText) findViewById(R.id.etMessage);
        mTvTotalCount = (TextView) findViewById(R.id.tvTotalCount);
        mTvTotalConsume = (TextView) findViewById(R.id.tvTotalConsume);

        tvReceiver = (TextView) findViewById(R.id.tvReceiver);
        mTvRealPay = (TextView) findViewById(R.id.tvRealPay);
        mTvSubmitOrder = (TextView) findViewById(R.id.tvSubmitOrder);

        linShowAddress = (LinearLayout) findViewById(R.id.linShowAddress);
        relNoAddress = (LinearLayout) findViewById(R.id.relNoAddress);
        linAddress = (LinearLayout) findViewById(R.id.linAddress);
        mTvSubmitOrder.setOnClickListener(this);
        linShowAddress.setOnClickListener(this);
        lbm = LocalBroadcastManager.getInstance(this);
        // On each "com.change.success" broadcast, replaces the shown address with the intent's
        // "defaultaddress" extra; showDefaultAddress then reads its id, so the extra must be
        // present.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                defaultAddress = (Address) intent.getSerializableExtra("defaultaddress");
                showDefaultAddress(defaultAddress);
            }
        };
        // Registered during onCreate before initdata runs, and removed in onDestroy.
        lbm.registerReceiver(receiver, new IntentFilter("com.change.success"));
    }

    /**
     * The "product" extra alone decides the path, so a cart launch must not carry it.
     */
    private void initdata() {
        //判断是 立即购买还是 商城购物车
        if (getIntent().hasExtra("product")) {
            isFromDetail = true;
            updateViewFromLjgm();//立即购买
        } else {
            isFromDetail = false;
            updateViewFromCart();//商城购物车
        }
    }

    //立即购买获取数据，刷新UI
    private void updateViewFromLjgm() {

        submitGoodsId = getIntent().getStringExtra("productId");
        // This path reads the key "defaultAddress" with a capital A, while the cart path and the
        // broadcast use "defaultaddress".
        defaultAddress = (Address) getIntent().getSerializableExtra("defaultAddress");
        if (defaultAddress != null) {
            addressId = defaultAddress.getId();
        }

        ProductInfo productInfo = (ProductInfo) getIntent().getSerializableExtra("product");
        goodsName = productInfo.getProductName();
        goodsDes = productInfo.getRepertory();
        stringBuffer.append(productInfo.getId());
        // The single product's price is the whole total; for a price of "19.9" the total is 19.9
        // and the count shown is "1".
        totalmoney = Float.valueOf(productInfo.getPrice());
        ArrayList<ProductInfo> list = new ArrayList<ProductInfo>();
        list.add(productInfo);
        ljgmorderAdapter = new ConfirmOrderLJGMAdapter(ShopOrderActivity.this, list);
        mLvOrderConf.setAdapter(ljgmorderAdapter);
        mTvTotalCount.setText("1");
        mTvTotalConsume.setText("￥" + productInfo.getPrice());
        mTvRealPay.setText("￥" + productInfo.getPrice());

        //有地址就加载
        if (defaultAddress == null || StringUtils.isEmpty(defaultAddress.getId())) {
            relNoAddress.setVisibility(View.VISIBLE);
            linAddress.setVisibility(View.GONE);
        } else {
            showDefaultAddress(defaultAddress);
        }
    }

    //商城购物车获取数据，刷新UI
    private void updateViewFromCart() {

        // Both extras are required on this path; a missing "shoppinginfo", or an empty first shop
        // or cart, throws at the next lines.
        Address defaultaddress = (Address) getIntent().getSerializableExtra("defaultaddress");
        GoodsCartBean shoppinginfo = (GoodsCartBean) getIntent().getSerializableExtra("shoppinginfo");


        // Name and description are both the first cart item's product name.
        goodsName = shoppinginfo.getShoppinginfo().get(0).getCart().get(0).getProductName();
        goodsDes = shoppinginfo.getShoppinginfo().get(0).getCart().get(0).getProductName();

        for (int i = 0; i < shoppinginfo.getShoppinginfo().size(); i++) {
            for (int j = 0; j < shoppinginfo.getShoppinginfo().get(i).getCart().size(); j++) {
                stringBuffer.append(shoppinginfo.getShoppinginfo().get(i).
                        getCart().get(j).getId());
                if (i != shoppinginfo.getShoppinginfo().size() - 1
                        && j != shoppinginfo.getShoppinginfo().get(i).getCart().size() - 1) {
                    stringBuffer.append(",");
                }
            }
        }
        // This value is what submitOrder sends as "cartId".
        submitGoodsId = getIntent().getStringExtra("goodsid");
        ArrayList<CargoInfo> confirmOrderlist = shoppinginfo.getShoppinginfo();
        // Sum of item quantities across every shop; for two items with numbers "2" and "1" it ends
        // at 3.
        int goodsCount = 0;
        boolean couldfresh = confirmOrderlist != null & confirmOrderlist.size() > 0;
        if (couldfresh) {
            for (int i = 0; i < confirmOrderlist.size(); i++) {
                CargoInfo cargoinfo = confirmOrderlist.get(i);
                if (cargoinfo != null) {
                    //累计总金额和商品数量
                    for (int j = 0; j < cargoinfo.getCart().size(); j++) {
                        // Example: items with number "2" at price "14.00" and number "1" at price
                        // "9.5" take the total from 0 to 28 and then to 37.5.
                        float money = totalmoney;
                        Shoppinginfo item = cargoinfo.getCart().get(j);
                        // Each item adds number × price to the running total, summed in decimal so
                        // that three at 19.90 give 59.7, not 59.699997. Non-integer numbers or
                        // non-numeric prices throw here.
                        float num = Integer.parseInt(item.getNumber());
                        totalmoney = new BigDecimal(String.valueOf(money)).add(new BigDecimal(item.getPrice()).multiply(BigDecimal.valueOf(num))).floatValue();
                        goodsCount = goodsCount + Integer.parseInt(cargoinfo.getCart().get(j).getNumber());
                    }
                }
            }
        }

        // The adapter keeps a reference to the same list that was summed above.
        orderAdapter = new ConfirmOrderAdapter(ShopOrderActivity.this, confirmOrderlist);
        mLvOrderConf.setAdapter(orderAdapter);
        mTvTotalCount.setText("" + goodsCount);
        // The total is shown by string concatenation, so 28 shows as "28.0".
        mTvTotalConsume.setText("￥" + totalmoney);
        mTvRealPay.setText("￥" + totalmoney);

        //有地址就加载
        if (defaultaddress == null || StringUtils.isEmpty(defaultaddress.getId())) {
            relNoAddress.setVisibility(View.VISIBLE);
            linAddress.setVisibility(View.GONE);
        } else {
            showDefaultAddress(defaultaddress);
        }
    }



    /**
     * 店铺订单信息适配器
     */
    private class ConfirmOrderAdapter extends BaseAdapter {

        private Context mcontext;
        private ArrayList<CargoInfo>  mlist;
        /**
         * Holds the row most recently bound by getView; it is overwritten on every call.
         */
        private CargoInfo cargoinfo;
        private boolean isTitleCheckeck = true;

        public ConfirmOrderAdapter(final Context context, ArrayList<CargoInfo>  list) {
            mcontext = context;
            mlist = list;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;

            if (null == convertView) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mcontext).inflate(R.layout.adapter_order_confirm, null);
                mViewHolder.mTvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
                mViewHolder.linGoods = (LinearLayout) convertView.findViewById(R.id.linGoods);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            cargoinfo = mlist.get(position);
            mViewHolder.mTvShopName.setText(cargoinfo.getShopName());
            // Recycled row views still hold the previous shop's item views, so they are cleared
            // before new ones are added.
            mViewHolder.linGoods.removeAllViews();
            ArrayList<Shoppinginfo> goodsList = cargoinfo.getCart();
            for (int k = 0; k < goodsList.size(); k++) {
                View view = LayoutInflater.from(mcontext).inflate(R.layout.view_confirmorderinfo, null);
                ImageView mIvGoodsImg = (ImageView) view.findViewById(R.id.ivGoodsImg);
                TextView mTvGoodsName = (TextView) view.findViewById(R.id.tvGoodsName);
                TextView mTvCount = (TextView) view.findViewById(R.id.tvCount);
                TextView mTvMoney = (TextView) view.findViewById(R.id.tvMoney);
                mTvGoodsName.setText(goodsList.get(k).getProductName());
                mTvCount.setText("X" + goodsList.get(k).getNumber());
                mTvMoney.setText("￥" + goodsList.get(k).getPrice() + "元");
                String path = goodsList.get(k).getImg();
                // Options are rebuilt for every item; the default image covers loading, an empty
                // path and a failed load.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.ic_default)
                        .showImageForEmptyUri(R.mipmap.ic_default)
                        .showImageOnFail(R.mipmap.ic_default)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .displayer(new RoundedBitmapDisplayer(0))
                        .build();
                ImageLoader.getInstance().displayImage(path, mIvGoodsImg, options);
                mViewHolder.linGoods.addView(view);
            }





            return convertView;
        }

        private class ViewHolder {
            private TextView mTvShopName;
            private LinearLayout linGoods;
        }

    }

    @Override
    public void onClick(View v) {
        // Address row opens AddressMgActivity with request code 0; the submit button picks the
        // request that matches the entry path.
        switch (v.getId()) {
            case R.id.linShowAddress:
                IntentUtil.gotoActivityForResult(ShopOrderActivity.this, AddressMgActivity.class, 0);
                break;
            //判断购买方式 提交
            case R.id.tvSubmitOrder:
                // Buy-now sends the product id and request code 1014; the cart path sends the cart
                // id and request code 1031.
                if(isFromDetail){
                   ljgmSubmitOrder();
                }else {
                    submitOrder(submitGoodsId, addressId);
                }

                break;
            default:

                break;
        }
    }

    /**
     * Requires a non-null address; sets addressId first so a later submit uses the address now
     * shown, then swaps the "no address" panel for the address panel.
     */
    private void showDefaultAddress(Address defaultaddress) {
        addressId = defaultaddress.getId();
        relNoAddress.setVisibility(View.GONE);
        linAddress.setVisibility(View.VISIBLE);
        mTvPhone.setText(defaultaddress.getPhone());
        // The address line uses getSchoolAddress when it is non-empty, otherwise falls back to
        // getSchool_address.
        if (!StringUtils.isEmpty(defaultaddress.getSchoolAddress())) {
            mTvAddress.setText(defaultaddress.getSchoolAddress());
        } else {
            mTvAddress.setText(defaultaddress.getSchool_address());
        }
        tvReceiver.setText("收货人：" + defaultaddress.getConsignee());
        mTvDetailArea.setText(defaultaddress.getAddress());
    }

    /**立即购买
     * @dw 提交订单
     */
    private void ljgmSubmitOrder(){
        // Sends code 1014 with userId, productId and addressId as a JSON string under "json"; on
        // success opens PayActivity.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("code", String.valueOf(1014));

        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", PreferencesUtils.getString(this, Constants.USER_ID, ""));
            obj.put("productId", submitGoodsId);
            obj.put("addressId", addressId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The params map carries only two fields, "code" and "json", the second holding the
        // serialized object.
        params.put("json", obj.toString());

        MarketClient.getInstance().commitCartOrder(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A non-200 status passes the literal "server error" to the parser in place of a
                // body.
                String result = "server error";
                if (HttpStatus.SC_OK == statusCode) {

                    result = new String(responseBody, Charset.forName("UTF-8"));
                }

                MarketParser.getInstance().getRetCode(1014, result, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult data){
                        String msg="";
                        Map<String, Object> map = (Map<String, Object>) data.getData();
                        // The parser's map must hold an Integer "resCode"; 0 means failure and
                        // only shows a toast.
                        if (((Integer) map.get("resCode")).intValue() == 0) {
                            msg = "数据请求失败，请稍后重试";
                            Toast.makeText(ShopOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            msg = data.getDesc();
                            if (StringUtils.isEmpty(msg))
                            {
                                msg = "加入订单成功";
                            }
                            Toast.makeText(ShopOrderActivity.this, msg, Toast.LENGTH_SHORT).show();

                            // On success the server's "data" map supplies the "id" forwarded to
                            // PayActivity as "ids".
                            HashMap<String, String> hashmap = (HashMap<String, String>) map.get("data");

                            String ids = hashmap.get("id");

                            Intent intent=new Intent();
                            intent.setClass(ShopOrderActivity.this, PayActivity.class);
                            intent.putExtra("orderid", submitGoodsId);
                            intent.putExtra("consume", totalmoney);
                            intent.putExtra("name", goodsName);
                            intent.putExtra("des", goodsDes);
                            intent.putExtra("ids",ids);
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                DialogUtil.dismissProgress();
                if (!NetWorkUtil.isNetWorkAvailable(ShopOrderActivity.this)) {
                    Toast.makeText(ShopOrderActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, params);
    }


//商城订单提交
    private void submitOrder(String cartid, String addressId) {


        // Same flow as ljgmSubmitOrder but with code 1031 and the cart id under "cartId" in place
        // of "productId".
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("code", String.valueOf(1031));

        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", PreferencesUtils.getString(this, Constants.USER_ID, ""));
            obj.put("cartId", cartid);
            obj.put("addressId", addressId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("json", obj.toString());

        MarketClient.getInstance().commitCartOrder(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = "server error";
                if (HttpStatus.SC_OK == statusCode) {

                    result = new String(responseBody, Charset.forName("UTF-8"));
                }

                MarketParser.getInstance().getRetCode(1031, result, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult data){
                        String msg="";
                        Map<String, Object> map = (Map<String, Object>) data.getData();
                        if (((Integer) map.get("resCode")).intValue() == 0) {
                            msg = "数据请求失败，请稍后重试";
                            Toast.makeText(ShopOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            msg = data.getDesc();
                            if (StringUtils.isEmpty(msg))
                            {
                                msg = "加入订单成功";
                            }
                            Toast.makeText(ShopOrderActivity.this, msg, Toast.LENGTH_SHORT).show();

                            HashMap<String, String> hashmap = (HashMap<String, String>) map.get("data");

                            String ids = hashmap.get("id");

                            Intent intent=new Intent();
                            intent.setClass(ShopOrderActivity.this, PayActivity.class);
                            // "orderid" carries submitGoodsId on both paths, not the "id" returned
                            // by the server.
                            intent.putExtra("orderid", submitGoodsId);
                            intent.putExtra("consume", totalmoney);
                            intent.putExtra("name", goodsName);
                            intent.putExtra("des", goodsDes);
                            intent.putExtra("ids",ids);
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                DialogUtil.dismissProgress();
                if (!NetWorkUtil.isNetWorkAvailable(ShopOrderActivity.this)) {
                    Toast.makeText(ShopOrderActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lbm.unregisterReceiver(receiver);
    }
}
