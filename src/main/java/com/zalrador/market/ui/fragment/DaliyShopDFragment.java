/*
 * Shows one shop's products in a pull-to-refresh grid that accepts pulls in both directions.
 * onCreateView reads the type and shop id that newInstance placed in the arguments, then loads
 * page 0 with flag "0". A pull down reloads page 0 with flag "1", and a pull up advances the page
 * counter and sends flag "2". A reply for page 0 replaces the list, and any later page is
 * appended. doSearch sends a separate request, code 1010, for a keyword within the shop and resets
 * the counter. GoodsAdapter shares the fragment's mlist object, so adding to mlist and notifying
 * is enough to refresh the grid, and tapping a cell opens GoodsDetailActivity for that product.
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

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DaliyShopDFragment extends Fragment {
    private PullToRefreshGridView gvGoods;
    private GoodsAdapter madapter;
    private List<ProductInfo> mlist;
    private View rootview;
    private String shopid;
    /**
     * Zero-based page counter. Only a pull up raises it, and a failed or empty pull up lowers it
     * again.
     */
    private int page = 0;
    private int type;

    /**
     * The type and shop id travel in the arguments bundle instead of fields, so they are still
     * there when the system recreates the fragment.
     */
    public static DaliyShopDFragment newInstance( int type, String shopid) {
        DaliyShopDFragment fragment = new DaliyShopDFragment();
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
        // The adapter holds the same list object as mlist, so later clear and addAll calls on
        // mlist show up after notifyDataSetChanged.
        madapter = new GoodsAdapter(getActivity(), mlist);
        gvGoods.setAdapter(madapter);
        type = getArguments().getInt("type");
        shopid = getArguments().getString("shopid");
        // Initial load with flag "0". Because page is 0, the reply replaces the grid's contents.
        requestShopDetail(type, shopid, "", 0, "0");
        gvGoods.setMode(PullToRefreshBase.Mode.BOTH);
        gvGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Resetting the counter means the next pull up asks for page 1 again.
                page = 0;
                requestShopDetail(type, shopid, "", 0, "1");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The counter goes up before the request and is undone when it fails or finds
                // nothing, so the next pull up asks for that page again.
                page++;
                requestShopDetail(type, shopid, "", page, "2");
            }
        });
        return rootview;
    }

    /**
     * The final `page` parameter is the page this request asked for, and the callbacks use it to
     * choose between replacing and appending. DaliyShopDFragment.this.page is the shared counter
     * they roll back. For example, a pull up from page 2 raises the counter to 3 and requests page
     * 3; an empty reply sets it back to 2.
     */
    private void requestShopDetail(int type, String shopid, String search, final int page, String updownflag) {
        // A progress dialog is shown for each request, and both callbacks dismiss it.
        DialogUtil.showProgress(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("code", String.valueOf(1041));
        try {
            JSONObject object =new JSONObject();
            // The key used to read the user id from preferences comes from Constants.getUserId.
            object.put("userId", PreferencesUtils.getString(getActivity(),Constants.getUserId(getActivity())));
            object.put("type",type);
            object.put("shopId",shopid);
            object.put("search",search);
            object.put("page",String.valueOf(page));
            object.put("upDownFlag",updownflag);

            map.put("json", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MarketClient.getInstance().getMagicProducts(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The spinner and the pull indicator are stopped before the response goes to the
                // parser.
                DialogUtil.dismissProgress();
                gvGoods.onRefreshComplete();
                String response = null;
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1041, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // A resCode other than 0 is read as success.
                        if ((Integer) response.get("resCode") != 0) {
                            // Page 0 covers both the first load and a pull down, and in both cases
                            // the reply replaces the grid's contents.
                            if(page == 0){
                                mlist.clear();
                                madapter.notifyDataSetChanged();
                            }
                            // For code 1041 the data is a map whose "products" entry holds the
                            // product list.
                            Map<String, List<ProductInfo>> hashmap = (Map<String, List<ProductInfo>>) response.get("data");
                            List<ProductInfo> productInfoList = hashmap.get("products");
                            // An empty later page leaves the grid as it is and moves the page
                            // counter back.
                            if (productInfoList != null && productInfoList.size() > 0) {
                                mlist.addAll(productInfoList);
                                madapter.notifyDataSetChanged();
                            } else if ("2".equals(updownflag)) {
                                DaliyShopDFragment.this.page--;
                            }

                        } else if ("2".equals(updownflag)) {
                            DaliyShopDFragment.this.page--;
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // If the fragment has detached, the callback returns before touching the views or
                // the counter.
                if (getActivity() == null) {
                    return;
                }
                gvGoods.onRefreshComplete();
                DialogUtil.dismissProgress();
                if ("2".equals(updownflag)) {
                    DaliyShopDFragment.this.page--;
                }
                // A toast appears only when no network is available; other failures just restore
                // the counter and stop the indicators.
                if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, map);
    }


    /**
     * Searches within this shop using request code 1010. The flag is sent as upDownFlag, and the
     * counter starts again from page 0, so the reply replaces the list.
     */
    public void doSearch(String key, final int flag) {
        // The counter is reset, so a result read as page 0 replaces the list, and the next pull up
        // continues from page 1.
        page = 0;
        JSONObject obj = new JSONObject();
        try {
            // Unlike code 1041, this request sends a schoolId read from the stored address id and
            // sends no userId.
            obj.put("schoolId", PreferencesUtils.getString(getActivity(), Constants.USER_ADDRESS_ID));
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
        MarketClient.getInstance().genEnerShopInfos(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    response = new String(responseBody, Charset.forName("utf-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1010, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // Both data and resCode must be present; otherwise the reply changes
                        // nothing.
                        if (response.get("data") != null && response.get("resCode") != null) {
                            if ((Integer) response.get("resCode") != 0) {
                                // This reads the shared counter at the moment the reply arrives,
                                // not the value it had when the request was sent.
                                if (page == 0) {
                                    mlist.clear();
                                }
                                // For code 1010 the data is a flat product list, not the map with
                                // a "products" key that code 1041 returns.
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
                    Toast.makeText(getActivity(),
                            "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT)
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, data);
    }

    /**
     * Binds each product to a grid cell and opens its detail screen when the cell is tapped.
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
            // The image options are rebuilt on every bind. A corner radius of 0 draws square
            // thumbnails, and the default icon stands in while loading, when the URL is empty and
            // when loading fails.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default) // 设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.mipmap.ic_default) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.mipmap.ic_default) // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true) // 设置下载的图片是否缓存在磁盘中
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .displayer(new RoundedBitmapDisplayer(0)) // 圆角半径为0
                    .build();
            ImageLoader.getInstance().displayImage(mlist.get(position).getThumbUrl(), holder.mIvImg, options);
            // The grade string is parsed with Float.parseFloat, so it must hold a number such as
            // "4.5"; otherwise binding the cell throws.
            holder.mRating.setRating(Float.parseFloat(mlist.get(position).getGrade()));
            holder.mTvGoodsTitle.setText(mlist.get(position).getProductName());
            holder.mTvRatingTxt.setText(mlist.get(position).getCommentNum() + "人评论");
            // The listener is replaced on every bind and captures the current position, so a
            // recycled cell opens the product it is now showing.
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
         * Caches the cell's child views so that recycled cells skip findViewById.
         */
        private class ViewHolder {
            private ImageView mIvImg;
            private TextView mTvGoodsTitle;
            private TextView mTvGoodContent;
            private RatingBar mRating;
            private TextView mTvRatingTxt;
        }

    }
}
