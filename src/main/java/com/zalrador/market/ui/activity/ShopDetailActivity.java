/*
 * Shows one shop's page: a header with the shop name and a round logo taken from the launching
 * intent, four tab buttons that swap a MagicGoodsSJFragment into the fram_goods container, a
 * search box that forwards its query to the current fragment, and a favourite toggle. The
 * favourite state lives in isSelect and id. jdugeHasShop sends request code 1066 and sets both
 * from the reply. A tap on tvShop sends code 1028 to remove the favourite by id, or code 1011 to
 * add one by shopId, and after an add it queries again to learn the new id. All server replies go
 * through MarketParser, which hands back a map holding resCode, msg and sometimes data.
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
import com.zalrador.market.ui.fragment.MagicGoodsSJFragment;
import com.zalrador.market.ui.fragment.MagicSJFragment;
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

/**
 * 店铺详情
 */
public class ShopDetailActivity extends BaseActivity {
    /**
     * Top tab row; its listener swaps the fragment shown in fram_goods.
     */
    private RadioGroup mRgDetail;
    private RadioButton mRbDetailall;
    private RadioButton mRbevaluateIdea;
    private RadioButton mRbevaluateTime;
    private RadioButton mRbevaluateSW;
    private FrameLayout fram_goods;
    /**
     * Indicator row kept in step with mRgDetail: each tab case also checks the line button at the
     * same position.
     */
    private RadioGroup mRgDetailline;
    private RadioButton mRballLine;
    private RadioButton mRbIDEALine;
    private RadioButton mRbTIMELine;
    private RadioButton mRbSWLine;
    private LinearLayout mIv_leftimg;
    private EditText mEt_content;
    private TextView mIv_rightimg;
    private RelativeLayout mRelTitle;
    private TextView mTvShopName;
    private TextView tvShop;
    private LinearLayout mLinFavarite;
    /**
     * Read from the intent in initData; every fragment and every favourite request is keyed by it.
     */
    private String shopId;//上个activity传的id
    /**
     * The fragment most recently created, by initData, a tab change or MyPagerAdapter.getItem; the
     * search box sends its query here.
     */
    private MagicGoodsSJFragment fragment = null;
    private ImageView mIvCommenHead;
    private ShopInfo shopInfo;
    /**
     * Chooses which request a tvShop tap sends: true sends the 1028 removal, false sends the 1011
     * add.
     */
    private boolean isSelect = false;//选中标志，false表示没有选中
    /**
     * Favourite record id, filled from the data map of a 1066 reply that reports the shop as
     * saved; sent as "id" in the 1028 removal.
     */
    private String id;//这个商铺收藏的id

    /**
     * Inflates the layout, then wires the views, then loads data; initData must come after
     * initView because it writes into views that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopdetail);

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
        mRgDetailline = (RadioGroup) findViewById(R.id.rgDetailline);
        mRballLine = (RadioButton) findViewById(R.id.rballLine);
        mRbIDEALine = (RadioButton) findViewById(R.id.rbIDEALine);
        mRbTIMELine = (RadioButton) findViewById(R.id.rbTIMELine);
        mRbSWLine = (RadioButton) findViewById(R.id.rbSWLine);
        mIv_leftimg = (LinearLayout) findViewById(R.id.iv_leftimg);
        mIv_rightimg = (TextView) findViewById(R.id.iv_rightimg);
        mRelTitle = (RelativeLayout) findViewById(R.id.relTitle);
        mTvShopName = (TextView) findViewById(R.id.tvShopName);
        tvShop = (TextView) findViewById(R.id.tv_shop);
        mEt_content = (EditText) findViewById(R.id.et_content);
        mLinFavarite = (LinearLayout) findViewById(R.id.linFavarite);
        mIvCommenHead = (ImageView) findViewById(R.id.ivCommenHead);
        // The left header area acts as the back button.
        mIv_leftimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The right header text opens TabsActivity on top of this screen.
        mIv_rightimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShopDetailActivity.this, TabsActivity.class));
            }
        });
        // Makes the keyboard show a search key; the listener below consumes only that action and
        // returns false for any other, so those keep their default handling.
        mEt_content.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEt_content.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // On the search key, the typed text and 0 go to whichever fragment is held in the
                // fragment field at that moment.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //点击搜索功能的业务逻辑
                    fragment.doSearch(mEt_content.getText().toString(), 0);
                    return true;
                }
                return false;
            }
        });

        tvShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSelect decides the request: a saved shop is removed by its favourite id, an
                // unsaved one is added by shopId.
                if (isSelect) {
                    //已收藏点击事件:取消收藏接口
                    DialogUtil.showProgress(ShopDetailActivity.this);
                    // The form has two fields: "code" names the operation and "json" carries the
                    // payload. If building the JSON throws, "json" is left out and the request is
                    // still sent with only "code".
                    Map<String, String> params = new HashMap<>();
                    params.put("code", String.valueOf(1028));
                    try {
                        JSONObject json = new JSONObject();
                        json.put("userId", PreferencesUtils.getString(ShopDetailActivity.this, Constants.USER_ID));
                        json.put("id", id);
                        params.put("json", json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MarketClient.getInstance().deleteSavedShop(new IHttpCallBack() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            DialogUtil.dismissProgress();
                            String content;
                            // A non-200 status becomes the literal "server error", so the parser
                            // always receives a string for code 1028, whatever the status.
                            if (statusCode == HttpStatus.SC_OK) {
                                content = new String(response, Charset.forName("UTF-8"));
                            } else {
                                content = "server error";
                            }
                            MarketParser.getInstance().getRetCode(1028, content, new OperationCallback<DataResult>() {
                                @Override
                                public void onResult(DataResult result) {
                                    // A resCode of 0 means the server refused; its msg is shown
                                    // and the state is not changed. Any other resCode counts as
                                    // success.
                                    Map<String, Object> map = (Map<String, Object>) result.getData();
                                    if ((int) map.get("resCode") == 0) {
                                        Toast.makeText(ShopDetailActivity.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        //请求成功
                                        Toast.makeText(ShopDetailActivity.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                        tvShop.setText("收藏店铺");
                                        // The next tap will add the shop again. id keeps its old
                                        // value until jdugeHasShop runs again.
                                        isSelect = false;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            DialogUtil.dismissProgress();
                            // A failure shows a toast only when the device reports no network;
                            // other failures just close the progress dialog.
                            if (!NetWorkUtil.isNetWorkAvailable(ShopDetailActivity.this)) {
                                Toast.makeText(ShopDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, params);
                } else {
                    //收藏店铺的接口
                    DialogUtil.showProgress(ShopDetailActivity.this);
                    Map<String, String> params = new HashMap<>();
                    // Code 1011 is the add operation. It carries shopId rather than a favourite
                    // id, because the record does not exist yet.
                    params.put("code", String.valueOf(1011));
                    try {
                        JSONObject json = new JSONObject();
                        json.put("userId", PreferencesUtils.getString(ShopDetailActivity.this, Constants.USER_ID));
                        json.put("shopId", shopId); //店ID
                        params.put("json", json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The add request goes out through this client method with the 1011 form built
                    // above.
                    MarketClient.getInstance().getMagicProducts(new IHttpCallBack() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            DialogUtil.dismissProgress();
                            String content;
                            if (statusCode == HttpStatus.SC_OK) {
                                content = new String(response, Charset.forName("UTF-8"));
                            } else {
                                content = "server error";
                            }
                            MarketParser.getInstance().getRetCode(1011, content, new OperationCallback<DataResult>() {
                                @Override
                                public void onResult(DataResult result) {
                                    Map<String, Object> map = (Map<String, Object>) result.getData();
                                    if ((int) map.get("resCode") == 0) {
                                        Toast.makeText(ShopDetailActivity.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        //请求成功
                                        Toast.makeText(ShopDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                                        tvShop.setText("已收藏");
                                        isSelect = true;
                                        // Queries again so that id is filled from the server;
                                        // without it, a later removal would send no record id or a
                                        // stale one.
                                        jdugeHasShop();

                                    }
                                }
                            });

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            DialogUtil.dismissProgress();
                            if (!NetWorkUtil.isNetWorkAvailable(ShopDetailActivity.this)) {
                                Toast.makeText(ShopDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, params);
                }

            }
        });
        // Each case checks its tab and the matching line button, then builds a fragment for index
        // 0 to 3. For example, tapping rbevaluateTime builds newInstance(2, shopId) and stores it
        // in fragment, so later searches go to that page.
        mRgDetail.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbDetailall://全部
                        mRbDetailall.setChecked(true);
                        mRballLine.setChecked(true);
                        fragment = MagicGoodsSJFragment.newInstance(0, shopId);
                        // replace removes whatever fragment is in fram_goods, so the container
                        // holds only the newly built one.
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
                        break;
                    case R.id.rbevaluateIdea://想法
                        mRbevaluateIdea.setChecked(true);
                        mRbIDEALine.setChecked(true);
                        fragment = MagicGoodsSJFragment.newInstance(1, shopId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
                        break;
                    case R.id.rbevaluateTime://时间
                        mRbevaluateTime.setChecked(true);
                        mRbTIMELine.setChecked(true);
                        fragment = MagicGoodsSJFragment.newInstance(2, shopId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
                        break;
                    case R.id.rbevaluateSW://思维
                        mRbevaluateSW.setChecked(true);
                        mRbSWLine.setChecked(true);
                        fragment = MagicGoodsSJFragment.newInstance(3, shopId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void initData() {
        // The extras shopId, shopname and logo come from the launching activity; a missing extra
        // reads as null.
        shopId = getIntent().getStringExtra("shopId");
        String shopname = getIntent().getStringExtra("shopname");
        String logo = getIntent().getStringExtra("logo");
        mTvShopName.setText(shopname);
        // The ic_user image is shown while loading, for an empty uri and on failure. Images are
        // cached in memory and on disk, and CircleBitmapDisplayer draws them round.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_user) // resource or drawable
                .showImageForEmptyUri(R.mipmap.ic_user) // resource or drawable
                .showImageOnFail(R.mipmap.ic_user) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(0))
                .build();
        ImageLoader.getInstance().displayImage(logo, mIvCommenHead, options);


        // Starts on the first tab with its indicator, and shows fragment index 0 before the user
        // taps anything.
        mRbDetailall.setChecked(true);
        mRballLine.setChecked(true);
        fragment = MagicGoodsSJFragment.newInstance(0, shopId);
        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
        // Loads the favourite state so that tvShop's label, isSelect and id match the server
        // before the first tap.
        jdugeHasShop();

    }


    /**
     * 创建一个FragmentPagerAdapter对象
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Four titles in the same order as the radio tabs, so position 0 to 3 matches the fragment
         * index used elsewhere; getCount returns 4.
         */
        private final String[] TITLES = {"全部", "想法", "时间", "思维",};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {

            // Position maps straight to the fragment index, and the result also replaces the
            // activity's fragment field, so search targets the page the adapter built last. Any
            // other position skips every branch and returns the fragment already held.
            if (position == 0) {
                fragment = MagicGoodsSJFragment.newInstance(0, shopId);
            } else if (position == 1) {
                fragment = MagicGoodsSJFragment.newInstance(1, shopId);
            } else if (position == 2) {
                fragment = MagicGoodsSJFragment.newInstance(2, shopId);
            } else if (position == 3) {
                fragment = MagicGoodsSJFragment.newInstance(3, shopId);
            }
            return fragment;
        }
    }

    /**
     * Sends code 1066 with userId and shopId. A resCode of 0 marks the shop as not saved; any
     * other resCode marks it saved and reads its favourite id from the reply's data map.
     */
    private void jdugeHasShop() {
        //判断店铺是否被收藏
        Map<String, String> params = new HashMap<>();
        params.put("code", String.valueOf(1066));
        try {
            JSONObject json = new JSONObject();
            json.put("userId", PreferencesUtils.getString(this, Constants.USER_ID));
            json.put("shopId", shopId);
            params.put("json", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MarketClient.getInstance().getShopHasFav(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Closes the progress dialog that the add path opened; on the first call from
                // initData, no dialog was opened by this class.
                DialogUtil.dismissProgress();
                String content;
                if (statusCode == HttpStatus.SC_OK) {
                    content = new String(response, Charset.forName("UTF-8"));
                } else {
                    content = "server error";
                }
                MarketParser.getInstance().getRetCode(1066, content, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> map = (Map<String, Object>) result.getData();
                        if ((int) map.get("resCode") == 0) {
                            isSelect = false;
                            tvShop.setText("收藏店铺");
                        } else {
                            isSelect = true;
                            tvShop.setText("已收藏");
                            // The data entry is cast to HashMap, and its "id" to String; this runs
                            // only on the saved branch.
                            HashMap<String, Object> datas = (HashMap<String, Object>) map.get("data");
                            id = (String) datas.get("id");
                        }

                    }
                });

            }

            // A failed query changes nothing: the label and isSelect keep their current values.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        }, params);
    }
}
