/*
 * Shows one shop's detail screen: the shop name and round logo come from intent extras, four radio
 * tabs swap a ServiceShopDFragment into the fram_goods frame, the search box sends its query to
 * whichever fragment is current, and a text toggle adds or removes the shop from the user's
 * favorites. On start it asks the server (request code 1066) whether the user has favorited the
 * shop, recording the answer in isSelect and the favorite record's id. Tapping the toggle uses
 * those two fields: a delete request (1028) by id, or an add request (1011) by shopId followed by
 * a fresh 1066 query. Every request is built the same way, as a map with a "code" and a "json"
 * string holding userId from preferences, and each response is decoded and handed to MarketParser.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.zalrador.market.ui.fragment.ServiceShopDFragment;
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

public class ServiceShopDetailActivity extends BaseActivity {

    /**
     * Tab group whose checked-change listener drives fragment swaps; mRgDetailline below is only
     * updated through setChecked to mirror the selected tab.
     */
    private RadioGroup mRgDetail;
    private RadioGroup mRgDetailline;
    private RadioButton mRbDetailall;
    private RadioButton mRbevaluateIdea;
    private RadioButton mRbevaluateTime;
    private RadioButton mRbevaluateSW;
    private FrameLayout fram_goods;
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
    private ViewPager mContentpager;
    /**
     * Read from the intent in initData; the status, add and fragment requests all read it when
     * they run, not when listeners are set up.
     */
    private String shopId;
    /**
     * Favorite record id taken from the 1066 response when the shop is already favorited; the
     * delete request sends this rather than shopId.
     */
    private String id;
    /**
     * Fragment currently shown in fram_goods; replaced on every tab change and used as the target
     * of keyboard searches.
     */
    ServiceShopDFragment fragment = null;
    /**
     * True when the last server answer said the shop is favorited; the toggle's click handler
     * picks delete or add from it.
     */
    private boolean isSelect = false;
    private TextView tvShop;
    private ShopInfo shopInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs first because initData writes to views that initView looks up, such as
        // mTvShopName, mIvCommenHead and the radio buttons.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopdetailservice);
        initView();
        initData();
    }

    /**
     * Asks whether the current user has favorited shopId and updates the toggle label, isSelect
     * and id to match; it is called from initData and again after a successful add, so id gets
     * filled in for a later delete.
     */
    private void jdugeHasShop() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", String.valueOf(1066));
        // A JSONException is only logged, so the map would then go out without a "json" entry.
        try {
            JSONObject object = new JSONObject();
            object.put("userId", (PreferencesUtils.getString(ServiceShopDetailActivity.this, Constants.USER_ID)));
            object.put("shopId", shopId);
            map.put("json", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MarketClient.getInstance().getShopHasFav(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                // For any status other than 200 the parser still runs, but it gets this
                // placeholder text instead of a body.
                String response = "server error";
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                }
                MarketParser.getInstance().getRetCode(1066, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                            // The cast needs resCode to be present as an Integer in the parsed
                            // map; a missing value or another type throws here.
                            int resCode = (int) response.get("resCode");
                            if (resCode == 0) {
                                //不存在
                                isSelect = false;
                                tvShop.setText("收藏店铺");
                            } else {
                                //已收藏
                                isSelect = true;
                                tvShop.setText("已收藏");
                                // The nested "data" value must parse to a HashMap whose "id" is a
                                // String, or the casts throw.
                                id = (String) ((HashMap) response.get("data")).get("id");
                            }
                    }
                });

            }

            // A failed status query leaves isSelect and the label as they were, which is false and
            // the layout text on the first call.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        }, map);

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
        mEt_content = (EditText) findViewById(R.id.et_content);
        mIv_rightimg = (TextView) findViewById(R.id.iv_rightimg);
        mRelTitle = (RelativeLayout) findViewById(R.id.relTitle);
        mTvShopName = (TextView) findViewById(R.id.tvShopName);
        mLinFavarite = (LinearLayout) findViewById(R.id.linFavarite);
        mIvCommenHead = (ImageView) findViewById(R.id.ivCommenHead);
        mContentpager = (ViewPager) findViewById(R.id.contentpager);
        // The left header area acts as the back button.
        mIv_leftimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvShop = (TextView) findViewById(R.id.tv_shop);
        mIv_rightimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(ServiceShopDetailActivity.this, TabsActivity.class));
            }
        });

        // Makes the keyboard show a search key; the listener below only reacts to that action.
        mEt_content.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEt_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            //设置键盘搜索按钮监听
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed by returning true; other actions return false
                // and get default handling. The query goes to whatever fragment the last tab
                // selection created, with 0 as its second argument.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        fragment.doSearch(mEt_content.getText().toString(),0);
                    return true;
                }
                return false;
            }
        });
        // Both branches show a progress dialog that is dismissed in both success and failure, then
        // change state only when the parsed resCode is non-zero.
        tvShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelect) {
                    DialogUtil.showProgress(ServiceShopDetailActivity.this);
                    Map<String, String> map = new HashMap<String, String>();
                    // Deletion sends the stored favorite id, so it depends on jdugeHasShop having
                    // filled id after the shop was found to be favorited.
                    map.put("code", String.valueOf(1028));
                    try {
                        JSONObject object = new JSONObject();
                        object.put("userId", (PreferencesUtils.getString(ServiceShopDetailActivity.this, Constants.USER_ID)));
                        object.put("id", id);
                        map.put("json", object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MarketClient.getInstance().deleteSavedShop(new IHttpCallBack() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            DialogUtil.dismissProgress();
                            String response = "server error";
                            if (statusCode == HttpStatus.SC_OK) {
                                response = new String(responseBody, Charset.forName("UTF-8"));
                            }
                            MarketParser.getInstance().getRetCode(1028, response, new OperationCallback<DataResult>() {
                                @Override
                                public void onResult(DataResult result) {
                                    Map<String, Object> response = (Map<String, Object>) result.getData();
                                    int resCode = (int) response.get("resCode");
                                    // resCode 0 only shows the server message and leaves the shop
                                    // favorited; any other code shows the message and flips the
                                    // toggle to not favorited. id is left unchanged.
                                    if (resCode == 0) {
                                        Toast.makeText(ServiceShopDetailActivity.this, response.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(ServiceShopDetailActivity.this, response.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                        tvShop.setText("收藏店铺");
                                        isSelect = false;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            DialogUtil.dismissProgress();
                            // The failure toast appears only when the device has no network; other
                            // failures just close the dialog.
                            if (!NetWorkUtil.isNetWorkAvailable(ServiceShopDetailActivity.this)) {
                                Toast.makeText(ServiceShopDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, map);
                } else {
                    DialogUtil.showProgress(ServiceShopDetailActivity.this);
                    Map<String, String> map = new HashMap<String, String>();
                    // Adding sends shopId, since no favorite record id exists yet.
                    map.put("code", String.valueOf(1011));
                    try {
                        JSONObject object = new JSONObject();
                        object.put("userId", (PreferencesUtils.getString(ServiceShopDetailActivity.this, Constants.USER_ID)));
                        object.put("shopId", shopId);
                        map.put("json", object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MarketClient.getInstance().getMagicProducts(new IHttpCallBack() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            DialogUtil.dismissProgress();
                            String response = "server error";
                            if (statusCode == HttpStatus.SC_OK) {
                                response = new String(responseBody, Charset.forName("UTF-8"));
                            }
                            MarketParser.getInstance().getRetCode(1011, response, new OperationCallback<DataResult>() {
                                @Override
                                public void onResult(DataResult result) {
                                    Map<String, Object> response = (Map<String, Object>) result.getData();
                                    int resCode = (int) response.get("resCode");
                                    // resCode 0 shows the server's message and leaves the state
                                    // unchanged.
                                    if (resCode == 0) {
                                        Toast.makeText(ServiceShopDetailActivity.this, response.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Label and flag change right away, then jdugeHasShop
                                        // queries again to get the new record's id, which a
                                        // following delete needs.
                                        Toast.makeText(ServiceShopDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                                        tvShop.setText("已收藏");
                                        isSelect = true;
                                        jdugeHasShop();

                                    }
                                }
                            });

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Same failure handling as for deletion: the dialog closes, and a
                            // toast shows only when there is no network.
                            DialogUtil.dismissProgress();
                            if (!NetWorkUtil.isNetWorkAvailable(ServiceShopDetailActivity.this)) {
                                Toast.makeText(ServiceShopDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, map);
                }

            }
        });
        // Each case checks the tab and its matching line indicator, then builds a new fragment for
        // that tab's index (0 to 3) with shopId and replaces the frame's content. For example,
        // choosing rbevaluateTime creates newInstance(2, shopId), and later searches go to that
        // fragment.
        mRgDetail.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbDetailall:
                        mRbDetailall.setChecked(true);
                        mRballLine.setChecked(true);
                        fragment = ServiceShopDFragment.newInstance(0, shopId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
                        break;
                    case R.id.rbevaluateIdea:
                        mRbevaluateIdea.setChecked(true);
                        mRbIDEALine.setChecked(true);
                        fragment = ServiceShopDFragment.newInstance(1, shopId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();

                        break;
                    case R.id.rbevaluateTime:
                        mRbevaluateTime.setChecked(true);
                        mRbTIMELine.setChecked(true);
                        fragment = ServiceShopDFragment.newInstance(2, shopId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
                        break;
                    case R.id.rbevaluateSW:
                        mRbevaluateSW.setChecked(true);
                        mRbSWLine.setChecked(true);
                        fragment = ServiceShopDFragment.newInstance(3, shopId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
                        break;
                }
            }
        });
    }

    private void initData() {
        // Missing extras come back as null; a null shopId would be sent as-is in the requests and
        // to the fragments.
        shopId = getIntent().getStringExtra("shopId");
        String shopname = getIntent().getStringExtra("shopname");
        String logo = getIntent().getStringExtra("logo");
        mTvShopName.setText(shopname);
        DisplayImageOptions options = null;
        // The default mipmap covers loading, an empty URI and a failed load; the image is cached
        // in memory and on disk and drawn through CircleBitmapDisplayer.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default)
                .showImageForEmptyUri(R.mipmap.ic_default)
                .showImageOnFail(R.mipmap.ic_default)
                .cacheInMemory(true)//缓存内存
                .cacheOnDisk(true)//缓存
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(0))
                .build();
        ImageLoader.getInstance().displayImage(logo, mIvCommenHead, options);
        // Sets up the same starting state as the first tab case (index 0) before any tab is
        // tapped, so fragment is non-null by the time a search can run.
        mRbDetailall.setChecked(true);
        mRballLine.setChecked(true);
        fragment = ServiceShopDFragment.newInstance(0, shopId);
        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
        // Called after shopId is read, since the status request needs it.
        jdugeHasShop();

    }

    /**
     * Pager adapter with four titled pages; page position n maps to the fragment index n, as in
     * the tab listener.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = {"全部", "跑腿", "代笔", "代练"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position must lie between 0 and 3; any other value is outside TITLES and throws.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            // The count comes from TITLES, so the pager only asks for positions 0 to 3, and
            // getItem always returns a fragment for those.
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment and reads the activity's shopId at that moment.
            Fragment fragment = null;
            if (position == 0) {
                fragment = ServiceShopDFragment.newInstance(0, shopId);
            } else if (position == 1) {
                fragment = ServiceShopDFragment.newInstance(1, shopId);
            } else if (position == 2) {
                fragment = ServiceShopDFragment.newInstance(2, shopId);
            } else if (position == 3) {
                fragment = ServiceShopDFragment.newInstance(3, shopId);
            }
            return fragment;
        }
    }
}
