/*
 * Shows one shop's goods and lets the user save the shop to, or remove it from, their favorites.
 * The shop id, name and logo arrive as intent extras, and the id is passed to each goods list
 * fragment placed in the fram_goods container. Two radio tabs swap between list types 0 and 1, and
 * the keyboard search action forwards the query to whichever fragment is current. The favorite
 * label and the isSelect flag are kept in step by three server calls: a check (code 1066), a save
 * (1011) and a delete (1028). The check also stores the saved record's id, which the delete
 * request needs.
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
import com.zalrador.market.ui.fragment.GoodsShopDFragment;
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

public class FoodShopDetailActivity extends BaseActivity {



    /**
     * Save/unsave toggle; its text is always changed together with isSelect so the label matches
     * the state the next click acts on.
     */
    TextView tvShop;
    /**
     * True when the server last reported the shop as saved; a click on tvShop sends a delete
     * request when true and a save request when false.
     */
    boolean isSelect = false;
    /**
     * Goods list currently placed in fram_goods; the search listener calls doSearch on it, so it
     * must be set before the user can search, which initData does.
     */
    GoodsShopDFragment fragment = null;
    private LinearLayout mIv_leftimg;
    private EditText mEt_content;
    private TextView mIv_rightimg;
    private RelativeLayout mRelTitle;
    private RadioGroup mRgDetail;
    private RadioButton mRbDetailall;
    private RadioButton mRbevaluateIdea;
    private RadioGroup mRgDetailline;
    private RadioButton mRballLine;
    private RadioButton mRbIDEALine;
    private TextView mTvShopName;
    private LinearLayout mLinFavarite;
    private ImageView mIvCommenHead;
    /**
     * Read from the intent in initData and sent with the save and check requests and to every
     * fragment created here.
     */
    private String shopId;

    private ShopInfo shopInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before initData because initData writes to views that initView looks up
        // and checks radio buttons whose listener initView registers.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopdetailfood);
        initView();
        initData();
    }

    private void initView() {
        mRgDetail = (RadioGroup) findViewById(R.id.rgDetail);
        mRbDetailall = (RadioButton) findViewById(R.id.rbDetailall);
        mRbevaluateIdea = (RadioButton) findViewById(R.id.rbevaluateIdea);
        mRgDetailline = (RadioGroup) findViewById(R.id.rgDetailline);
        mRballLine = (RadioButton) findViewById(R.id.rballLine);
        mRbIDEALine = (RadioButton) findViewById(R.id.rbIDEALine);
        mIv_leftimg = (LinearLayout) findViewById(R.id.iv_leftimg);
        mEt_content = (EditText) findViewById(R.id.et_content);
        mIv_rightimg = (TextView) findViewById(R.id.iv_rightimg);
        mRelTitle = (RelativeLayout) findViewById(R.id.relTitle);
        mTvShopName = (TextView) findViewById(R.id.tvShopName);
        mLinFavarite = (LinearLayout) findViewById(R.id.linFavarite);
        mIvCommenHead = (ImageView) findViewById(R.id.ivCommenHead);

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

                startActivity(new Intent(FoodShopDetailActivity.this, TabsActivity.class));
            }
        });
        //修改回车键功能
        mEt_content.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        //设置软件盘的搜索按钮事件
        mEt_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Only the search action is consumed; returning false for any other action leaves it
            // to the default handling. The offset passed with the query is always 0.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    flag = true;
                    fragment.doSearch(mEt_content.getText().toString(), 0);
                }
                return flag;
            }
        });
        tvShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (isSelect) {
                    DialogUtil.showProgress(FoodShopDetailActivity.this);
                    Map<String, String> map = new HashMap<>();
                    // Each request is a map holding the numeric code and a JSON string; if
                    // building the JSON throws, the map carries only the code and the request is
                    // still sent.
                    map.put("code", String.valueOf(1028));
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("userId", PreferencesUtils.getString(FoodShopDetailActivity.this, Constants.USER_ID));
                        // Delete is keyed by the saved record's id, not the shop id; the field is
                        // filled only when jdugeHasShop gets a non-zero resCode, and stays null
                        // until then.
                        obj.put("id", id);
                        map.put("json", obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MarketClient.getInstance().deleteSavedShop(new IHttpCallBack() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                            DialogUtil.dismissProgress();
                            String response = "";
                            // A non-200 status still reaches the parser, with the literal text
                            // server error in place of the body.
                            if (statusCode == HttpStatus.SC_OK) {
                                response = new String(bytes, Charset.forName("UTF-8"));
                            } else {

                                response = "server error";
                            }
                            MarketParser.getInstance().getRetCode(1028, response, new OperationCallback<DataResult>() {
                                @Override
                                public void onResult(DataResult data) {
                                    Map<String, Object> resultMap = (Map<String, Object>) data.getData();
                                    // resCode 0 only shows the server message and leaves the label
                                    // and flag as they were; any other value is treated as
                                    // removed, so the label and flag go back to the unsaved state.
                                    if ((Integer) resultMap.get("resCode") == 0) {
                                        Toast.makeText(FoodShopDetailActivity.this, resultMap.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(FoodShopDetailActivity.this, resultMap.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                        tvShop.setText("收藏店铺");
                                        isSelect = false;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                            DialogUtil.dismissProgress();
                            // A toast appears only when no network is available; other failures
                            // just dismiss the progress dialog and leave the state unchanged.
                            if (!NetWorkUtil.isNetWorkAvailable(FoodShopDetailActivity.this)) {
                                Toast.makeText(FoodShopDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, map);

                } else {
                    DialogUtil.showProgress(FoodShopDetailActivity.this);
                    Map<String, String> map = new HashMap<>();
                    map.put("code", String.valueOf(1011));
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("userId", PreferencesUtils.getString(FoodShopDetailActivity.this, Constants.USER_ID));
                        // Saving is keyed by shopId, unlike the delete branch, which needs the
                        // record id.
                        obj.put("shopId", shopId);
                        map.put("json", obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MarketClient.getInstance().getMagicProducts(new IHttpCallBack() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                            DialogUtil.dismissProgress();
                            String response = "";
                            if (statusCode == HttpStatus.SC_OK) {
                                response = new String(bytes, Charset.forName("UTF-8"));
                            } else {

                                response = "server error";
                            }
                            MarketParser.getInstance().getRetCode(1011, response, new OperationCallback<DataResult>() {
                                @Override
                                public void onResult(DataResult data) {
                                    Map<String, Object> resultMap = (Map<String, Object>) data.getData();
                                    // Any non-zero resCode counts as saved. jdugeHasShop is then
                                    // called again so the id field holds the new record's id,
                                    // which a later click on the delete branch sends.
                                    if ((Integer) resultMap.get("resCode") == 0) {
                                        Toast.makeText(FoodShopDetailActivity.this, resultMap.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(FoodShopDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                                        tvShop.setText("已收藏");
                                        isSelect = true;
                                        jdugeHasShop();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                            DialogUtil.dismissProgress();
                            if (!NetWorkUtil.isNetWorkAvailable(FoodShopDetailActivity.this)) {
                                Toast.makeText(FoodShopDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, map);
                }


            }
        });
        mRgDetail.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case checks the tab and its matching indicator in the second radio group so
                // the two groups stay in step. It then builds a new fragment of type 0 or 1 and
                // replaces fram_goods, so later searches go to the new list.
                switch (checkedId) {
                    case R.id.rbDetailall:
                        mRbDetailall.setChecked(true);
                        mRballLine.setChecked(true);
                        fragment = GoodsShopDFragment.newInstance(0, shopId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
                        break;

                    case R.id.rbevaluateIdea:
                        mRbevaluateIdea.setChecked(true);
                        mRbIDEALine.setChecked(true);
                        fragment = GoodsShopDFragment.newInstance(1, shopId);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * Record id of the saved favorite, written only by jdugeHasShop and read only by the delete
     * request.
     */
    String id;

    private void initData() {
        // All three extras are read with getStringExtra, so a missing extra arrives as null;
        // shopId is then sent as is.
        shopId = getIntent().getStringExtra("shopId");
        String shopname = getIntent().getStringExtra("shopname");
        String logo = getIntent().getStringExtra("logo");

        mTvShopName.setText(shopname);

        // The same default image covers loading, an empty URI and a failed load, and the loaded
        // logo is drawn as a circle; results are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.ic_default)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.ic_default)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(0))//显示为圆形图片
                .build();//构建完成
        ImageLoader.getInstance().displayImage(logo, mIvCommenHead, options);

        // Sets up the first tab with the same steps as the rbDetailall case, so a fragment exists
        // even if checking the button does not fire the listener.
        mRbDetailall.setChecked(true);
        mRballLine.setChecked(true);
        fragment = GoodsShopDFragment.newInstance(0, shopId);
        getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();


        // Starts from the server's view of the favorite state rather than the false default in
        // isSelect.
        jdugeHasShop();
    }

    /**
     * Asks the server whether this user has saved shopId. It sets isSelect and the label from the
     * answer and, when the shop is saved, stores the record id used for deletion.
     */
    private void jdugeHasShop() {

        Map<String, String> map = new HashMap<>();
        map.put("code", String.valueOf(1066));
        try {
            JSONObject obj = new JSONObject();
            obj.put("userId", PreferencesUtils.getString(FoodShopDetailActivity.this, Constants.USER_ID));
            obj.put("shopId", shopId);
            map.put("json", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MarketClient.getInstance().getShopHasFav(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Closes the progress dialog shown by the save branch when this runs as its
                // follow-up; on the first call from initData no dialog was opened here.
                DialogUtil.dismissProgress();
                String response = "";
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(bytes, Charset.forName("UTF-8"));
                } else {

                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1066, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult data) {
                        Map<String, Object> resultMap = (Map<String, Object>) data.getData();
                        // resCode 0 means the shop is not saved; any other value means it is, and
                        // the response then carries a data map with the record id.
                        if ((Integer) resultMap.get("resCode") == 0) {
                            isSelect = false;
                            tvShop.setText("收藏店铺");
                        } else {
                            isSelect = true;
                            tvShop.setText("已收藏");
                            // The cast expects data to be a string map; the id read from it is
                            // what the delete request sends.
                            id = ((HashMap<String, String>) resultMap.get("data")).get("id");

                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        }, map);

    }

    //FragmentPagerAdapter与FragmentStatePagerAdapter的不同之处在于当这个Fragment不显示的时候.
    // FragmentStatePagerAdapter会销毁这个Fragment,但是FragmentPagerAdapter只调用Fragment的onDestoryView()方法
    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * The two titles set both the page count (2) and the tab labels; positions 0 and 1 map to
         * fragment types 0 and 1.
         */
        private final String[] TITLES = {"全部", "零食"};


        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 1 throw ArrayIndexOutOfBoundsException, which cannot happen
            // while getCount returns the array length.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {

            // Writes the new page into the outer fragment field, so search acts on the most
            // recently created page, not necessarily the visible one. For any other position the
            // previously held fragment is returned.
            if (position == 0) {
                fragment = GoodsShopDFragment.newInstance(0, shopId);
            } else if (position == 1) {
                fragment = GoodsShopDFragment.newInstance(1, shopId);
            }

            return fragment;
        }
    }
}
