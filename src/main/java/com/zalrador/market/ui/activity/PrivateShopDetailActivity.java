/*
 * Shows one shop's goods in a PrivateGoodsFragment, using the shopId, shopname and logo extras
 * from the launching Intent. A radio group swaps that fragment among three category indexes (0, 1,
 * 2), and the fragment field always holds the one the search box sends queries to. A favorite
 * button toggles the shop's saved state through MarketClient requests, whose replies MarketParser
 * turns into a map with resCode and msg; isSelect and id carry that state between calls. At start
 * jdugeHasShop asks the server whether the shop is already saved and records the saved entry's id,
 * which the delete request later needs.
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
import com.zalrador.market.ui.fragment.PrivateGoodsFragment;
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

public class PrivateShopDetailActivity extends BaseActivity {

    private RadioGroup mRgDetail;
    private RadioButton mRbDetailall;
    private RadioButton mRbevaluateIdea;
    private RadioButton mRbevaluateTime;
    /**
     * Second radio group mirrors the first: each tab choice also checks its matching button here
     * (rbDetailall→rballLine, rbevaluateIdea→rbTIMELine, rbevaluateTime→rbSWLine), so both rows
     * show the same position.
     */
    private RadioGroup mRgDetailline;
    private RadioButton mRballLine;
    private RadioButton mRbTIMELine;
    private RadioButton mRbSWLine;
    private FrameLayout fram_goods;
    private LinearLayout mIv_leftimg;
    private EditText mEt_content;
    private TextView mIv_rightimg;
    private RelativeLayout mRelTitle;
    /**
     * Shop key read from the Intent in initData; it is sent with the add and check requests and
     * passed to every goods fragment.
     */
    private String shopId;
    private TextView mTvShopName;
    private LinearLayout mLinFavarite;
    private ShopInfo shopInfo;
    private ImageView mIvCommenHead;
    TextView tvShop;
    /**
     * Saved-entry id taken from the check reply; the delete request sends this rather than shopId,
     * so it stays null until jdugeHasShop has seen a saved state.
     */
    String id;
    /**
     * True when the shop is known to be saved; decides whether a tap on tvShop deletes (code 1028)
     * or adds (code 1011).
     */
    boolean isSelect=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privateshopdetail);
        // Views must be bound before initData, which writes to them and loads the first fragment.
        initView();
        initData();
    }

    private void initView() {
        mRgDetail = (RadioGroup) findViewById(R.id.rgDetail);
        mRbDetailall = (RadioButton) findViewById(R.id.rbDetailall);
        mRbevaluateIdea = (RadioButton) findViewById(R.id.rbevaluateIdea);
        mRbevaluateTime = (RadioButton) findViewById(R.id.rbevaluateTime);
        mRgDetailline = (RadioGroup) findViewById(R.id.rgDetailline);
        mRballLine = (RadioButton) findViewById(R.id.rballLine);
        mRbTIMELine = (RadioButton) findViewById(R.id.rbTIMELine);
        mRbSWLine = (RadioButton) findViewById(R.id.rbSWLine);
        fram_goods = (FrameLayout) findViewById(R.id.fram_goodsprivate);
        mIv_leftimg = (LinearLayout) findViewById(R.id.iv_leftimg);
        mEt_content = (EditText) findViewById(R.id.et_content);
        mIv_rightimg = (TextView) findViewById(R.id.iv_rightimg);
        mRelTitle = (RelativeLayout) findViewById(R.id.relTitle);
        mTvShopName = (TextView) findViewById(R.id.tvShopName);
        mLinFavarite = (LinearLayout) findViewById(R.id.linFavarite);
        tvShop= (TextView) findViewById(R.id.tv_shop);
        mIvCommenHead = (ImageView) findViewById(R.id.ivCommenHead);
        mIv_leftimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Makes the keyboard offer a search action, which the listener below waits for.
        mEt_content.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        mEt_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    // Sends the typed text to whichever fragment is current, always with 0 as the
                    // second argument; fragment is first set in initData, so it is set once
                    // onCreate has finished.
                    fragment.doSearch(mEt_content.getText().toString(),0);
                    // Returning true consumes the search action; other actions fall through to the
                    // default handling.
                    return true;
                }
                return false;
            }
        });

        mIv_rightimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrivateShopDetailActivity.this,TabsActivity.class));
            }
        });
        tvShop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Branches on the cached saved state rather than asking the server again.
                if(isSelect){
                    // 取消收藏店铺
                    DialogUtil.showProgress(PrivateShopDetailActivity.this);
                    // Code 1028 deletes the favorite by the saved entry id captured in
                    // jdugeHasShop.
                    Map<String, String> data = new HashMap<>();
                    data.put("code", String.valueOf(1028));
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("userId", PreferencesUtils.getString(PrivateShopDetailActivity.this, Constants.USER_ID));
                        obj.put("id", id);
                        data.put("json", obj.toString());
                    } catch (JSONException e) {
                        // If building the JSON fails, the map has no json entry and the request is
                        // still sent.
                        e.printStackTrace();
                    }
                    MarketClient.getInstance().deleteSavedShop(new IHttpCallBack() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            DialogUtil.dismissProgress();
                            // Non-200 replies reach the parser as this placeholder text instead of
                            // the body.
                            String respString = "server error";
                            if (statusCode == HttpStatus.SC_OK) {
                                respString = new String(responseBody, Charset.forName("UTF-8"));
                            }

                            MarketParser.getInstance().getRetCode(1028, respString, new OperationCallback<DataResult>() {
                                @Override
                                public void onResult(DataResult result) {
                                    Map<String, Object> map = (Map<String, Object>) result.getData();
                                    int flag = (int) map.get("resCode");
                                    // resCode 0 only shows the server message and leaves the
                                    // button as it was; any other value counts as removed and
                                    // resets the button to the unsaved state.
                                    if (flag == 0) {
                                        Toast.makeText(PrivateShopDetailActivity.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(PrivateShopDetailActivity.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                        tvShop.setText("收藏店铺");
                                        isSelect=false;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            DialogUtil.dismissProgress();
                            // When the network is up the failure is silent; a toast appears only
                            // when no connection is detected.
                            if (NetWorkUtil.isNetWorkAvailable(PrivateShopDetailActivity.this)) {
                            } else {
                                Toast.makeText(PrivateShopDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, data);
                }else{
                    // 收藏店铺
                    DialogUtil.showProgress(PrivateShopDetailActivity.this);
                    Map<String, String> data = new HashMap<>();
                    // Code 1011 adds the shop to favorites, keyed by shopId; the request goes out
                    // through getMagicProducts with this code.
                    data.put("code", String.valueOf(1011));
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("userId", PreferencesUtils.getString(PrivateShopDetailActivity.this, Constants.USER_ID));
                        obj.put("shopId", shopId);
                        data.put("json", obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MarketClient.getInstance().getMagicProducts(new IHttpCallBack() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            DialogUtil.dismissProgress();
                            String respString = "server error";
                            if (statusCode == HttpStatus.SC_OK) {
                                respString = new String(responseBody, Charset.forName("UTF-8"));
                            }

                            MarketParser.getInstance().getRetCode(1011, respString, new OperationCallback<DataResult>() {
                                @Override
                                public void onResult(DataResult result) {
                                    Map<String, Object> map = (Map<String, Object>) result.getData();
                                    int flag = (int) map.get("resCode");
                                    if (flag == 0) {
                                        Toast.makeText(PrivateShopDetailActivity.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(PrivateShopDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                                        tvShop.setText("已收藏");
                                        isSelect=true;
                                        // Re-queries so that id holds the new entry's id; without
                                        // it a later tap would send an old or null id to the
                                        // delete request.
                                        jdugeHasShop();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            DialogUtil.dismissProgress();
                            if (NetWorkUtil.isNetWorkAvailable(PrivateShopDetailActivity.this)) {
                            } else {
                                Toast.makeText(PrivateShopDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, data);

                }
            }
        });

        mRgDetail.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab maps to a fragment index: rbDetailall→0, rbevaluateIdea→1,
                // rbevaluateTime→2. Replacing rather than adding keeps one fragment in
                // fram_goodsprivate, and reassigning fragment moves search to the new tab.
                switch (checkedId) {
                    case R.id.rbDetailall:
                        mRbDetailall.setChecked(true);
                        mRballLine.setChecked(true);
                        fragment = PrivateGoodsFragment.newInstance(0,shopId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goodsprivate, fragment).commit();
                        break;
                    case R.id.rbevaluateIdea:
                        mRbevaluateIdea.setChecked(true);
                        mRbTIMELine.setChecked(true);
                        fragment = PrivateGoodsFragment.newInstance(1,shopId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goodsprivate, fragment).commit();
                        break;
                    case R.id.rbevaluateTime:
                        mRbevaluateTime.setChecked(true);
                        mRbSWLine.setChecked(true);
                        fragment = PrivateGoodsFragment.newInstance(2,shopId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goodsprivate, fragment).commit();
                        break;
                }
            }
        });
    }

    private void initData() {
        // If an extra is absent, getStringExtra returns null, and shopId would then be null in
        // every request and fragment.
        shopId = getIntent().getStringExtra("shopId");
        String shopname=getIntent().getStringExtra("shopname");
        String logo=getIntent().getStringExtra("logo");
        mTvShopName.setText(shopname);
        // The logo is drawn round by CircleBitmapDisplayer and cached in memory and on disk;
        // ic_default shows while loading, on failure and for an empty URI.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default) // 正在下载时就显示这张图片
                .showImageForEmptyUri(R.mipmap.ic_default)
                .showImageOnFail(R.mipmap.ic_default) // 下载失败时显示这张图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(0))
                .build();
        ImageLoader.getInstance().displayImage(logo, mIvCommenHead,options);
        // Starts on the first tab with its line marker and loads the index-0 fragment directly, so
        // fragment is set before any search.
        mRbDetailall.setChecked(true);
        mRballLine.setChecked(true);
        fragment = PrivateGoodsFragment.newInstance(0,shopId);
        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goodsprivate, fragment).commit();
        // Fetches the saved state last, so tvShop reflects the server rather than the layout
        // default.
        jdugeHasShop();
    }

    // 查询是否已收藏该店铺，并更新收藏按钮状态
    private void jdugeHasShop() {
        // Code 1066 checks the favorite by userId and shopId.
        Map<String, String> data = new HashMap<>();
        data.put("code", String.valueOf(1066));
        try {
            JSONObject obj = new JSONObject();
            obj.put("userId", PreferencesUtils.getString(this, Constants.USER_ID));
            obj.put("shopId", shopId);
            data.put("json", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MarketClient.getInstance().getShopHasFav(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Also closes the progress dialog left open by the add path, which chains into
                // this method after a successful add.
                DialogUtil.dismissProgress();
                String respString = "server error";
                if (statusCode == HttpStatus.SC_OK) {
                    respString = new String(responseBody, Charset.forName("UTF-8"));
                }

                MarketParser.getInstance().getRetCode(1066, respString, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> map = (Map<String, Object>) result.getData();
                        int flag = (int) map.get("resCode");
                        // resCode 0 means not saved; any other value means saved, with the entry
                        // held in the map's data sub-map.
                        if (flag == 0) {
                            isSelect=false;
                            tvShop.setText("收藏店铺");
                        } else {
                            isSelect=true;
                            tvShop.setText("已收藏");
                            // The cast expects a HashMap under data whenever resCode is non-zero;
                            // its id is kept for the delete request.
                            Map<String,String> data=(HashMap<String,String>)map.get("data");
                            id=data.get("id");
                        }
                    }
                });
            }

            // A failed check leaves isSelect and the button text unchanged.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        }, data);
    }

    /**
     * Pager adapter with three fixed titles; getItem builds the fragment for positions 0–2 with
     * the same indexes the radio tabs use.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = {"全部", "套套", "药品"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0–2 throws ArrayIndexOutOfBoundsException.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                // Also overwrites the activity's fragment field, so the search box then targets
                // the page built most recently.
                fragment = PrivateGoodsFragment.newInstance(0,shopId);
            } else if (position == 1) {
                fragment = PrivateGoodsFragment.newInstance(1,shopId);
            } else if (position == 2) {
                fragment = PrivateGoodsFragment.newInstance(2,shopId);
            }
            // A position outside 0–2 returns whatever fragment already held.
            return fragment;
        }

    }

    /**
     * Current goods fragment, shared by the tab listener, initData, the pager adapter and the
     * search listener.
     */
    PrivateGoodsFragment fragment = null;
}
