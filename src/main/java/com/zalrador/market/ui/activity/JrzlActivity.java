/*
 * Shows a pull-to-refresh list of products that it fetches page by page from the market server
 * with request code 1046. onCreate loads page 0. A pull down clears the list and reloads page 0,
 * and a pull up asks for the next page. All three go through initData, which tags the request with
 * a flag of 0, 1 or 2 so the callbacks know which case they answer. The page field is shared
 * state: it is advanced before a load-more request and stepped back when that request yields
 * nothing, so the next pull up asks for the same page again.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.ProductInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.adapter.GoodsInfoAdapter;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.common.wedigets.PagerSlidingTabStrip;
import com.zalrador.market.ui.common.wedigets.TitleView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class JrzlActivity extends BaseActivity {
    private TitleView mViewTitle;
    private PagerSlidingTabStrip mTabs;
    private ViewPager mContentpager;
    private PullToRefreshListView mlistview;
    private ArrayList<ProductInfo> mlist;

    private GoodsInfoAdapter goodsAdapter;
    private int type;
    /**
     * Index of the last page requested; the pull-up listener raises it before sending, and the
     * callbacks lower it again when a load-more returns no rows or fails.
     */
    int page = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_jrzl);
        initView();
        // The first load uses flag 0, which no callback branch handles specially, so a failure
        // here leaves page at 0.
        initData(page, 0);
    }
    private void initView() {
        mViewTitle = (TitleView) findViewById(R.id.viewTitle);

        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mContentpager = (ViewPager) findViewById(R.id.contentpager);
        mViewTitle.setTitle("今日最6");
        mViewTitle.setBack();
        mViewTitle.setLeftBtnImg(R.mipmap.btn_back_whrite);
        mlistview= (PullToRefreshListView) findViewById(R.id.lvJRZL);
        mlist=new ArrayList<>();
        goodsAdapter=new GoodsInfoAdapter(this,mlist);
        mlistview.setAdapter(goodsAdapter);
        // BOTH enables the pull-down refresh and the pull-up load-more gestures together.
        mlistview.setMode(PullToRefreshBase.Mode.BOTH);
        mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is emptied and redrawn before the request goes out, so the old rows
                // disappear even if the reload then fails.
                mlist.clear();
                goodsAdapter.notifyDataSetChanged();
                page = 0;
                initData(page, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pre-increment means the field already holds the new page while the request is
                // running; for example, from page 3 this asks for page 4, and an empty or failed
                // reply brings the field back to 3.
                initData(++page, 2);
            }
        });
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_img_right:
                startActivity(new Intent(this,SearchActivity.class));
                break;
        }
    }
    /**
     * page is the page to fetch and downflage is 0 for the first load, 1 for a pull down and 2 for
     * a pull up; both are sent as strings in the JSON body under page and upDownFlag.
     */
    private void initData(final int page, final int downflage) {
        DialogUtil.dismissProgress();
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", String.valueOf(1046));
        try {
            JSONObject object = new JSONObject();
            object.put("page", String.valueOf(page));
            object.put("upDownFlag", String.valueOf(downflage));
            map.put("json", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MarketClient.getInstance().getGoodsInfo(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                // The pull indicator is released on every successful reply, whatever its content,
                // so the list can be pulled again.
                mlistview.onRefreshComplete();
                String response = "";
                // Only a 200 body is decoded as UTF-8; any other status hands the parser the
                // literal text server error instead.
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1046, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // A resCode of 0 is the no-data answer; the load-more increment is rolled
                        // back so that the same page is requested next time.
                        if ((Integer) response.get("resCode") == 0) {
                            if (downflage == 2) {
                                JrzlActivity.this.page--;
                            }
                            Toast.makeText(JrzlActivity.this, "暂无数据，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else {
                            // Here page is the final parameter captured from initData, not the
                            // field, so this tests the page that was requested; a reply for page 0
                            // therefore replaces the rows instead of appending to them.
                            if (page == 0) {
                                mlist.clear();
                            }
                            List<ProductInfo> productList = (List<ProductInfo>) response.get("data");
                            if (productList != null && productList.size() > 0) {
                                mlist.addAll(productList);
                                goodsAdapter.notifyDataSetChanged();
                            } else if (downflage == 2) {
                                JrzlActivity.this.page--;
                            }

                        }

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgress();
                mlistview.onRefreshComplete();
                // On a transport failure the load-more step is undone, and the toast appears only
                // when the device reports no network.
                if (downflage == 2) {
                    JrzlActivity.this.page--;
                }
                if (!NetWorkUtil.isNetWorkAvailable(JrzlActivity.this)) {
                    Toast.makeText(JrzlActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, map);
    }
}
