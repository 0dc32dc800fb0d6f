/*
 * Shows one shop's products in a pull-to-refresh grid, fetched page by page with request code 1040
 * using the type and shop id from the arguments. onCreateView wires the grid to an adapter over
 * one shared list and loads page 0 with flag "0". A pull-down reloads page 0 with "1", and a
 * pull-up asks for the next page with "2". A reply for page 0 replaces the list and other replies
 * append to it; the page field is stepped back when a pull-up fails or finds nothing. doSearch
 * sends a separate request, code 1010, for the same shop and puts its results into the same list.
 * Tapping a cell opens the goods detail screen for that product id.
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

/**
 * description ： 店铺商品列表 fragment
 */

public class Elec3CGoodsFragment extends Fragment {


    /**
     * Category sent with every 1040 request.
     */
    private int type;
    /**
     * Shop id used by the 1040 requests and also by doSearch.
     */
    private String shopid;
    /**
     * Index of the last page requested; a pull-up raises it and a failed or empty pull-up lowers
     * it again.
     */
    private int page=0;


    private View rootview;
    /**
     * The adapter holds this same list, so the callbacks only change it and then notify.
     */
    private List<ProductInfo> mlist;
    private PullToRefreshGridView gvGoods;
    private GoodsAdapter madapter;

    /**
     * Both values are kept in the argument bundle so they survive fragment recreation.
     */
    public static Elec3CGoodsFragment newInstance(int type,String shopid) {

        Elec3CGoodsFragment fragment = new Elec3CGoodsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("shopid",shopid);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview =  inflater.inflate(R.layout.fragment_shopdetail,container,false);

        gvGoods = (PullToRefreshGridView) rootview.findViewById(R.id.gvGoods);

        // The list and adapter exist before the first request, so its reply has a list to fill.
        mlist = new ArrayList<>();
        madapter = new GoodsAdapter(getActivity(),mlist);

        gvGoods.setAdapter(madapter);

        // The arguments must be read before the first request, which sends them.
        type = getArguments().getInt("type");
        shopid = getArguments().getString("shopid");


        // Flag "0" marks the first load; flags are strings in this fragment.
        requestShopDetail(type,shopid,"",0,"0");

        gvGoods.setMode(PullToRefreshBase.Mode.BOTH);
        gvGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // 下拉的时候page=0
                page = 0;
                // The list is not cleared here; a page 0 reply clears it in the callback, so old
                // cells stay until new data arrives, and they stay if the reply has resCode 0.
                requestShopDetail(type,shopid,"",0,"1");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Raised before the request goes out and rolled back when it fails or finds nothing.
                page += 1;
                // Example: after pages 0 and 1, page becomes 2 and flag "2" asks for the third
                // page.
                requestShopDetail(type,shopid,"",page,"2");
            }
        });

        return rootview;
    }

    /**
     * The parameters hide the fields of the same names; the callbacks see the page and updownflag
     * values of this call. Only the field is stepped back, through Elec3CGoodsFragment.this.page.
     */
    private void requestShopDetail(int type,String shopid,String search,int page,String updownflag) {
        // A progress dialog is shown for every 1040 request, and both callbacks dismiss it.
        DialogUtil.showProgress(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("code", String.valueOf(1040));

        try {
            JSONObject object = new JSONObject();
            // userId is the preference whose key is returned by Constants.getUserId for this
            // activity.
            object.put("userId", PreferencesUtils.getString(getActivity(), Constants.getUserId(getActivity())));
            object.put("type",type);
            object.put("shopId", shopid);
            object.put("search",search);
            // page is sent as a string, and type as a number.
            object.put("page", String.valueOf(page));
            object.put("upDownFlag",updownflag);
            map.put("json", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MarketClient.getInstance().getMagicProducts(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The dialog and refresh animation are ended before the reply is parsed.
                DialogUtil.dismissProgress();
                gvGoods.onRefreshComplete();
                // When the status is not 200, the parser gets this literal text instead of the
                // body.
                String response = "server error";
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                }

                MarketParser.getInstance().getRetCode(1040,response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String,Object> response = (Map<String, Object>) result.getData();
                        if ((Integer) response.get("resCode") == 0) {
                            // 暂无数据
                            if ("2".equals(updownflag)) {
                                // Nothing is added, and only a pull-up moves the page back.
                                Elec3CGoodsFragment.this.page--;
                            }
                        } else {
                            // 有数据
                            if (page == 0) {
                                mlist.clear();
                                madapter.notifyDataSetChanged();
                            }

                            // The 1040 reply nests the product list under data, then products.
                            Map<String,Object> data = (Map<String, Object>) response.get("data");
                            List<ProductInfo> productInfoList = (List<ProductInfo>) data.get("products");
                            if (null != productInfoList && productInfoList.size()>0) {
                                mlist.addAll(productInfoList);
                                madapter.notifyDataSetChanged();
                            } else if ("2".equals(updownflag)) {
                                // Example: a pull-up raised page from 1 to 2 and got an empty
                                // list, so page returns to 1 and the next pull-up asks for 2
                                // again.
                                Elec3CGoodsFragment.this.page--;
                            }


                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // When detached, this returns before the dialog is dismissed or the refresh
                // stopped.
                if (getActivity() == null) {
                    return;
                }
                gvGoods.onRefreshComplete();
                DialogUtil.dismissProgress();
                if ("2".equals(updownflag)) {
                    Elec3CGoodsFragment.this.page--;
                }
                // The toast appears only when no network is available.
                if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }

            }
        },map);
    }

    /**
     * Uses request code 1010 and sends the page field as a number, not a string. A search starts
     * again from page 0, so its reply replaces the list.
     */
    public void doSearch(String key,int flag) {
        // The field is reset, so a later pull-up continues from page 1.
        page = 0;

        JSONObject obj = new JSONObject();
        try {
            // Unlike the 1040 request, this sends schoolId instead of userId and type.
            obj.put("schoolId", PreferencesUtils.getString(getActivity(), Constants.USER_ADDRESS_ID));
            obj.put("page", page);
            obj.put("search",key);
            // The flag is sent as a string, although page above goes out as a number.
            obj.put("upDownFlag",String.valueOf(flag));
            obj.put("shopId", shopid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> data = new HashMap<>();
        data.put("code", String.valueOf(1010));
        data.put("json", obj.toString());

        // This request shows no progress dialog and does not end a refresh.
        MarketClient.getInstance().genEnerShopInfos(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,final byte[] responseBody) {

                String response = "server error";
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("utf-8"));
                }
                MarketParser.getInstance().getRetCode(1010,response, new OperationCallback<DataResult> () {
                    @Override
                    public void onResult(DataResult dataResult) {
                        Map<String,Object> response = (Map<String, Object>) dataResult.getData();
                        // The reply is used only when both data and resCode are present; otherwise
                        // nothing happens.
                        if (null != response.get("data") && null != response.get("resCode")) {
                            if ((Integer) response.get("resCode") == 0) {
                                // 暂无数据
                            } else {
                                //有数据情况下；第一页 page=0
                                if (page == 0) {
                                    mlist.clear();
                                }
                                // The 1010 reply puts the product list directly under data, unlike
                                // the 1040 reply.
                                List<ProductInfo> resultList = (List<ProductInfo>) response.get("data");
                                mlist.addAll(resultList);
                                madapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
                // Any exception raised while building or showing the toast, such as from a null
                // body or context, is caught and printed.
                try {
                    Toast.makeText(getActivity(), "statusCOde="+statusCode+",reponseBody="+responseBody.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        },data);
    }

    /**
     * Binds each product to a cell inflated from adapter_recommend_goods.
     */
    public class GoodsAdapter extends BaseAdapter {

        private Context mContext;

        /**
         * Holds the same list object as the fragment's mlist.
         */
        private List<ProductInfo> mlist;

        public GoodsAdapter(Context mcontext,List<ProductInfo> mlist) {
            this.mlist = mlist;
            this.mContext = mcontext;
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
            // The item id is simply the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A cell is inflated once and its child views are cached in the tag; recycled cells
            // reuse the holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_recommend_goods,null);
                holder.mIvImg = (ImageView) convertView.findViewById(R.id.ivImg);
                holder.mTvGoodsTitle = (TextView) convertView.findViewById(R.id.tvGoodsTitle);
                holder.mTvGoodContent = (TextView) convertView.findViewById(R.id.tvGoodContent);
                holder.mRating = (RatingBar) convertView.findViewById(R.id.rating);
                holder.mTvRatingTxt = (TextView) convertView.findViewById(R.id.tvRatingTxt);
                convertView.setTag(holder);
            } else {
                holder  = (ViewHolder) convertView.getTag();
            }

            // Unlike the shop list, no placeholder or failure image is set; a corner radius of 0
            // gives square corners.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(0))
                    .build();

            ImageLoader.getInstance().displayImage(mlist.get(position).getThumbUrl(),holder.mIvImg,options);
            // grade arrives as a string; text that is not a number throws NumberFormatException.
            holder.mRating.setRating(Float.parseFloat(mlist.get(position).getGrade()));
            holder.mTvGoodsTitle.setText(mlist.get(position).getProductName());
            holder.mTvRatingTxt.setText(mlist.get(position).getCommentNum()+"人评论");
            // The listener is bound again each time, so a recycled cell opens the product now at
            // its position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("goodsid", mlist.get(position).getId());
                    // The fragment's own startActivity is used, with the host activity as the
                    // intent's context.
                    startActivity(intent);
                }
            });
            return convertView;

        }

        /**
         * Cached child views of one cell; mTvGoodContent is looked up but not filled by getView.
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
