/*
 * Shows a shop's goods in a pull-to-refresh grid and loads them page by page from the market
 * server. When the view is created it reads type and shop id from the arguments, starts an empty
 * list shared with the adapter, requests page 0, and sends pull-down, pull-up and the local
 * "to.magic.search" broadcast through requestShopDetail. That method posts request code 1037, and
 * its callbacks clear or extend the shared list and move the page counter. doSearch instead posts
 * code 1010 and puts a new adapter over the same list; tapping a row opens GoodsDetailActivity.
 */
package com.zalrador.market.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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
 * One grid per shop; mlist and the adapter's list are one object, so each callback changes mlist
 * and then notifies or replaces the adapter.
 */
public class MagicSJFragment extends Fragment {

    private View rootview;
    private PullToRefreshGridView gvGoods;
    private GoodsAdapter madapter;
    private List<ProductInfo> mlist;
    /**
     * Read from the arguments in onCreateView and reused by every later request, including those
     * from the refresh listener and search receiver.
     */
    private int type;
    private String shopid;
    /**
     * Page index for pull-up loading. Only pull-up advances it, by pre-increment, so the first
     * load-more asks for page 1. A failed or empty load-more steps it back; pull-down and search
     * set it back to 0.
     */
    private int page = 0;
    private LocalBroadcastManager lbm;
    private BroadcastReceiver receiver;

    /**
     * The framework rebuilds fragments with this constructor, so type and shopid come only from
     * the arguments set in newInstance.
     */
    public MagicSJFragment() {
    }

    /**
     * Stores both values in the arguments Bundle, which survives fragment recreation.
     */
    public static MagicSJFragment newInstance(int type, String shopid) {
        MagicSJFragment fragment = new MagicSJFragment();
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
        // Created fresh each time the view is made, ahead of the first request, so the reply's
        // notify reaches this adapter.
        mlist = new ArrayList<>();
        madapter = new GoodsAdapter(getActivity(), mlist);
        gvGoods.setAdapter(madapter);
        type = getArguments().getInt("type");
        shopid = getArguments().getString("shopid");
        // Initial load: page 0, flag "0"; a nonzero resCode clears the list and fills it with the
        // first products.
        requestShopDetail(type, shopid, "", 0, "0");
        gvGoods.setMode(PullToRefreshBase.Mode.BOTH);
        gvGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Resets paging and sends page 0 with flag "1", so a filled reply takes the place
                // of the whole list.
                page = 0;
                requestShopDetail(type, shopid, "", 0, "1");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // ++page runs before the call. A failed or empty reply steps the counter back, so a
                // retry asks for that page again.
                requestShopDetail(type, shopid, "", ++page, "2");
            }
        });
        lbm = LocalBroadcastManager.getInstance(getActivity());
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String search = intent.getStringExtra("search");
                // Search starts again at page 0, so the list is cleared and replaced by the matches.
                page = 0;
                requestShopDetail(type, shopid, search, page, "0");
            }
        };
        // The receiver is registered on each onCreateView and unregistered in onDestroyView.
        lbm.registerReceiver(receiver, new IntentFilter("to.magic.search"));
        return rootview;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so a recreated view leaves no earlier receiver
        // attached.
        lbm.unregisterReceiver(receiver);
    }


    /**
     * page and updownflag are final so the callbacks can use them: page picks clearing or
     * appending, and flag "2" marks a load-more whose empty or failed reply steps the page field
     * back.
     */
    private void requestShopDetail(int type, String shopid, String search, final int page, final String updownflag) {
        // Dismissed at the start of onSuccess, and in onFailure after the detach check.
        DialogUtil.showProgress(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("code", String.valueOf(1037));
        try {
            JSONObject object = new JSONObject();
            object.put("userId", PreferencesUtils.getString(getActivity(), Constants.getUserId(getActivity())));
            object.put("type", type);
            object.put("shopId", shopid);
            object.put("search", search);
            // page is sent as a string, type as an int.
            object.put("page", String.valueOf(page));
            object.put("upDownFlag", updownflag);
            // If any put throws, the json entry is skipped and the map carries only the code.
            map.put("json", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MarketClient.getInstance().getMagicProducts(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Stopped before parsing, so the spinner ends whatever the reply contains.
                DialogUtil.dismissProgress();
                gvGoods.onRefreshComplete();
                String response;
                // Any status other than 200 hands the parser "server error" in place of the body.
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1037, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        // This parsed map hides the outer response string.
                        Map<String, Object> response = (Map) result.getData();
                        if ((int) response.get("resCode") != 0) {
                            // Checks the requested page, not the field; 0 replaces the list, any
                            // other page is appended.
                            if (page == 0) {
                                mlist.clear();
                            }
                            // 1037 replies keep the products under data.products.
                            List<ProductInfo> productInfoList = (List<ProductInfo>) ((Map) response.get("data")).get("products");
                            if (productInfoList != null && productInfoList.size() > 0) {
                                mlist.addAll(productInfoList);
                                madapter.notifyDataSetChanged();
                            } else if ("2".equals(updownflag)) {
                                // Example: field at 4, pull-up requests page 5 and sets the field
                                // to 5; an empty list with flag "2" returns it to 4, so the next
                                // pull-up asks for 5 again.
                                MagicSJFragment.this.page--;
                            }
                        } else if ("2".equals(updownflag)) {
                            MagicSJFragment.this.page--;
                        }
                    }
                });
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Stops when the fragment has no activity, since the toast and network check need
                // one.
                if (getActivity() == null) {
                    return;
                }
                if ("2".equals(updownflag)) {
                    MagicSJFragment.this.page--;
                }
                gvGoods.onRefreshComplete();
                DialogUtil.dismissProgress();
                // The Chinese toast asks the user to try again later and appears only when no
                // network is reported; other failures just stop the spinner and dialog.
                if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, map);
    }

    /**
     * Search path using request code 1010. It sends schoolId and the page field, set back to 0,
     * rather than a page passed in.
     */
    public void doSearch(String key, int flag) {
        page = 0;
        JSONObject obj = new JSONObject();
        try {
            // Sends schoolId from preferences under Constants.USER_ADDRESS_ID instead of userId
            // and type; no progress dialog is shown here.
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
                        Map<String, Object> response = (Map) result.getData();
                        // Both keys are checked before the casts; missing either leaves the list
                        // as it was.
                        if (response.get("data") != null && response.get("resCode") != null) {
                            if ((int) response.get("resCode") != 0) {
                                // The field, read when the reply comes in; doSearch set it to 0,
                                // and then the list is cleared before adding.
                                if (page == 0) {
                                    mlist.clear();
                                }
                                // The 1010 reply puts the product list directly under data.
                                List<ProductInfo> resultList = (List<ProductInfo>) response.get("data");
                                mlist.addAll(resultList);
                                // A new adapter wraps the same list and is set on the grid before
                                // the notify.
                                madapter = new GoodsAdapter(getActivity(), mlist);
                                gvGoods.setAdapter(madapter);
                                madapter.notifyDataSetChanged();
                            }
                        }

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    // Wrapped in try so any exception while building the text, for example from a
                    // null body, stays in this callback.
                    Toast.makeText(getActivity(), "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, data);
    }

    /**
     * Keeps the list it is given by reference, so fragment changes appear once notified.
     */
    public class GoodsAdapter extends BaseAdapter {
        private List<ProductInfo> mlist;
        private Context mContext;

        public GoodsAdapter(Context mcontext, List<ProductInfo> mlist) {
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each new row is inflated with its views looked up once and held in a ViewHolder tag
            // that recycled rows reuse.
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
                holder = (MagicSJFragment.GoodsAdapter.ViewHolder) convertView.getTag();
            }

            // Built on every getView: placeholder on loading, empty URI and failure; memory and
            // disk caching; RoundedBitmapDisplayer with radius 0.
            DisplayImageOptions options;
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default)
                    .showImageForEmptyUri(R.mipmap.ic_default)
                    .showImageOnFail(R.mipmap.ic_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(0))
                    .build();

            ImageLoader.getInstance().displayImage(mlist.get(position).getThumbUrl(), holder.mIvImg, options);
            holder.mRating.setRating(Float.parseFloat(mlist.get(position).getGrade()));
            holder.mTvGoodsTitle.setText(mlist.get(position).getProductName());
            // Adds the Chinese suffix meaning "people commented" to the comment count.
            holder.mTvRatingTxt.setText(mlist.get(position).getCommentNum() + "人评论");
            // Rebound on every call so a reused row opens the product currently at its position.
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

        private class ViewHolder {
            private ImageView mIvImg;
            private TextView mTvGoodsTitle;
            private TextView mTvGoodContent;
            private RatingBar mRating;
            private TextView mTvRatingTxt;
        }

    }

}
