/*
 * Shows one shop's goods page: its name and round logo come from the launching intent, a goods
 * fragment for one of four categories fills fram_goods, a search box passes queries to that
 * fragment, and tvShop toggles the shop as a favorite. Startup loads category 0 and asks the
 * server whether the user already saved the shop; the answer sets isSelect, the button text and
 * the record id. A tap on tvShop reads isSelect to choose between a delete request, which needs
 * id, and a save request, which needs shopId. Every response goes through MarketParser.getRetCode,
 * and its resCode picks the branch; a nonzero resCode runs the state-changing branch.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.ShopInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.common.wedigets.CircleBitmapDisplayer;
import com.zalrador.market.ui.fragment.Elec3CGoodsFragment;
import com.zalrador.market.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class Elec3cShopDetailActivity extends BaseActivity {
    private RadioGroup mRgDetail;
    private RadioButton mRbDetailall;
    private RadioButton mRbevaluateIdea;
    private RadioButton mRbevaluateTime;
    private RadioButton mRbevaluateSW;
    private FrameLayout fram_goods;
    //红线
    private RadioGroup mRgDetailline;
    /**
     * These buttons are checked together with the matching tab in mRgDetail, so the marker under
     * the tabs follows the selected tab.
     */
    private RadioButton mRballLine;
    private RadioButton mRbIDEALine;
    private RadioButton mRbTIMELine;
    private RadioButton mRbSWLine;
    private LinearLayout mIv_leftimg;
    private EditText mEt_content;
    private TextView mIv_rightimg;
    private RelativeLayout mRelTitle;
    private TextView mTvShopName;
    private LinearLayout mLinFavarite;
    private ImageView mIvCommenHead;
    /**
     * Saved-record id taken from the check response's data map; the delete request sends it, so it
     * only holds a value after a check has reported the shop as saved.
     */
    String id;
    private String shopId;
    TextView tvShop;
    /**
     * True when the last check or toggle left the shop saved; it decides which request a tap on
     * tvShop sends and is only changed in the response callbacks.
     */
    boolean isSelect = false;
    /**
     * Goods fragment now shown; each tab change replaces it and the search action calls it. It
     * stays null until initData builds the first one, which onCreate runs right after initView.
     */
    Elec3CGoodsFragment fragment = null;
    private ShopInfo shopInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopdetailelec);
        initView();
        initData();
    }

    private void initView() {
        mRgDetail = (RadioGroup) findViewById(R.id.rgDetail);
        mRbDetailall = (RadioButton) findViewById(R.id.rbDetailall);
        mRbevaluateIdea = (RadioButton) findViewById(R.id.rbevaluateIdea);
        mRbevaluateTime = (RadioButton) findViewById(R.id.rbevaluateTime);
        mRbevaluateSW = (RadioButton) findViewById(R.id.rbevaluateSW);
        fram_goods = (FrameLayout) findViewById(R.id.fram_goods);
        //红线
        mRgDetailline = (RadioGroup) findViewById(R.id.rgDetailline);
        mRballLine = (RadioButton) findViewById(R.id.rballLine);
        mRbIDEALine = (RadioButton) findViewById(R.id.rbIDEALine);
        mRbTIMELine = (RadioButton) findViewById(R.id.rbTIMELine);
        mRbSWLine = (RadioButton) findViewById(R.id.rbSWLine);
        mIv_leftimg = (LinearLayout) findViewById(R.id.iv_leftimg);
        mEt_content = (EditText) findViewById(R.id.et_content);
        mIv_rightimg = (TextView) findViewById(R.id.iv_rightimg);
        mRelTitle = (RelativeLayout) findViewById(R.id.relTitle);
        mTvShopName = (TextView) findViewById(R.id.tvShopName);
        tvShop = (TextView) findViewById(R.id.tv_shop);
        mLinFavarite = (LinearLayout) findViewById(R.id.linFavarite);
        mIvCommenHead = (ImageView) findViewById(R.id.ivCommenHead);
        mIv_leftimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Elec3cShopDetailActivity.this.onBackPressed();
            }
        });
        mIv_rightimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Elec3cShopDetailActivity.this, TabsActivity.class));
            }
        });
        // Gives the keyboard a search key; the listener below acts only on that action.
        mEt_content.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEt_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Passes the typed text and 0 to whatever fragment is current, so a search
                    // applies to the selected category.
                    fragment.doSearch(mEt_content.getText().toString(), 0);
                    // Returning true consumes the search action; any other action returns false
                    // and gets default handling.
                    return true;
                }
                return false;
            }
        });
        tvShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already saved: send the delete request with the record id; otherwise the else
                // branch sends the save request with shopId.
                if (isSelect) {
                    DialogUtil.showProgress(Elec3cShopDetailActivity.this);
                    Map<String, String> data = new HashMap<String, String>();
                    // The request body is a string map: "code" holds the request number and "json"
                    // holds the serialized parameters.
                    data.put("code", String.valueOf(1028));
                    try {
                        JSONObject json = new JSONObject();
                        json.put("userId", PreferencesUtils.getString(Elec3cShopDetailActivity.this, Constants.USER_ID));
                        json.put("id", id);
                        data.put("json", json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MarketClient.getInstance().deleteSavedShop(new IHttpCallBack() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            DialogUtil.dismissProgress();
                            String jsonStr;
                            // Any status other than 200 gives the parser the literal text "server
                            // error" in place of the body.
                            if (statusCode == HttpStatus.SC_OK) {
                                jsonStr = new String(responseBody, Charset.forName("UTF-8"));
                            } else {
                                jsonStr = "server error";
                            }
                            MarketParser.getInstance().getRetCode(1028, jsonStr, new OperationCallback<DataResult>() {
                                @Override
                                public void onResult(DataResult result) {
                                    Map<String, Object> retMap = (Map<String, Object>) result.getData();
                                    // The cast to int expects the parser to have stored resCode as
                                    // an Integer.
                                    int resCode = (int) retMap.get("resCode");
                                    // resCode 0 only shows the server message; isSelect and the
                                    // button stay as they were.
                                    if (resCode == 0) {
                                        Toast.makeText(Elec3cShopDetailActivity.this, retMap.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(Elec3cShopDetailActivity.this, retMap.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                        // Delete succeeded: the button returns to "收藏店铺" (save
                                        // shop) and the next tap sends a save request; id keeps
                                        // its old value until the next check.
                                        tvShop.setText("收藏店铺");
                                        isSelect = false;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            DialogUtil.dismissProgress();
                            // Failures raise a toast only when the device has no network;
                            // otherwise the button stays unchanged and nothing is shown.
                            if (!NetWorkUtil.isNetWorkAvailable(Elec3cShopDetailActivity.this)) {
                                Toast.makeText(Elec3cShopDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }, data);
                } else {
                    DialogUtil.showProgress(Elec3cShopDetailActivity.this);
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("code", String.valueOf(1011));
                    try {
                        JSONObject json = new JSONObject();
                        json.put("userId", PreferencesUtils.getString(Elec3cShopDetailActivity.this, Constants.USER_ID));
                        // The save request identifies the shop by shopId, unlike the delete
                        // request, which uses the record id.
                        json.put("shopId", shopId);
                        data.put("json", json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MarketClient.getInstance().getMagicProducts(new IHttpCallBack() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            DialogUtil.dismissProgress();
                            String jsonStr;
                            if (statusCode == HttpStatus.SC_OK) {
                                jsonStr = new String(responseBody, Charset.forName("UTF-8"));
                            } else {
                                jsonStr = "server error";
                            }
                            MarketParser.getInstance().getRetCode(1011, jsonStr, new OperationCallback<DataResult>() {
                                @Override
                                public void onResult(DataResult result) {
                                    Map<String, Object> retMap = (Map<String, Object>) result.getData();
                                    int resCode = (int) retMap.get("resCode");
                                    if (resCode == 0) {
                                        Toast.makeText(Elec3cShopDetailActivity.this, retMap.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Save succeeded: shows "收藏成功" (saved), sets the button to
                                        // "已收藏" (saved), then re-runs the check so id holds the
                                        // new record id the delete request needs.
                                        Toast.makeText(Elec3cShopDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                                        tvShop.setText("已收藏");
                                        isSelect = true;
                                        jdugeHasShop();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            DialogUtil.dismissProgress();
                            if (!NetWorkUtil.isNetWorkAvailable(Elec3cShopDetailActivity.this)) {
                                Toast.makeText(Elec3cShopDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }, data);
                }
            }
        });
        mRgDetail.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case checks the tapped tab and its marker button, then builds a new
                // fragment with the category index (0 to 3) and shopId and swaps it into
                // fram_goods; the old fragment is dropped and search follows the new one.
                switch (checkedId) {
                    case R.id.rbDetailall:
                        mRbDetailall.setChecked(true);
                        mRballLine.setChecked(true);
                        fragment = Elec3CGoodsFragment.newInstance(0,shopId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
                        break;
                    case R.id.rbevaluateIdea:
                        mRbevaluateIdea.setChecked(true);
                        mRbIDEALine.setChecked(true);
                        fragment = Elec3CGoodsFragment.newInstance(1,shopId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();

                        break;
                    case R.id.rbevaluateTime:
                        mRbevaluateTime.setChecked(true);
                        mRbTIMELine.setChecked(true);

                        fragment = Elec3CGoodsFragment.newInstance(2,shopId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
                        break;
                    case R.id.rbevaluateSW:
                        mRbevaluateSW.setChecked(true);
                        mRbSWLine.setChecked(true);
                        fragment = Elec3CGoodsFragment.newInstance(3,shopId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
                        break;

                }
            }
        });

    }

    /**
     * Uses the views found in initView, so it must run after it.
     */
    private void initData() {
        // shopId is null if the intent lacks the extra; every request and fragment in this screen
        // carries it.
        shopId = getIntent().getStringExtra("shopId");
        String shopname = getIntent().getStringExtra("shopname");
        String logo  = getIntent().getStringExtra("logo");
        mTvShopName.setText(shopname);
        // Shows ic_default while loading, for an empty URI and on failure, caches in memory and on
        // disk, and draws the logo as a circle.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_default).showImageForEmptyUri(R.mipmap.ic_default).showImageOnFail(R.mipmap.ic_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new CircleBitmapDisplayer(0)).build();
        ImageLoader.getInstance().displayImage(logo,mIvCommenHead,options);
        mRbDetailall.setChecked(true);
        mRballLine.setChecked(true);
        fragment = Elec3CGoodsFragment.newInstance(0,shopId);
        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
        // First check of the saved state, which sets the button text and id.
        jdugeHasShop();
    }

    /**
     * Sends request 1066 with userId and shopId and hands the parsed reply to
     * ShopFavCheckCallback, which updates isSelect, tvShop and id. It runs at startup and again
     * after each successful save.
     */
    private void jdugeHasShop() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1066));
        try {
            JSONObject json = new JSONObject();
            json.put("userId", PreferencesUtils.getString(this, Constants.USER_ID));
            json.put("shopId", shopId);
            data.put("json", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MarketClient.getInstance().getShopHasFav(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The save callback has already dismissed its progress dialog before calling this
                // method.
                DialogUtil.dismissProgress();
                String jsonStr;
                if (statusCode == HttpStatus.SC_OK) {
                    jsonStr = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    jsonStr = "server error";
                }
                MarketParser.getInstance().getRetCode(1066, jsonStr, new ShopFavCheckCallback());
            }

            // Failures are ignored, so isSelect, the button text and id keep their previous
            // values.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

        }, data);

    }

    /**
     * Sets the favorite state from the check reply: resCode 0 means not saved, and any other value
     * means saved and carries the record id.
     */
    private class ShopFavCheckCallback implements OperationCallback<DataResult> {

        @Override
        public void onResult(DataResult result) {
            Map<String, Object> retMap = (Map<String, Object>) result.getData();
            int resCode = (int) retMap.get("resCode");
            if (resCode == 0) {
                isSelect = false;
                tvShop.setText("收藏店铺");
            } else {
                isSelect = true;
                tvShop.setText("已收藏");
                // The "data" entry is cast to HashMap<String, String>; its "id" becomes the id
                // that the delete request sends.
                id = ((HashMap<String, String>) retMap.get("data")).get("id");
            }
        }
    }

    /**
     * Pager adapter with four pages titled 全部 (all), 手机 (phones), 电脑 (computers) and 外设
     * (peripherals), at the same indices 0 to 3 as the tabs; getItem also writes the shared
     * fragment field.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = { "全部", "手机", "电脑","外设"};
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                fragment = Elec3CGoodsFragment.newInstance(0,shopId);

            } else if (position == 1) {
                fragment = Elec3CGoodsFragment.newInstance(1,shopId);

            } else if (position == 2) {
                fragment = Elec3CGoodsFragment.newInstance(2,shopId);

            } else if (position == 3) {
                fragment = Elec3CGoodsFragment.newInstance(3,shopId);

            }
            // For a position outside 0 to 3, this returns whatever fragment last held.
            return fragment;
        }
    }
}
