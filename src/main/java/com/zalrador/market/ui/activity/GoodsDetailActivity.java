/*
 * Shows one product's detail screen. It loads the product named by the goodsId intent extra, fills
 * the banner pager and summary texts, and swaps a detail or an evaluation fragment into a frame
 * under a two-button tab group. Every server call follows one pattern: a HashMap with a numeric
 * "code" and a "json" payload goes to a MarketClient method, and the reply text goes to
 * MarketParser.getRetCode with the same code, whose DataResult map carries "resCode" and, on the
 * non-zero branch, the payload. The favorite, chat, add-to-cart and buy-now actions each first
 * check the stored login flag. State that the callbacks share lives in fields: product, goodsId
 * and the favorite record id.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.Address;
import com.zalrador.market.model.Banner;
import com.zalrador.market.model.BuyNowSubmitResult;
import com.zalrador.market.model.ProductInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.adapter.BannerAdapter;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.IntentUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.common.util.StringUtils;
import com.zalrador.market.ui.common.wedigets.CircleIndicator;
import com.zalrador.market.ui.fragment.GoodsDetailCommonFragment;
import com.zalrador.market.ui.fragment.GoodsDetailFragment;
import com.zalrador.market.utils.PreferencesUtils;

import io.rong.imkit.RongIM;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the back, home, favorite, chat, cart and buy views, and
 * onClick tells them apart by view id.
 */
public class GoodsDetailActivity extends BaseActivity {

    private ArrayList<Banner> banners;
    private BannerAdapter mbannerAdapter;
    /**
     * Created in initView. Messages 1 and 2 posted to it rebuild the tab content, so it must exist
     * before addlisener or updateView post to it.
     */
    private ChangeUIHandler mhandler;
    private ImageView mTvBack;
    private ViewPager mDetailvp;
    private CircleIndicator mIndicator;
    private TextView mTvgprice;
    private TextView mTvgName;
    private TextView mTvSaleCount;
    private TextView mTvrepertory;
    private TextView mTvPostage;
    private RadioGroup mRgDetail;
    private RadioButton mRbDetail;
    private RadioButton mRbevaluate;
    private TextView mTvDesc;
    private TextView mTvrbbg;
    private FrameLayout mFrlcontent;
    private TextView mTvAddCar;
    private TextView mTvBuy;
    /**
     * The product this screen loaded last; ChangeUIHandler reads it to decide whether a tab can
     * be shown.
     */
    private ProductInfo product;
    private CheckBox cbCollect;//收藏
    private ImageView btnChat;//聊天id
    private boolean isClickacle=false;
    /**
     * Set in initView from the "goodsid" extra, and by GoodsDetailFragment when a recommended
     * product is picked; every request of this screen sends it.
     */
    public String goodsId;//传进来的商品ID
    /**
     * Written only by buyNow, from the default address of the first result, when that address is
     * present.
     */
    private String addressId;
    private ScrollView scrollView;

    /**
     * Any message posted here reruns initData for the current goodsId, reloading both the details
     * and the favorite state. It is handed to each GoodsDetailFragment that ChangeUIHandler
     * builds. Built without a Looper argument, it binds to the thread that created the activity,
     * so initData runs on that thread.
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initData();
        };
    };
    /**
     * Set only by isPraised when the server reports the product as favorited. delfavriote sends it
     * as the record to remove, so unfavoriting relies on an isPraised reply having arrived first.
     */
    private String id;//获取收藏的
    private TextView tvShop;
    private TextView btnRight;
    private TextView btnLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        // initView must come first: it reads goodsId from the intent and creates mhandler, and
        // initData and the listeners both use them.
        initView();
        initData();
        addlisener();
    }

    /**
     * 赋值控件
     */
    private void initView() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        btnLeft = (TextView) findViewById(R.id.btn_img_left);
        btnRight = (TextView) findViewById(R.id.btn_img_right);
        mTvBack = (ImageView) findViewById(R.id.tvBack);
        mDetailvp = (ViewPager) findViewById(R.id.detailvp);
        mIndicator = (CircleIndicator) findViewById(R.id.indicator);
        mTvgprice = (TextView) findViewById(R.id.tvgprice);
        mTvgName = (TextView) findViewById(R.id.tvgName);
        mTvSaleCount = (TextView) findViewById(R.id.tvSaleCount);
        mTvrepertory = (TextView) findViewById(R.id.tvrepertory);
        mTvPostage = (TextView) findViewById(R.id.tvPostage);
        mRgDetail = (RadioGroup) findViewById(R.id.rgDetail);
        mRbDetail = (RadioButton) findViewById(R.id.rbDetail);
        mRbevaluate = (RadioButton) findViewById(R.id.rbevaluate);
        mTvrbbg = (TextView) findViewById(R.id.tvrbbg);
        mFrlcontent = (FrameLayout) findViewById(R.id.frlcontent);
        mTvAddCar = (TextView) findViewById(R.id.tvAddCar);
        mTvBuy = (TextView) findViewById(R.id.tvBuy);
        cbCollect = (CheckBox) findViewById(R.id.cbCollect);
        btnChat = (ImageView) findViewById(R.id.btn_chat);
        // Runs before addlisener attaches the check-change listener, so no tab message is posted
        // while product is still null.
        mRbDetail.setChecked(true);//默认选中图文详情
        mhandler = new ChangeUIHandler(this);
        // Read after all views are bound. initData, which onCreate calls next, puts it into the
        // request payload.
        goodsId = getIntent().getStringExtra("goodsid");
    }

    private void addlisener() {
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        cbCollect.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
        // Tab changes only post a message to ChangeUIHandler, and the fragment swap happens there.
        // Message 1 shows the detail fragment and 2 shows the evaluation fragment, and the
        // underline background moves left or right to match.
        mRgDetail.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rbDetail:
                        mhandler.sendEmptyMessage(1);
                        mTvrbbg.setBackgroundResource(R.mipmap.bg_detail_line_left);
                        break;
                    case R.id.rbevaluate:
                        mhandler.sendEmptyMessage(2);
                        mTvrbbg.setBackgroundResource(R.mipmap.bg_detail_line_right);

                        break;
                }
            }
        });
        mTvAddCar.setOnClickListener(this);//加入购物车
        mTvBuy.setOnClickListener(this);//立即购买
    }

    /**
     * 网络获取数据  设置数据
     */
    private void initData() {
        // Both the detail reply and the favorite-state reply from isPraised dismiss this dialog.
        DialogUtil.showProgress(this);
        HashMap<String, String> data = new HashMap<String, String>();
        // The same number is passed to getRetCode when the reply is parsed.
        data.put("code", String.valueOf(1007));
        JSONObject obj = new JSONObject();
        try {
            obj.put("id",goodsId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put("json", obj.toString());
        Log.i("--param",obj.toString());
        MarketClient.getInstance().getProductDetail(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                String response = "server error";
                // A reply whose status is not 200 still goes to the parser, with the fixed text
                // "server error" in place of the body. Every request method below follows the same
                // pattern.
                if(statusCode == HttpStatus.SC_OK){
                    response = new String(responseBody, Charset.forName("UTF-8"));
                }
                MarketParser.getInstance().getRetCode(1007, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String,Object> resopnse = (Map<String, Object>) result.getData();
                        // resCode 0 takes the message branch: it shows the server's desc, or a
                        // fallback text when desc is empty. Any other value is read as success,
                        // with the ProductInfo under "data".
                        if((int)resopnse.get("resCode")==0){
                            String msg = result.getDesc();
                            Toast.makeText(GoodsDetailActivity.this, StringUtils.isEmpty(msg)?"暂无数据，请稍后重试":msg,Toast.LENGTH_SHORT).show();
                        }else{
                            // Stored in the field before updateView, which reads product
                            // directly.
                            product = (ProductInfo) resopnse.get("data");
                            updateView();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgress();
                // The failure callback always closes the dialog, but shows a toast only when the
                // device has no network. Any other failure closes the dialog without a message.
                if(!NetWorkUtil.isNetWorkAvailable(GoodsDetailActivity.this)) {
                    Toast.makeText(GoodsDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, data);
        // The favorite state is requested right after the detail request, without waiting for its
        // reply, so the checkbox can update before or after the product fields.
        isPraised();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_img_left:
                onBackPressed();
                break;
            case R.id.btn_img_right:
                // Opens TabsActivity on top of this screen. This screen is not finished.
                startActivity(new Intent(this, TabsActivity.class));
                break;
            case R.id.tvBack:
                onBackPressed();
                break;
            // A CompoundButton toggles its checked state before its click listener runs, so
            // isChecked here is already the new state. For example, tapping a checked box makes
            // isChecked false and leads to delfavriote.
            case R.id.cbCollect:
                // Each action branch below checks the stored IS_LOGIN flag, and a logged-out user
                // is sent to LoginActivity instead.
                if(PreferencesUtils.getBoolean(this, Constants.IS_LOGIN)){
                    if(!cbCollect.isChecked()){
                        delfavriote();
                    }else {
                        addfavriote();
                    }
                }else {
                    IntentUtil.gotoActivity(this, LoginActivity.class);
                }
                break;
            case R.id.btn_chat:
                if(PreferencesUtils.getBoolean(this, Constants.IS_LOGIN)){
                    // product stays null until a detail load succeeds, so chat is refused with a
                    // toast until then.
                    if(product != null){
                        // Passes product.id and product.merchantName to RongIM's startPrivateChat.
                        RongIM.getInstance().startPrivateChat(this, product.id, product.merchantName);
                    }else{
                        Toast.makeText(this, "详情数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    IntentUtil.gotoActivity(this, LoginActivity.class);
                }
                break;
            case R.id.tvAddCar:
                if(PreferencesUtils.getBoolean(this, Constants.IS_LOGIN)){
                    addShopppingCart();
                }else {
                    IntentUtil.gotoActivity(this,LoginActivity.class);
                }
                break;
            case R.id.tvBuy:
                if(PreferencesUtils.getBoolean(this, Constants.IS_LOGIN)){
                    // Passes the goodsId field. Inside buyNow the parameter of the same name
                    // shadows it.
                    buyNow(goodsId);
                }else {
                    IntentUtil.gotoActivity(this, LoginActivity.class);
                }
                break;
        }
    }


    /**
     * 网络获取数据  设置数据  收藏
     */
    private void addfavriote() {
        // Sends the stored user id and goodsId. On a non-zero resCode it calls isPraised again, so
        // the new favorite record id reaches the id field that delfavriote later needs.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1012));
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId",PreferencesUtils.getString(this,Constants.USER_ID));
            obj.put("productId",goodsId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put("json", obj.toString());
        MarketClient.getInstance().getSavedProductInfo(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                String response = "server error";
                if(statusCode == HttpStatus.SC_OK){
                    response = new String(responseBody, Charset.forName("UTF-8"));
                }
                MarketParser.getInstance().getRetCode(1012, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String,Object> resopnse = (Map<String, Object>) result.getData();
                        if((int)resopnse.get("resCode")==0){
                            String msg =  resopnse.get("msg").toString();
                            Toast.makeText(GoodsDetailActivity.this, StringUtils.isEmpty(msg)?"暂无数据，请稍后重试":msg,Toast.LENGTH_SHORT).show();
                            // Flips the checkbox back, undoing the toggle the click already made,
                            // so the box again shows the server's state. For example, the user
                            // checks the box, isChecked is true, addfavriote runs, the reply has
                            // resCode 0, and setChecked(false) runs.
                            cbCollect.setChecked(!cbCollect.isChecked());
                        }else{
                            isPraised();
                            Toast.makeText(GoodsDetailActivity.this, resopnse.get("msg").toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgress();
                if(!NetWorkUtil.isNetWorkAvailable(GoodsDetailActivity.this)) {
                    Toast.makeText(GoodsDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, data);
    }

    /**
     * 网络删除商品收藏
     */
    private void delfavriote() {
        // Deletes by the favorite record id that isPraised stored, not by product id. The id key
        // is sent with whatever id holds at call time.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1027));
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId",PreferencesUtils.getString(this,Constants.USER_ID));
            obj.put("id",id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put("json", obj.toString());
        MarketClient.getInstance().deleteSavedProduct(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                String response = "server error";
                if(statusCode == HttpStatus.SC_OK){
                    response = new String(responseBody, Charset.forName("UTF-8"));
                }
                MarketParser.getInstance().getRetCode(1027, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String,Object> resopnse = (Map<String, Object>) result.getData();
                        if((int)resopnse.get("resCode")==0){
                            String msg =  resopnse.get("msg").toString();
                            Toast.makeText(GoodsDetailActivity.this, StringUtils.isEmpty(msg)?"暂无数据，请稍后重试":msg,Toast.LENGTH_SHORT).show();
                            // Same revert as in addfavriote: the box is set back to the state it
                            // had before the click.
                            cbCollect.setChecked(!cbCollect.isChecked());
                        }else{
                            Toast.makeText(GoodsDetailActivity.this, resopnse.get("msg").toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgress();
                if(!NetWorkUtil.isNetWorkAvailable(GoodsDetailActivity.this)) {
                    Toast.makeText(GoodsDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, data);
    }

    /**
     * 网络获取数据     购买
     */
    private void buyNow(String goodsId) {
        // The payload uses the goodsId parameter. The reply for this code is read as a list of
        // BuyNowSubmitResult under "data".
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1015));
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId",PreferencesUtils.getString(this,Constants.USER_ID));
            obj.put("productId",goodsId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put("json", obj.toString());
        MarketClient.getInstance().getSavedProductInfo(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                String response = "server error";
                if(statusCode == HttpStatus.SC_OK){
                    response = new String(responseBody, Charset.forName("UTF-8"));
                }
                MarketParser.getInstance().getRetCode(1015, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String,Object> resopnse = (Map<String, Object>) result.getData();
                        if((int)resopnse.get("resCode")==0){
                            cbCollect.setChecked(false);
                        }else{
                            // Only the first result is used. A null or empty list leaves the
                            // screen as it is, with no message.
                            List<BuyNowSubmitResult> bsresult = (List<BuyNowSubmitResult>) resopnse.get("data");
                            if (bsresult != null && bsresult.size() >0) {
                                // 默认地址
                                Address defaultAddress = bsresult.get(0).getAddress();
                                // This local product shadows the field, so the order screen
                                // receives the copy returned by this call.
                                ProductInfo product = bsresult.get(0).getProduct();
                                if (defaultAddress != null) {
                                    addressId = defaultAddress.getId();
                                }
                                // The order screen receives the returned product under "product",
                                // the requested id under "productId" and the possibly null default
                                // address under "defaultAddress".
                                Intent intent = new Intent();
                                intent.setClass(GoodsDetailActivity.this, ShopOrderActivity.class);
                                intent.putExtra("product",product);
                                intent.putExtra("productId", goodsId);
                                intent.putExtra("defaultAddress",defaultAddress);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgress();
                if(!NetWorkUtil.isNetWorkAvailable(GoodsDetailActivity.this)) {
                    Toast.makeText(GoodsDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, data);
    }


    /**
     * 网络获取数据      加入购物车
     */
    private void addShopppingCart() {
        // This request opens the progress dialog itself before sending, and its callbacks close
        // it. The user id comes from Constants.getUserId rather than from PreferencesUtils
        // directly.
        DialogUtil.showProgress(this);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1013));
        JSONObject obj = new JSONObject();
        try {
            obj.put("productId",goodsId);
            obj.put("userId",Constants.getUserId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put("json", obj.toString());
        Log.i("--param",obj.toString());
        MarketClient.getInstance().addProductToCart(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                String response = "server error";
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                }
                MarketParser.getInstance().getRetCode(1013, response, new OperationCallback<DataResult>() {

                    @Override
                    public void onResult(DataResult result) {
                        Map<String,Object> resopnse = (Map<String, Object>) result.getData();
                        // Both branches show the server's desc when it is not empty. They differ
                        // only in the fallback text, so what the user reads depends on the
                        // server's wording.
                        if ((int)resopnse.get("resCode") == 0) {
                            String msg = result.getDesc();
                            Toast.makeText(GoodsDetailActivity.this, StringUtils.isEmpty(msg) ? "暂无数据，请稍后重试" : msg, Toast.LENGTH_SHORT).show();
                        } else {
                            String msg = result.getDesc();
                            Toast.makeText(GoodsDetailActivity.this, StringUtils.isEmpty(msg)?"加入购物车成功":msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgress();
                if (!NetWorkUtil.isNetWorkAvailable(GoodsDetailActivity.this)) {
                    Toast.makeText(GoodsDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, data);
    }




    /**
     * 设置适配器
     */
    private void updateView() {

       final List<com.zalrador.market.model.Depict> desc = product.getDepict();//图文详情的描述

        //设置banner
        banners = new ArrayList<>();
        // The pager gets one page, built from the thumbnail URL and the product name and keyed by
        // a fresh random UUID string. Each load creates a new list and adapter rather than
        // updating the old ones.
        banners.add(new Banner(UUID.randomUUID()+"",product.getThumbUrl(),product.getProductName()));//默认添加的是缩略图
        mbannerAdapter = new BannerAdapter(this,banners);
        mDetailvp.setAdapter(mbannerAdapter);
        mIndicator.setViewPager(mDetailvp);
        // The indicator is hidden, and the pager holds this single page.
        mIndicator.setVisibility(View.GONE);

        //设置商品大致描述信息
         mTvgprice.setText("￥"+product.getPrice());
         mTvgName.setText(product.getProductName());
         mTvSaleCount.setText("销量"+product.getSales()+"件");
         mTvrepertory.setText("库存"+product.getRepertory()+"件");

       //设置图文详情的数据源
        mhandler.sendEmptyMessage(1);
       //主动滚动到顶
        scrollView.scrollTo(0,0);

    }


    /**
     * 网络查询商品是否已收藏
     */
    private void isPraised(){
        // Sends an empty user id when none is stored. Changing the checkbox in code does not fire
        // its OnClickListener, so the updates below start no add or delete request.
        HashMap<String,String> data=new HashMap<String,String>();
        data.put("code", String.valueOf(1060));
        JSONObject obj=new JSONObject();
        try {
            obj.put("productId", goodsId);
            obj.put("userId",PreferencesUtils.getString(this,Constants.USER_ID,""));
        }catch (JSONException e){
            e.printStackTrace();
        }
        data.put("json",obj.toString());
        Log.i("--param",obj.toString());
        MarketClient.getInstance().isProductSaved(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                String response = "server error";
                if(statusCode == HttpStatus.SC_OK){
                    response = new String(responseBody, Charset.forName("UTF-8"));
                }
                MarketParser.getInstance().getRetCode(1060, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String,Object> resopnse = (Map<String, Object>) result.getData();
                        // resCode 0 unchecks the box and leaves id untouched. Any other value
                        // checks the box and stores the record id.
                        if((int)resopnse.get("resCode")==0){
                            String msg = resopnse.get("msg").toString();
                            cbCollect.setChecked(false);
                        }else{
                            cbCollect.setChecked(true);
                            // Requires that the parser puts a HashMap under "data" for this code,
                            // holding a String "id". Any other type there fails the cast.
                            id = (String) ((HashMap<String, Object>) resopnse.get("data")).get("id");//收藏记录id，取消收藏时使用
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgress();
                if(!NetWorkUtil.isNetWorkAvailable(GoodsDetailActivity.this)) {
                    Toast.makeText(GoodsDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }

            }
        },data);
    }



    /**
     * A non-static inner class, so it reads product and handler from the enclosing activity
     * directly. The weak reference is used only for getFragmentManager and for the toast context.
     */
    class ChangeUIHandler extends Handler{
        WeakReference<GoodsDetailActivity> mActivity;

        ChangeUIHandler(GoodsDetailActivity activity){
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            GoodsDetailActivity theActivity=mActivity.get();
           // Only what values 1 and 2 are handled. Any other message is passed straight to the
           // base handler.
           switch (msg.what){
               case 1:
                   // Builds a new GoodsDetailFragment each time, with the reload handler and the
                   // product in its bundle under "detailcontent". commitAllowingStateLoss lets the
                   // replace go ahead even after the activity state has been saved.
                   if(product !=null){
                       GoodsDetailFragment gdf = new GoodsDetailFragment(handler);
                       Bundle bundle = new Bundle();
                       bundle.putSerializable("detailcontent",product);
                       gdf.setArguments(bundle);
                       theActivity.getFragmentManager().beginTransaction().replace(R.id.frlcontent,gdf).commitAllowingStateLoss();
                   }else{
                       Toast.makeText(theActivity, "详情数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                   }
                   break;
               case 2:
                   if(product !=null){
                       // Takes its fragment from GoodsDetailCommonFragment.getInstance, sets the
                       // product under the same "detailcontent" key, and replaces the frame
                       // content with a plain commit.
                       GoodsDetailCommonFragment gdcf = GoodsDetailCommonFragment.getInstance();
                       Bundle bundle = new Bundle();
                       bundle.putSerializable("detailcontent",product);
                       gdcf.setArguments(bundle);
                       theActivity.getFragmentManager().beginTransaction().replace(R.id.frlcontent,gdcf).commit();
                   }else{
                       Toast.makeText(theActivity, "详情数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                   }
                   break;
           }
            // The base Handler is called after the switch, for every message.
            super.handleMessage(msg);
        }
    }
}
