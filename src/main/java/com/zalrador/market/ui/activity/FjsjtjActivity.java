/*
 * Shows a pull-to-refresh list of nearby shops, loaded page by page from the market server with
 * request code 1044. The activity keeps one shop list that the adapter reads directly: pull-down
 * clears it and reloads page 0, and pull-up asks for the next page and appends to it. Each request
 * sends the stored lng and lnt preference values, the page number and a flag (0 for the first
 * load, 1 for pull-down, 2 for pull-up) as JSON. The parser's result code then decides whether
 * rows are appended or a toast is shown. Tapping a row opens the shop detail screen, and the
 * title's right button opens search.
 */
package com.zalrador.market.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.ShopInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.common.wedigets.PagerSlidingTabStrip;
import com.zalrador.market.ui.common.wedigets.TitleView;
import com.zalrador.market.utils.PreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 附近商家推荐
 */
public class FjsjtjActivity extends BaseActivity {
    private int type;
    private TitleView mViewTitle;
    private PullToRefreshListView mlistview;
    /**
     * The adapter holds this same list object, so changes show up once notifyDataSetChanged is
     * called.
     */
    private ArrayList<ShopInfo> mlist;
    private FjsjtjAdapter magicAdapter;
    private PagerSlidingTabStrip mTabs;
    private ViewPager mContentpager;
    /**
     * Index of the last page requested; it starts at 0, rises on pull-up and is rolled back when a
     * pull-up brings nothing.
     */
    int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_jrzl);
        initView();
        // The first load asks for page 0 with flag 0.
        initData(page, 0);
    }

    private void initView() {
        mViewTitle = (TitleView) findViewById(R.id.viewTitle);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mContentpager = (ViewPager) findViewById(R.id.contentpager);
        mViewTitle.setTitle("附近商家推荐");
        mViewTitle.setBack();
        mViewTitle.setLeftBtnImg(R.mipmap.btn_back_whrite);
        mViewTitle.setRightBtn(R.mipmap.ic_search, this);
        mlistview = (PullToRefreshListView) findViewById(R.id.lvJRZL);
        mlist = new ArrayList<ShopInfo>();
        magicAdapter = new FjsjtjAdapter(this, mlist);
        mlistview.setAdapter(magicAdapter);
        // BOTH enables the pull-down and pull-up gestures, which reach the two callbacks of the
        // listener below.
        mlistview.setMode(PullToRefreshBase.Mode.BOTH);
        mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is emptied before the request goes out, so it stays empty if the reload
                // fails; page returns to 0 so the next pull-up asks for page 1.
                mlist.clear();
                magicAdapter.notifyDataSetChanged();
                page = 0;
                initData(page, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number is raised before the request goes out, and lowered again if the
                // request fails or returns nothing.
                page++;
                initData(page, 2);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_img_right:
                // The search screen gets this screen's title under the "title" extra.
                startActivity(new Intent(this, SearchActivity.class).putExtra("title", "附近商家推荐"));
                break;
        }
    }

    /**
     *  1044 附近商家推荐
     * @param page
     */
    private void initData(int page, int downflage) {
        // Any progress dialog is dismissed before the request is built; this method shows none
        // itself.
        DialogUtil.dismissProgress();
        Map<String, String> map = new HashMap<>();
        // The request map carries the operation code and one "json" entry that holds all
        // parameters as a JSON string.
        map.put("code", String.valueOf(1044));
        try {
            JSONObject object = new JSONObject();
            // Coordinates come from preferences as strings and default to empty when none are
            // stored; page and flag are also sent as strings.
            object.put("lng", PreferencesUtils.getString(this, Constants.USER_ADDRESS_lng, ""));
            object.put("lnt", PreferencesUtils.getString(this, Constants.USER_ADDRESS_lnt, ""));
            object.put("page", String.valueOf(page));
            object.put("upDownFlag", String.valueOf(downflage));
            map.put("json", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MarketClient.getInstance().getNearByShopInfos(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                // Both callbacks end the refresh so the pull indicator stops spinning.
                mlistview.onRefreshComplete();
                String response;
                // Non-200 bodies are not decoded; the placeholder text is passed to the parser
                // instead.
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }

                // The parser yields a DataResult whose data is a map with "resCode" and, when
                // there are results, "data" as a list of ShopInfo.
                MarketParser.getInstance().getRetCode(1044, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        int code = (int) response.get("resCode");
                        // A resCode of 0 means no data: a pull-up undoes its increment so the same
                        // page is asked for next time, e.g. page goes from 1 to 2 on the pull,
                        // then back to 1.
                        if (code == 0) {
                            if (downflage == 2) {
                                FjsjtjActivity.this.page--;
                            }
                            Toast.makeText(FjsjtjActivity.this, "暂无数据，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else {
                            // This page is the method parameter captured at request time, not the
                            // field, so a page-0 response replaces the list while later pages
                            // append.
                            if (page == 0) {
                                mlist.clear();
                            }
                            List<ShopInfo> shopInfoList = (List<ShopInfo>) response.get("data");
                            // An empty or missing list on a pull-up also undoes the increment; on
                            // other flags the list is left as it is.
                            if (shopInfoList != null && shopInfoList.size() > 0) {
                                mlist.addAll(shopInfoList);
                                magicAdapter.notifyDataSetChanged();
                            } else if (downflage == 2) {
                                FjsjtjActivity.this.page--;
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgress();
                mlistview.onRefreshComplete();
                // A failed pull-up rolls the page back as well; a toast appears only when no
                // network is available, and other failures are silent.
                if (downflage == 2) {
                    FjsjtjActivity.this.page--;
                }
                if (!NetWorkUtil.isNetWorkAvailable(FjsjtjActivity.this)) {
                    Toast.makeText(FjsjtjActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, map);
    }
    /**
     * Renders rows from the list it was given, which is kept by reference and not copied, so the
     * activity must notify it after each change.
     */
    public class FjsjtjAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<ShopInfo> mlist;

        public FjsjtjAdapter(Context mcontext, ArrayList<ShopInfo> mlist) {
            this.mlist = mlist;
            mContext = mcontext;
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
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The first bind of a row inflates it and caches its child views in the tag; recycled
            // rows reuse that holder and skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_magic, null);
                holder.mIvImg = (ImageView) convertView.findViewById(R.id.ivImg);
                holder.mTvGoodsTitle = (TextView) convertView.findViewById(R.id.tvGoodsTitle);
                holder.mTvGoodContent = (TextView) convertView.findViewById(R.id.tvGoodContent);
                holder.mRating = (RatingBar) convertView.findViewById(R.id.rating);
                holder.mTvRatingTxt = (TextView) convertView.findViewById(R.id.tvRatingTxt);
                holder.itemCount = (TextView) convertView.findViewById(R.id.item_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Options are rebuilt on each bind: a default image while loading, for an empty URI
            // and on failure, memory and disk caching, and a corner radius of 0.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default)
                    .showImageForEmptyUri(R.mipmap.ic_default)
                    .showImageOnFail(R.mipmap.ic_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(0))
                    .build();
            ImageLoader.getInstance().displayImage(mlist.get(position).getLogo(), holder.mIvImg, options);
            holder.itemCount.setText("销量:" + mlist.get(position).getSales());
            // The grade arrives as text and is parsed to a float for the rating bar.
            holder.mRating.setRating(Float.parseFloat(mlist.get(position).getGrade()));
            holder.mTvGoodsTitle.setText(mlist.get(position).getShopName());
            holder.mTvGoodContent.setText(mlist.get(position).getDepict());
            holder.mTvRatingTxt.setText(mlist.get(position).getCommentNum() + "人评论");
            // A new listener is set on each bind and captures the current position, so a recycled
            // row opens the shop it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, FjsjtjShopDetailActivity.class);
                    // The detail screen gets the shop id, name and logo as extras.
                    intent.putExtra("shopId", mlist.get(position).getId());
                    intent.putExtra("shopname", mlist.get(position).getShopName());
                    intent.putExtra("logo", mlist.get(position).getLogo());
                    mContext.startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the child views of one adapter_magic row.
         */
        private class ViewHolder {
            private ImageView mIvImg;
            private TextView mTvGoodsTitle;
            private TextView mTvGoodContent;
            private RatingBar mRating;
            private TextView mTvRatingTxt;
            private TextView itemCount;
        }

    }
}
