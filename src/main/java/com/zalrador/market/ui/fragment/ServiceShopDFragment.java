/*
 * Shows the products of one shop in a pull-to-refresh grid, with the shop and a type taken from
 * the fragment arguments. The first load and each pull go through requestShopDetail, which posts
 * code 1038 with a page and an upDownFlag of "0", "1" or "2". It adds the reply's products to one
 * list shared with GoodsAdapter, and a successful page 0 reply clears that list first. doSearch is
 * a separate public entry that posts code 1010 and resets paging. GoodsAdapter draws each product
 * as a cell and starts GoodsDetailActivity with its id on tap.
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

public class ServiceShopDFragment extends Fragment {
    private View rootview;
    private PullToRefreshGridView gvGoods;
    private List<ProductInfo> mlist;
    private GoodsAdapter madapter;
    /**
     * Copied from the arguments in onCreateView and kept so the pull handlers can resend the same
     * shop and type.
     */
    private int type;
    private String shopid;
    /**
     * Holds the last page asked for. The requestShopDetail parameter of the same name shadows it,
     * so its callbacks reach this field through ServiceShopDFragment.this.
     */
    private int page = 0;


    /**
     * Stores type and shopid in the argument bundle, which onCreateView reads back each time it
     * builds the view.
     */
    public static ServiceShopDFragment newInstance(int type, String shopid) {
        ServiceShopDFragment fragment = new ServiceShopDFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("shopid", shopid);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_shopdetail, container, false);
        gvGoods = (PullToRefreshGridView) rootview.findViewById(R.id.gvGoods);
        mlist = new ArrayList<>();
        madapter = new GoodsAdapter(getActivity(), mlist);
        // The adapter holds this same list, so requestShopDetail only has to change mlist and
        // notify the adapter.
        gvGoods.setAdapter(madapter);
        type = getArguments().getInt("type");
        shopid = getArguments().getString("shopid");

        // The first load asks for page 0 with flag "0". A successful reply clears the list first,
        // so the list then holds just page 0.
        requestShopDetail(type, shopid, "", 0, "0");

        gvGoods.setMode(PullToRefreshBase.Mode.BOTH);
        gvGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The field goes back to 0 at once, but the rows are replaced only when a page 0
                // reply succeeds, so the old rows stay if the request fails.
                page = 0;
                requestShopDetail(type, shopid, "", 0, "1");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pre-increment makes the first pull-up ask for page 1. A failure or an empty
                // reply undoes it, so the next pull asks for that page again.
                requestShopDetail(type, shopid, "", ++page, "2");
            }
        });
        return rootview;
    }

    /**
     * Shows the progress dialog, builds code 1038 and posts it through getMagicProducts. The
     * dialog and the pull indicator are closed in both callbacks, except when onFailure finds no
     * activity. For example, with the field at 1, a pull-up sends page 2 with "2", and an empty
     * products list brings the field back to 1.
     */
    private void requestShopDetail(int type, String shopid, String search, int page, String updownflag) {
        DialogUtil.showProgress(getActivity());
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", String.valueOf(1038));
        JSONObject object;
        try {
            object = new JSONObject();
            // The userId value is read from preferences under the key that Constants.getUserId
            // returns.
            object.put("userId", PreferencesUtils.getString(getActivity(), Constants.getUserId(getActivity())));
            object.put("type", type);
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
                gvGoods.onRefreshComplete();
                String response;
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1038, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // A nonzero resCode is treated as success. A resCode of 0 adds nothing
                        // and, on pull-up, rolls the page back.
                        if ((int) response.get("resCode") != 0) {
                            // This page is the request parameter captured by the callback, so
                            // within this method only a page 0 reply clears the rows; later pages
                            // append.
                            if (page == 0) {
                                mlist.clear();
                                madapter.notifyDataSetChanged();
                            }
                            // For code 1038 the data is a map whose "products" entry holds the
                            // list.
                            Map<String, List<ProductInfo>> hashmap = (Map<String, List<ProductInfo>>) response.get("data");
                            List<ProductInfo> productInfoList = hashmap.get("products");
                            if (productInfoList != null && productInfoList.size() > 0) {
                                mlist.addAll(productInfoList);
                                madapter.notifyDataSetChanged();
                            } else if ("2".equals(updownflag)) {
                                ServiceShopDFragment.this.page--;
                            }

                        } else if ("2".equals(updownflag)) {
                            ServiceShopDFragment.this.page--;
                        }
                    }
                });
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // With no activity it returns at once, before the indicator, the dialog and the
                // page rollback below.
                if (getActivity() == null) {
                    return;
                }
                gvGoods.onRefreshComplete();
                DialogUtil.dismissProgress();
                if ("2".equals(updownflag)) {
                    ServiceShopDFragment.this.page--;
                }
                // The toast appears only when the device reports no network; other failures end
                // silently.
                if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }

            }

        }, map);
    }

    /**
     * Inner and non-static so that its click listener can use the fragment's getActivity and
     * startActivity.
     */
    public class GoodsAdapter extends BaseAdapter {
        /**
         * The same list object as the fragment's mlist, so counts and items follow each fragment
         * update once notifyDataSetChanged runs.
         */
        private List<ProductInfo> mlist;
        private Context mContext;

        public GoodsAdapter(Context mcontext, List<ProductInfo> list) {
            mlist = list;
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
            ViewHolder holder = null;
            // Views are inflated and looked up only for a new cell. A recycled cell gets its
            // holder back from the tag, and the binding below runs on every call.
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
            // The options are rebuilt for each cell. Memory and disk caching let the loader reuse
            // an image it has already fetched, and a radius of 0 gives square corners.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(0))
                    .build();
            ImageLoader.getInstance().displayImage(mlist.get(position).getThumbUrl(), holder.mIvImg, options);
            // The grade is a string parsed to a float for the rating bar; for example, "4.5" sets
            // a rating of 4.5.
            holder.mRating.setRating(Float.parseFloat(mlist.get(position).getGrade()));
            holder.mTvGoodsTitle.setText(mlist.get(position).getProductName());
            // Shows the comment count followed by a fixed suffix; for example, 12 becomes "12人评论".
            holder.mTvRatingTxt.setText(mlist.get(position).getCommentNum() + "人评论");
            // A new listener is set on each bind, so a recycled cell opens the product it now
            // shows and passes that product's id as the "goodsid" extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("goodsid", mlist.get(position).getId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the cell's child views in the cell's tag, so findViewById runs once per inflated
         * cell.
         */
        private class ViewHolder {
            private ImageView mIvImg;
            private TextView mTvGoodsTitle;
            private TextView mTvGoodContent;
            private RatingBar mRating;
            private TextView mTvRatingTxt;
        }
    }

    /**
     * Searches with code 1010 from page 0, so its reply replaces the list. It uses the schoolId
     * rather than the userId and type, and shows no progress dialog.
     */
    public void doSearch(String key, int flag) {
        // Resetting the field first means a later pull-up asks for page 1 after a search.
        page = 0;
        JSONObject obj = new JSONObject();
        try {
            obj.put("schoolId", PreferencesUtils.getString(getActivity(), Constants.USER_ADDRESS_ID));
            obj.put("page", page);
            obj.put("search", key);
            obj.put("upDownFlag", String.valueOf(flag));
            obj.put("shopId", shopid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1010));
        data.put("json", obj.toString());
        // Neither callback touches the progress dialog or the pull indicator.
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
                        // Rows change only when data and resCode are both present and resCode is
                        // nonzero; any other reply is dropped.
                        if (response.get("data") != null && response.get("resCode") != null && (int) response.get("resCode") != 0) {
                            if (page == 0) {
                                mlist.clear();
                            }
                            // For code 1010 the data is the product list itself, not a map that
                            // holds it.
                            List<ProductInfo> resultList = (List<ProductInfo>) response.get("data");
                            mlist.addAll(resultList);
                            madapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any exception thrown while building or showing the toast, for example with a
                // null body, is caught and printed.
                try {
                    Toast.makeText(getActivity(), "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, data);
    }
}
