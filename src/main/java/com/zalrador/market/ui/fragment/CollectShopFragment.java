/*
 * Shows the user's collected shops in a pull-to-refresh list and lets them remove the rows they
 * tick. onCreateView builds the list and the adapter over one shared list of ShopsCollectionBean
 * wrappers and loads page 0. It also registers a local broadcast receiver that switches every row
 * between plain mode and edit mode with checkboxes. Pull-down reloads page 0, pull-up fetches the
 * next page, and the page field is rolled back when a next-page load fails or returns nothing. The
 * delete button joins the ids of checked rows into one request and, on success, reloads page 0.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.zalrador.market.model.ShopsCollectionBean;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.activity.CollectionActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.common.util.StringUtils;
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
 * 描述:商铺（商品）收藏
 */
public class CollectShopFragment extends Fragment {

    private PullToRefreshListView lvCollect;//商铺收藏列表
    private ShopsAdapter mshopsAdapter;
    /**
     * Backing rows for the adapter. The same list object is handed to ShopsAdapter, so every add,
     * clear or flag change made here shows in the list after notifyDataSetChanged.
     */
    private List<ShopsCollectionBean> mlist;
    private LocalBroadcastManager lbm;
    private BroadcastReceiver receiver;
    private TextView tvDelete;
    /**
     * Index of the last page requested, starting at 0. Pull-down resets it to 0 and pull-up
     * increments it before requesting; requestShopsCollection decrements it again when a next-page
     * load brings no rows.
     */
    private int page = 0;
    /**
     * Comma-separated ids of the checked rows, sent as the id field of the delete request. It is
     * rebuilt from an empty string on every deleteCollection call.
     */
    private String checkedIds = "";

    /**
     * The argument bundle is empty, and the fragment reads no arguments.
     */
    public static CollectShopFragment newInstance() {
        CollectShopFragment fragment = new CollectShopFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewroot = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_collect_shop, null);
        lvCollect = (PullToRefreshListView) viewroot.findViewById(R.id.lvCollect);
        tvDelete = (TextView) viewroot.findViewById(R.id.tvDelete);
        mlist = new ArrayList<ShopsCollectionBean>();
        mshopsAdapter = new ShopsAdapter(getActivity(), mlist);
        lvCollect.setAdapter(mshopsAdapter);
        // The initial load uses flag 0, which keeps it apart from pull-down (1) and pull-up (2).
        // The same value is sent to the server as upDownFlag.
        requestShopsCollection(page, 0);
        addLisener();
        lbm = LocalBroadcastManager.getInstance(getActivity());
        // The receiver only flips each row's isShowCheck flag and the delete button's visibility.
        // It leaves the isChecked flags as they are and redraws the adapter once at the end.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.collection.finish")) {
                        for (int j = 0; j < mlist.size(); j++) {
                            mlist.get(j).setIsShowCheck(false);
                        }
                    tvDelete.setVisibility(View.GONE);
                } else if (intent.getAction().equals("com.collection.edit")) {
                        for (int j = 0; j < mlist.size(); j++) {
                            mlist.get(j).setIsShowCheck(true);
                        }
                    tvDelete.setVisibility(View.VISIBLE);
                }

                mshopsAdapter.notifyDataSetChanged();
            }
        };
        // The receiver is registered through LocalBroadcastManager, so only in-process broadcasts
        // carrying one of these two actions reach it. The matching unregister is in onDestroyView.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.collection.finish");
        filter.addAction("com.collection.edit");
        lbm.registerReceiver(receiver, filter);
        return viewroot;
    }

    /**
     * Wires pull-to-refresh and the delete button. It needs lvCollect and tvDelete, so it must run
     * after onCreateView has found them.
     */
    private void addLisener() {
        //刷新加载
        lvCollect.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 0 with flag 1, so a successful response replaces
                // the whole list.
                page = 0;
                requestShopsCollection(page, 1);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request. If that page fails or comes back empty,
                // requestShopsCollection undoes the increment. For example, page 3 returning
                // nothing leaves page at 2, so the next pull-up asks for page 3 again.
                page++;
                requestShopsCollection(page, 2);
            }

        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消收藏选中的商铺
                deleteCollection();
            }
        });
    }

    /**
     * @description:获取勾选中的商品的ID进行删除
     */
    private void deleteCollection() {
        // The progress dialog shown here is dismissed in either callback of the delete request.
        DialogUtil.showProgress(getActivity());
        checkedIds = "";
            // Each checked id is prefixed with a comma. With rows holding ids 5 and 9 checked,
            // this gives ",5,9", and the leading-comma trim below turns that into "5,9".
            for (int j = 0; j < mlist.size(); j++) {
                if (mlist.get(j).isChecked()) {
                    checkedIds = checkedIds + "," + mlist.get(j).getShopInfo().getId();
                }
            }
        // If no row is checked, checkedIds stays empty, both trims are skipped, and the request is
        // still sent with an empty id.
        if (checkedIds.startsWith(",")) {
            checkedIds = checkedIds.substring(1);
        }
        if (checkedIds.endsWith(",")) {
            checkedIds = checkedIds.substring(0, checkedIds.length() - 1);
        }
        // The request is a form map holding a numeric code plus a json field with the JSON object
        // as a string. requestShopsCollection uses the same shape.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1028));
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", checkedIds);
            // Here the userId comes from Constants.getUserId. The list request instead reads it
            // from PreferencesUtils under Constants.USER_ID.
            obj.put("userId", Constants.getUserId(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put("json", obj.toString());
        Log.i("--param", obj.toString());
        MarketClient.getInstance().deleteSavedShop(new IHttpCallBack() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                String response;
                // Any non-200 status is replaced by the literal text "server error" and still
                // handed to the parser, so the parsed result decides what the user sees.
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1028, response, new OperationCallback<DataResult>() {

                    @Override
                    public void onResult(DataResult result) {
                        // A resCode of 0 takes the failure branch and shows the server's
                        // description, or a fallback text when that is empty. Any other value
                        // counts as success.
                        if ((int) ((Map) result.getData()).get("resCode") == 0) {
                            String msg = result.getDesc();
                            Toast.makeText(getActivity(), StringUtils.isEmpty(msg) ? "暂无数据，请稍后重试" : msg, Toast.LENGTH_SHORT).show();
                        } else {
                            String msg = result.getDesc();
                            Toast.makeText(getActivity(), StringUtils.isEmpty(msg) ? "删除成功" : msg, Toast.LENGTH_SHORT).show();
                            // After a successful delete, the list is reloaded from page 0 with
                            // flag 0, which clears mlist before adding the returned rows. Edit
                            // mode is left by hiding the delete button and firing a click on the
                            // activity's static right-hand title view.
                            page = 0;
                            requestShopsCollection(page, 0);
                            tvDelete.setVisibility(View.GONE);
                            CollectionActivity.mTxt_right_text.performClick();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // This callback can arrive after the fragment is detached. Returning when
                // getActivity() is null keeps the dialog and toast calls from running without an
                // activity.
                if (getActivity() == null) {
                    return;
                }
                DialogUtil.dismissProgress();
                // A toast appears only when no network is available; any other failure just closes
                // the dialog.
                if (!NetWorkUtil.isNetWorkAvailable(getActivity())){
                     Toast.makeText(getActivity(), "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, data);
    }

    /**
     * @description: 获取收藏的商铺列表
     */
    private void requestShopsCollection(final int page, final int downflage) {
        // The parameter page shadows the field, so the field is reached through
        // CollectShopFragment.this.page when a failed next-page load must be undone. downflage is
        // 0 for the first load, 1 for pull-down and 2 for pull-up.
        DialogUtil.dismissProgress();

        Map<String, String> map = new HashMap<String, String>();
        map.put("code", String.valueOf(1026));
        try {
            JSONObject object = new JSONObject();
            // Both page and upDownFlag are sent as strings inside the JSON.
            object.put("page", String.valueOf(page));
            object.put("userId", PreferencesUtils.getString(getActivity(), Constants.USER_ID));
            object.put("upDownFlag", String.valueOf(downflage));
            map.put("json", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MarketClient.getInstance().getGoodsInfo(new IHttpCallBack() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                // onRefreshComplete runs before parsing, so the pull header or footer closes even
                // when the reply carries no rows.
                lvCollect.onRefreshComplete();
                String response;
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }

                MarketParser.getInstance().getRetCode(1026, response,
                        new OperationCallback<DataResult>() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void onResult(DataResult result) {
                                Map<String, Object> response = (Map<String, Object>) result.getData();
                                // A resCode of 0 means no usable data. A page-0 request then
                                // empties the list, while a pull-up gives its page number back.
                                if ((int) response.get("resCode") == 0) {
                                    if (page == 0) {
                                        mlist.clear();
                                    } else if (downflage == 2) {
                                        CollectShopFragment.this.page--;
                                    }
                                    mshopsAdapter.notifyDataSetChanged();
                                } else {
                                    // Any other resCode is success: page 0 replaces the rows and
                                    // later pages append. Each ShopInfo is wrapped in a new bean
                                    // with the checkbox hidden and unchecked, so rows that load
                                    // during edit mode show no checkbox until the next edit
                                    // broadcast.
                                    if (page == 0) {
                                        mlist.clear();
                                    }
                                    List<ShopInfo> shopInfoList = (List<ShopInfo>) response.get("data");
                                    if (shopInfoList != null && shopInfoList.size() > 0) {
                                        for (int i = 0; i < shopInfoList.size(); i++) {
                                            ShopsCollectionBean scb = new ShopsCollectionBean();
                                            scb.setIsShowCheck(false);
                                            scb.setIsChecked(false);
                                            scb.setShopInfo(shopInfoList.get(i));
                                            mlist.add(scb);
                                        }
                                    } else if (downflage == 2) {
                                        CollectShopFragment.this.page--;
                                    }
                                    mshopsAdapter.notifyDataSetChanged();
                                }
                            }
                        });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() == null) {
                    return;
                }
                lvCollect.onRefreshComplete();
                // Only pull-up changed page before the request, so only flag 2 is rolled back
                // here.
                if (downflage == 2) {
                    CollectShopFragment.this.page--;
                }
                DialogUtil.dismissProgress();
                if (!NetWorkUtil.isNetWorkAvailable(getActivity()))
                    Toast.makeText(getActivity(), "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }, map);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerReceiver in onCreateView. Because a new receiver is created and
        // registered each time the view is built, this keeps one registration per view.
        lbm.unregisterReceiver(receiver);
    }

    /**
     * 描述:商品类型收藏的Adapter.
     */
    public class ShopsAdapter extends BaseAdapter {

        /**
         * This is the same list object as the fragment's mlist, not a copy. The adapter never adds
         * or removes rows; it only writes each row's isChecked flag.
         */
        private List<ShopsCollectionBean> mlist;
        private final Context mContext;


        public ShopsAdapter(Context mcontext, List<ShopsCollectionBean> mlist) {
            super();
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
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through a ViewHolder stored as the view's tag, and a new row is
            // inflated only when convertView is null.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_colection, null);
                holder.mIvImg = (ImageView) convertView.findViewById(R.id.ivImg);
                holder.mTvGoodsTitle = (TextView) convertView.findViewById(R.id.tvGoodsTitle);
                holder.tvGoodsdesc = (TextView) convertView.findViewById(R.id.tvGoodsdesc);
                holder.tvjg = (TextView) convertView.findViewById(R.id.tvjg);
                holder.shopCheck = (CheckBox) convertView.findViewById(R.id.shopCheck);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //选择的多选框的状态
            holder.shopCheck.setOnCheckedChangeListener(null);
            // The checkbox listener is removed just before this. Otherwise setChecked on a
            // recycled row would fire the previous row's listener and write its state into another
            // position.
            if (mlist.get(position).isShowCheck()) {
                holder.shopCheck.setVisibility(View.VISIBLE);
                if (mlist.get(position).isChecked()) {
                    holder.shopCheck.setChecked(true);
                } else {
                    holder.shopCheck.setChecked(false);
                }
            } else {
                holder.shopCheck.setVisibility(View.GONE);
            }

            //选择的多选框的监听器
            holder.shopCheck
                    .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        // The listener captures this call's position, so it writes the tick into
                        // the row currently bound. It is replaced on every getView call.
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isChecked) {
                                mlist.get(position).setIsChecked(true);
                            } else {
                                mlist.get(position).setIsChecked(false);
                            }
                            notifyDataSetChanged();
                        }
                    });

            // RoundedBitmapDisplayer with radius 0 draws square corners. The default image covers
            // loading, an empty URI and a failed load, and images are cached both in memory and on
            // disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default)
                    .showImageForEmptyUri(R.mipmap.ic_default)
                    .showImageOnFail(R.mipmap.ic_default).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(0)).build();
            ImageLoader
                    .getInstance()
                    .displayImage(
                            mlist.get(position).getShopInfo().getLogo(),
                            holder.mIvImg, options);
            // tvjg shows the shop's depict text and the title view shows the shop name.
            holder.tvjg.setText(mlist.get(position).getShopInfo().getDepict());
            holder.mTvGoodsTitle.setText(mlist.get(position).getShopInfo().getShopName());

            convertView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                        }

                    }
            );
            return convertView;
        }

        /**
         * Holds the row views looked up once per inflated row, so they are not searched again on
         * recycle.
         */
        private class ViewHolder {
            private ImageView mIvImg;
            private TextView mTvGoodsTitle;
            private TextView tvGoodsdesc;
            private TextView mTvRatingTxt;
            private RatingBar mRating;
            private TextView tvjg;
            private CheckBox shopCheck;
        }

    }
}
