/*
 * Shows one shop's products in a pull-to-refresh grid, with a keyboard search and a button that
 * adds or removes the shop from the user's favourites. The shop id, name and logo arrive as intent
 * extras, and onCreate starts the first page load and the favourite check. Each server call builds
 * a map with a numeric "code" and a "json" string and sends it through MarketClient. The reply
 * body, or the text "server error" on a non-200 status, goes to MarketParser.getRetCode, whose
 * result map holds "resCode", "msg" and "data". The callbacks share the page counter, the product
 * list that the adapter also reads, and the favourite flag and record id.
 */
package com.zalrador.market.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.ProductInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.common.wedigets.CircleBitmapDisplayer;
import com.zalrador.market.utils.PreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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
 * 附近商家推荐界面店铺界面
 */

public class FjsjtjShopDetailActivity extends BaseActivity {
    private LinearLayout mIv_leftimg;
    private EditText mEt_content;
    private TextView mIv_rightimg;
    private RelativeLayout mRelTitle;
    private TextView mTvShopName;
    private LinearLayout mLinFavarite;
    private ImageView mIvCommenHead;
    private PullToRefreshGridView mGvGoods;
    /**
     * The same list instance is handed to GoodsAdapter, so every clear or addAll on it changes
     * what the grid shows once notifyDataSetChanged runs.
     */
    private GoodsAdapter madapter;
    private List<ProductInfo> mlist;
    private TextView tvShop;
    //分页
    private int page = 0;
    /**
     * Shop id from the "shopId" extra; it is sent with the product list, favourite check,
     * add-favourite and search requests.
     */
    private String shopid;
    private String shopName;
    private String logo;
    /**
     * True while the shop is shown as favourited. It is set by the 1066 check and changed by the
     * add and delete replies, and it picks which request a tvShop click sends.
     */
    private boolean isSelect = false;
    /**
     * Favourite record id read from the 1066 check's data map. The delete request (code 1028)
     * sends it, so it stays null until that check finds a favourite.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fjdp);
        initView();
    }

    /**
     * Binds views and reads the extras, then starts the first page load and the favourite check
     * before wiring pull-to-refresh, navigation, search and the favourite toggle.
     */
    private void initView() {
        mIv_leftimg = (LinearLayout) findViewById(R.id.iv_leftimg);
        mEt_content = (EditText) findViewById(R.id.et_content);
        mIv_rightimg = (TextView) findViewById(R.id.iv_rightimg);
        mRelTitle = (RelativeLayout) findViewById(R.id.relTitle);
        mTvShopName = (TextView) findViewById(R.id.tvShopName);
        mLinFavarite = (LinearLayout) findViewById(R.id.linFavarite);
        mIvCommenHead = (ImageView) findViewById(R.id.ivCommenHead);
        mGvGoods = (PullToRefreshGridView) findViewById(R.id.gvGoods);
        tvShop = (TextView) findViewById(R.id.tv_shop);

        // A missing extra gives null here; for the logo, the image loader then shows the ic_user
        // empty-uri image.
        shopid = getIntent().getStringExtra("shopId");
        shopName = getIntent().getStringExtra("shopname");
        logo = getIntent().getStringExtra("logo");
        mTvShopName.setText(shopName);
        // Circular display of the shop logo, with ic_user while loading, for an empty uri and on
        // failure, cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_user)
                .showImageForEmptyUri(R.mipmap.ic_user)
                .showImageOnFail(R.mipmap.ic_user)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(0))
                .build();
        ImageLoader.getInstance().displayImage(logo, mIvCommenHead, options);
        mlist = new ArrayList<>();
        madapter = new GoodsAdapter(this, mlist);
        mGvGoods.setAdapter(madapter);
        // First load: page 0, empty search and upDownFlag "0". Because the page is 0, the reply
        // replaces the list instead of appending.
        requestShopDetail(shopid, "", 0, "0");
        jdugeHasShop();
        //顶部下拉刷新，推荐商品底部刷新
        mGvGoods.setMode(PullToRefreshBase.Mode.BOTH);
        mGvGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Page is reset before the request so that the reply, which carries page 0, clears
                // the list rather than appending to it; flag "1" marks a pull-down.
                page = 0;
                requestShopDetail(shopid, "", 0, "1");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The pre-increment bumps the page field before the request. After the initial
                // page 0, the first pull-up asks for page 1. A failed or empty reply lowers it again,
                // and a pull-down or a search sets it back to 0.
                requestShopDetail(shopid, "", ++page, "2");
            }
        });

        mIv_leftimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mIv_rightimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens TabsActivity on top of this screen without finishing it.
                startActivity(new Intent(FjsjtjShopDetailActivity.this, TabsActivity.class));
            }
        });
        //搜索
        mEt_content.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//修改回车键功能
        mEt_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //调用请求，搜索从第一页开始
                    page = 0;
                    // The search fills the same product list, and the 0 becomes the request's
                    // upDownFlag "0".
                    doSearch(mEt_content.getText().toString(), 0);
                    return true;
                }
                return false;
            }
        });
        tvShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSelect picks the branch: true sends a delete of the stored favourite record
                // id, false sends an add for shopid.
                if (isSelect) {//如果删除
                    DialogUtil.showProgress(FjsjtjShopDetailActivity.this);
                    Map<String, String> map = new HashMap<>();
                    // Code 1028 with the user id from preferences and the favourite record id from
                    // the 1066 check.
                    map.put("code", String.valueOf(1028));
                    try {
                        JSONObject object = new JSONObject();
                        object.put("userId", PreferencesUtils.getString(FjsjtjShopDetailActivity.this, Constants.USER_ID));
                        object.put("id", id);
                        // If building the JSON throws, the map has no "json" entry and the request
                        // still goes out with the code alone.
                        map.put("json", object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MarketClient.getInstance().deleteSavedShop(new IHttpCallBack() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            DialogUtil.dismissProgress();
                            String response;
                            // A non-200 status becomes the literal "server error", which the
                            // parser receives in place of a body.
                            if (statusCode == HttpStatus.SC_OK) {
                                response = new String(responseBody, Charset.forName("UTF-8"));
                            } else {
                                response = "server error";
                            }

                            //解析
                            MarketParser.getInstance().getRetCode(1028, response, new OperationCallback<DataResult>() {
                                @Override
                                public void onResult(DataResult result) {
                                    Map<String, Object> response = (Map<String, Object>) result.getData();//map
                                    // Here resCode 0 takes the branch that only shows msg. A
                                    // non-zero resCode counts as done, so the button goes back to
                                    // "收藏店铺" and isSelect to false.
                                    if ((Integer) response.get("resCode") == 0){
                                        Toast.makeText(FjsjtjShopDetailActivity.this,response.get("msg").toString(),Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(FjsjtjShopDetailActivity.this,response.get("msg").toString(),Toast.LENGTH_SHORT).show();
                                        tvShop.setText("收藏店铺");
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
                            if (!NetWorkUtil.isNetWorkAvailable(FjsjtjShopDetailActivity.this)) {
                                Toast.makeText(FjsjtjShopDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, map);

                } else {//添加
                    DialogUtil.showProgress(FjsjtjShopDetailActivity.this);
                    Map<String, String> map = new HashMap<>();
                    // Code 1011 with the user id and shop id, sent through the client's
                    // getMagicProducts method.
                    map.put("code", String.valueOf(1011));
                    try {
                        JSONObject object = new JSONObject();
                        object.put("userId", PreferencesUtils.getString(FjsjtjShopDetailActivity.this, Constants.USER_ID));
                        object.put("shopId", shopid);
                        map.put("json", object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MarketClient.getInstance().getMagicProducts(new IHttpCallBack() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            DialogUtil.dismissProgress();
                            String response;
                            if (statusCode == HttpStatus.SC_OK) {
                                response = new String(responseBody, Charset.forName("UTF-8"));
                            } else {
                                response = "server error";
                            }

                            //解析
                            MarketParser.getInstance().getRetCode(1011, response, new OperationCallback<DataResult>() {
                                @Override
                                public void onResult(DataResult result) {
                                    Map<String, Object> response = (Map<String, Object>) result.getData();//map
                                    if ((Integer) response.get("resCode") == 0) {
                                        Toast.makeText(FjsjtjShopDetailActivity.this, response.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(FjsjtjShopDetailActivity.this, response.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                        isSelect = true;
                                        tvShop.setText("已收藏");
                                        // After a successful add, the favourite check runs again
                                        // so that id holds the new record id, which a later delete
                                        // needs.
                                        jdugeHasShop();
                                    }
                                }
                            });

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            DialogUtil.dismissProgress();
                            if (!NetWorkUtil.isNetWorkAvailable(FjsjtjShopDetailActivity.this)) {
                                Toast.makeText(FjsjtjShopDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, map);
                }
            }
        });
    }

    /**
     * 请求店铺具体信息
     *
     * @param shopid
     * @param search
     * @param page
     * @param updownflag
     */
    private void requestShopDetail(String shopid, String search, final int page, String updownflag) {
        // Sends code 1045 with shop id, search text, page as a string and upDownFlag ("0" first
        // load, "1" pull-down, "2" pull-up). The page parameter is final, so the reply checks the
        // page it asked for even if the page field has changed meanwhile.
        DialogUtil.showProgress(this);
        Map<String, String> map = new HashMap<>();
        map.put("code", String.valueOf(1045));
        try {
            JSONObject object = new JSONObject();
            object.put("userId", PreferencesUtils.getString(this, Constants.getUserId(this)));
            object.put("shopId", shopid);
            object.put("search", search);
            object.put("page", String.valueOf(page));
            object.put("upDownFlag", updownflag);
            map.put("json", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MarketClient.getInstance().getMagicProducts(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                // Ends the pull animation on every success before parsing, so a refresh stops
                // spinning whatever the reply holds.
                mGvGoods.onRefreshComplete();
                String response;
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }

                //解析
                MarketParser.getInstance().getRetCode(1045, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();//map
                        // A non-zero resCode is the success branch. Page 0 clears the list first,
                        // so the first load and pull-downs replace the grid, while later pages
                        // append; a grid of 20 items that gets 10 for page 1 then shows 30.
                        if ((Integer) response.get("resCode") != 0) {
                            if (page == 0) {
                                mlist.clear();
                                madapter.notifyDataSetChanged();
                            }

                            // The data map must hold a "products" list; an empty or missing list
                            // adds nothing.
                            Map<String, Object> data = (Map<String, Object>) response.get("data");
                            List<ProductInfo> productInfoList = (List<ProductInfo>) data.get("products");
                            if (productInfoList != null && productInfoList.size() > 0) {
                                mlist.addAll(productInfoList);
                                madapter.notifyDataSetChanged();
                            } else if ("2".equals(updownflag)) {
                                FjsjtjShopDetailActivity.this.page--;
                            }
                        } else if ("2".equals(updownflag)) {
                            // A pull-up whose reply has resCode 0 also gives back its page number.
                            FjsjtjShopDetailActivity.this.page--;
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mGvGoods.onRefreshComplete();
                DialogUtil.dismissProgress();
                // A failed pull-up also gives back its page number; first loads and pull-downs
                // leave the page field alone.
                if ("2".equals(updownflag)) {
                    FjsjtjShopDetailActivity.this.page--;
                }
                if (!NetWorkUtil.isNetWorkAvailable(FjsjtjShopDetailActivity.this)) {
                    Toast.makeText(FjsjtjShopDetailActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, map);
    }

    /**
     * 判断是否已经收藏
     */
    private void jdugeHasShop() {
        Map<String, String> map = new HashMap<>();
        // Code 1066 asks whether this user has favourited shopid, and its reply sets the button
        // text, isSelect and id.
        map.put("code", String.valueOf(1066));

        try {
            JSONObject object = new JSONObject();
            object.put("userId", PreferencesUtils.getString(this, Constants.USER_ID));
            object.put("shopId", shopid);
            map.put("json", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MarketClient.getInstance().getShopHasFav(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                String response;

                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1066, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();

                        // resCode 0 means not favourited. Otherwise the reply's data must be a
                        // HashMap whose "id" is a String, which is stored for the delete request.
                        if ((Integer) response.get("resCode") == 0) {
                            isSelect = false;
                            tvShop.setText("收藏店铺");
                        } else {
                            isSelect = true;
                            tvShop.setText("已收藏");
                            id = (String) ((HashMap) response.get("data")).get("id");
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        }, map);
    }

    /**
     * 搜索方法
     *
     * @param key
     */
    private void doSearch(String key, final int flag) {
        // Builds a code 1010 request with the school id stored under USER_ADDRESS_ID, the search
        // key and the shop id.
        JSONObject obj = new JSONObject();
        try {
            obj.put("schoolId", PreferencesUtils.getString(FjsjtjShopDetailActivity.this, Constants.USER_ADDRESS_ID));
            // The search sends the current page field, not flag, and flag only fills upDownFlag. A
            // keyboard search passes 0 and sets page back to 0 first, so it asks for the first
            // page and its results replace the list.
            obj.put("page", page);
            obj.put("search", key);
            obj.put("upDownFlag", String.valueOf(flag));
            obj.put("shopId", shopid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> data = new HashMap<>();
        data.put("code", String.valueOf(1010));
        data.put("json", obj.toString());
        MarketClient.getInstance().indexSearch(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;

                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("utf-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1010, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // Both "data" and "resCode" must be present; otherwise the reply is
                        // ignored and the list is left as it is.
                        if (response.get("data") != null && response.get("resCode") != null) {
                            if ((Integer) response.get("resCode") != 0) {
                                // Page 0 replaces the list. In this reply "data" is the product
                                // list itself, not a map holding "products" as in the 1045 reply.
                                if (page == 0) {
                                    mlist.clear();
                                }

                                List<ProductInfo> resultList = (List<ProductInfo>) response.get("data");
                                mlist.addAll(resultList);
                                madapter.notifyDataSetChanged();
                            }
                        }

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    // The toast shows the status code and the body's toString; the catch keeps a
                    // null body from ending the callback with an exception.
                    Toast.makeText(FjsjtjShopDetailActivity.this, "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, data);
    }

    //推荐商品适配器
    public class GoodsAdapter extends BaseAdapter {

        /**
         * Holds the activity's list by reference without copying items, so count and rows follow
         * whatever the activity has added or cleared.
         */
        private List<ProductInfo> mlist;
        private Context mContext;

        public GoodsAdapter(Context mcontext, List<ProductInfo> mlist) {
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
            // The row id is just the position; the product's own id is used only when a row is
            // clicked.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates adapter_recommend_goods and keeps its views in a ViewHolder
            // stored as the tag; recycled rows reuse that holder instead of looking the views up
            // again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_recommend_goods, null);
                holder.mIvImg = (ImageView) convertView.findViewById(R.id.ivImg);
                holder.mTvGoodsTitle = (TextView) convertView.findViewById(R.id.tvGoodsTitle);
                holder.mTvGoodContent = (TextView) convertView.findViewById(R.id.tvGoodContent);
                holder.mRating = (RatingBar) convertView.findViewById(R.id.rating);
                holder.mTvRatingTxt = (TextView) convertView.findViewById(R.id.tvRatingTxt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //加载图片 缓存处理
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default)
                    .showImageForEmptyUri(R.mipmap.ic_default)
                    .showImageOnFail(R.mipmap.ic_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(0))
                    .build();
            // Product thumbnail, with ic_default while loading, for an empty uri and on failure;
            // RoundedBitmapDisplayer with radius 0 leaves the corners square.
            ImageLoader.getInstance().displayImage(mlist.get(position).getThumbUrl(), holder.mIvImg, options);
            // grade must be a numeric string, since Float.parseFloat throws on null or on text
            // that is not a number; "4.5" sets a rating of 4.5.
            holder.mRating.setRating(Float.parseFloat(mlist.get(position).getGrade()));
            holder.mTvGoodsTitle.setText(mlist.get(position).getProductName());
            // Comment count followed by "人评论", so a count of 12 shows "12人评论".
            holder.mTvRatingTxt.setText(mlist.get(position).getCommentNum() + "人评论");
            // A new listener is set on every bind so that a recycled row opens the product at its
            // current position, passing the product id as the "goodsid" extra to
            // GoodsDetailActivity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(FjsjtjShopDetailActivity.this, GoodsDetailActivity.class);
                    intent.putExtra("goodsid",mlist.get(position).getId());
                    startActivity(intent);
                }
            });


            return convertView;
        }

        /**
         * Holds the row views found when the row was inflated, kept in the row's tag.
         */
        private class ViewHolder {
            private ImageView mIvImg;//商品图片
            private TextView mTvGoodsTitle;//商品标题
            private TextView mTvGoodContent;//商品内容
            private RatingBar mRating;//星星
            private TextView mTvRatingTxt; //评论信息
        }
    }

}
