/*
 * Lists one shop's products in a pull-to-refresh grid and pages through them with server request
 * code 1042. newInstance stores type and shop id in the arguments; onCreateView reads them, binds
 * an adapter over the shared mlist and asks for page 0 with flag "0". Pulling down resets the page
 * field to 0 and sends flag "1"; pulling up raises it and sends flag "2". Each reply passes
 * through MarketParser, and the products either replace mlist for page 0 or are appended, after
 * which the adapter is notified. doSearch runs a separate search with code 1010 that writes into
 * the same mlist, and tapping a product opens GoodsDetailActivity with its id.
 */
package com.zalrador.market.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.ProductInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.activity.GoodsDetailActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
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

public class GoodsShopDFragment extends Fragment {
    private android.view.View rootview;
    private PullToRefreshGridView gvGoods;
    /**
     * Shared by the adapter and both request paths; it is replaced in onCreateView, so rows loaded
     * before the view was recreated are gone.
     */
    private List<ProductInfo> mlist;
    private GoodsAdapter madapter;
    /**
     * Last page asked for by a pull-up; pull-down and doSearch reset it to 0, and a pull-up that
     * gets nothing back decrements it.
     */
    private int page = 0;
    private int type;
    private String shopid;

    /**
     * Puts type and shop id in the arguments, which the fragment keeps across recreation, and
     * onCreateView reads them back from there.
     */
    public static GoodsShopDFragment newInstance(int type, String shopId) {
        GoodsShopDFragment fragment = new GoodsShopDFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("shopid", shopId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_shopdetail, container, false);
        gvGoods = (PullToRefreshGridView) rootview.findViewById(R.id.gvGoods);
        mlist = new ArrayList<ProductInfo>();
        // The adapter holds this same list object, so adding to mlist and calling
        // notifyDataSetChanged is how the grid updates.
        madapter = new GoodsAdapter(getActivity(), mlist);
        gvGoods.setAdapter(madapter);
        type = getArguments().getInt("type");
        shopid = getArguments().getString("shopid");
        // The initial request asks for page 0 directly, without reading or changing the page
        // field.
        requestShopDetail(type, shopid, "", 0, "0");
        // BOTH enables pull-down and pull-up, which map to the two callbacks below.
        gvGoods.setMode(PullToRefreshBase.Mode.BOTH);
        gvGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Resetting the field first makes the next pull-up ask for page 1.
                page = 0;
                requestShopDetail(type, shopid, "", 0, "1");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The page is incremented before the request and rolled back when the request
                // fails or finds nothing, so the next pull asks for that page again.
                requestShopDetail(type, shopid, "", ++page, "2");
            }
        });
        return rootview;
    }

    /**
     * @param type    魔力购方式
     * @param shopid  商家ID
     * @param search  商品名称
     * @param page    当前页数
     * @param downflag 上拉下拉标识：0默认展示1下拉刷新2上拉加载更多
     */
    private void requestShopDetail(int type, String shopid, String search, int page, String downflag) {
        // The progress dialog opened here is dismissed in onSuccess and in onFailure while the
        // fragment is attached.
        DialogUtil.showProgress(getActivity());
        Map<String, String> map = new HashMap<String, String>();
        // The same code 1042 is passed to getRetCode below, so the parser handles the reply for
        // this operation.
        map.put("code", String.valueOf(1042));
        try {
            JSONObject object = new JSONObject();
            // The value Constants.getUserId returns serves as the preferences key under which the
            // user id is read.
            object.put("userId", PreferencesUtils.getString(getActivity(), Constants.getUserId(getActivity())));
            object.put("type", type);
            object.put("shopId", shopid);
            object.put("search", search);
            // The page goes out as a string, e.g. "3"; a JSONException here leaves "json" out of
            // the map and the request is still sent.
            object.put("page", String.valueOf(page));
            object.put("upDownFlag", downflag);
            map.put("json", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MarketClient.getInstance().getMagicProducts(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                // Called before parsing, so the pull indicator stops even when the reply is
                // unusable.
                gvGoods.onRefreshComplete();
                String response;
                // A non-200 status is replaced by a fixed text, which MarketParser receives in
                // place of a body.
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1042,
                        response, new OperationCallback<DataResult>() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void onResult(DataResult result) {
                                // Inside this callback page and downflag are the request's own
                                // parameters, not the field, so page == 0 tests the page this
                                // reply answers.
                                Map<String, Object> response = (Map<String, Object>) result.getData();
                                // resCode must be present, since it is unboxed; a nonzero value is
                                // the branch that reads products, while zero only rolls back a
                                // pull-up.
                                if ((Integer) response.get("resCode") != 0) {
                                    // For page 0 the old rows are cleared first, so an empty reply
                                    // to a pull-down leaves the grid empty.
                                    if (page == 0) {
                                        mlist.clear();
                                        madapter.notifyDataSetChanged();
                                    }
                                    // The products sit under data.products; the casts rely on
                                    // MarketParser having built a map holding a ProductInfo list.
                                    List<ProductInfo> productInfoList = (List<ProductInfo>) ((Map<String, Object>) response.get("data")).get("products");
                                    if (productInfoList != null && productInfoList.size() > 0) {
                                        mlist.addAll(productInfoList);
                                        madapter.notifyDataSetChanged();
                                    } else if ("2".equals(downflag)) {
                                        // Here and below this is the field: an empty pull-up reply
                                        // moves it from, say, 3 back to 2, and the next pull-up
                                        // asks for 3 again.
                                        GoodsShopDFragment.this.page--;
                                    }
                                } else if ("2".equals(downflag)) {
                                    GoodsShopDFragment.this.page--;
                                }
                            }
                        });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Once detached there is no activity for the network check and toast, so nothing
                // below runs, including the dialog dismissal and the page rollback.
                if (getActivity() == null) {
                    return;
                }
                gvGoods.onRefreshComplete();
                DialogUtil.dismissProgress();
                if ("2".equals(downflag)) {
                    GoodsShopDFragment.this.page--;
                }
                // The toast shows only when the device reports no network; other failures show
                // nothing.
                if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, map);
    }

    /**
     * 查询商家
     * **/
    @SuppressWarnings("unchecked")
    public void doSearch(String key,int flag) {
        // Search for this shop by key from page 0, so the reply replaces the list. It uses code
        // 1010 and sends the page as a number, while requestShopDetail sends it as a string.
        page = 0;
        JSONObject obj = new JSONObject();
        try {
            // Unlike requestShopDetail this sends a schoolId read from preferences under
            // Constants.USER_ADDRESS_ID, and no user id or type.
            obj.put("schoolId", PreferencesUtils.getString(
                    getActivity(), Constants.USER_ADDRESS_ID));
            obj.put("page", page);
            obj.put("search",key);
            // The flag goes out as a string, e.g. 1 becomes "1".
            obj.put("upDownFlag", String.valueOf(flag));
            obj.put("shopId",shopid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1010));
        data.put("json", obj.toString());
        // This request shows no progress dialog and does not end the grid's refresh state.
        MarketClient.getInstance().genEnerShopInfos(new IHttpCallBack() {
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
                        // Rows change only when data and resCode are present and resCode is
                        // nonzero; here data itself is the product list, not a map holding
                        // products.
                        if (response.get("data") != null && response.get("resCode") != null && (Integer) response.get("resCode") != 0) {
                            // This reads the field, so a pull-up sent before this reply arrives
                            // has raised it and the reply is appended instead of replacing the
                            // list.
                            if (page == 0) {
                                mlist.clear();
                            }
                            List<ProductInfo> resultList = (List<ProductInfo>) response.get("data");
                            mlist.addAll(resultList);
                            madapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    // Any exception while building the toast, such as a null body or no activity,
                    // is caught and printed.
                    Toast.makeText(getActivity(),
                            "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, data);
    }

    /**
     * Binds rows like the recommendation grid of the detail screen, but with no placeholder images
     * and a click that starts GoodsDetailActivity.
     */
    public class GoodsAdapter extends BaseAdapter {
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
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
            //图片显示配置
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(0))
                    .build();
            // The thumbnail is cached in memory and on disk, so scrolling back to a row reuses the
            // loaded bitmap.
            ImageLoader.getInstance().displayImage(mlist.get(position).getThumbUrl(), holder.mIvImg, options);
            // getGrade must be a numeric string; parseFloat throws on null or other text.
            holder.mRating.setRating(Float.parseFloat(mlist.get(position).getGrade()));
            holder.mTvGoodsTitle.setText(mlist.get(position).getProductName());
            holder.mTvRatingTxt.setText(mlist.get(position).getCommentNum() + "人评论");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GoodsDetailActivity.class);
                    // The product id travels under "goodsid", the same extra the hot goods list
                    // uses to start GoodsDetailActivity.
                    intent.putExtra("goodsid", mlist.get(position).getId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private ImageView mIvImg;
            private TextView mTvGoodsTitle;
            private TextView mTvGoodContent;
            private RatingBar mRating;
            private TextView mTvRatingTxt;
        }
    }
}
