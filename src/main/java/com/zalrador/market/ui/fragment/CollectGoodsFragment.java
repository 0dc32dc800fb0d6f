/*
 * Shows the user's collected goods in a pull-to-refresh list, pages them in from the server with
 * request code 1025, and lets the user delete or add checked items to the cart. Pull-down reloads
 * page 0, pull-up asks for the next page, and the shared page field is stepped back when a pull-up
 * fails or brings nothing. Local broadcasts from the hosting activity switch edit mode on or off:
 * they show or hide each row's checkbox and the bottom bar. Checked rows feed deleteCollection
 * (code 1027) and addShopppingCart (code 1029), which both post through MarketClient and toast the
 * parsed result.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.GoodsCollectionBean;
import com.zalrador.market.model.ProductInfo;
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
 * @Desc 收藏商品
 */
public class CollectGoodsFragment extends Fragment {
    private PullToRefreshListView lvCollect;
    /**
     * Zero-based page last requested, shared by the refresh listeners and the request callbacks;
     * pull-down sets it to 0, pull-up raises it before sending.
     */
    private int page = 0;
    /**
     * Rows backing the list, the same list object the adapter reads; each bean pairs a ProductInfo
     * with its checkbox visibility and checked state.
     */
    private List<GoodsCollectionBean> mlist;
    private GoodsAdapter mgoodsAdapter;
    private TextView tvDelete;
    private TextView tvAddCart;
    /**
     * Comma-joined ids of checked rows, reset to empty and rebuilt on each delete or add-to-cart
     * tap.
     */
    private String checkedIds = "";
    /**
     * Bottom bar holding the delete and add-to-cart buttons; visible only while edit mode is on.
     */
    private LinearLayout linBottom;
    private LocalBroadcastManager lbm;
    private BroadcastReceiver receiver;

    /**
     * Gives the fragment an empty argument Bundle; this class reads no arguments.
     */
    public static CollectGoodsFragment newInstance() {
        CollectGoodsFragment fragment = new CollectGoodsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root view itself is returned to the framework.
        View viewroot = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_collect_goods, null);
        lvCollect = (PullToRefreshListView) viewroot.findViewById(R.id.lvCollect);
        tvDelete = (TextView) viewroot.findViewById(R.id.tvDelete);
        tvAddCart = (TextView) viewroot.findViewById(R.id.tvAddCart);
        linBottom = (LinearLayout) viewroot.findViewById(R.id.linBottom);
        // A fresh list and adapter are made each time the view is created, so rows from an earlier
        // view are not kept.
        mlist = new ArrayList<GoodsCollectionBean>();
        mgoodsAdapter = new GoodsAdapter(getActivity(), mlist);
        lvCollect.setAdapter(mgoodsAdapter);
        // The first load uses flag 0 and the current page field, which is 0 when the fragment is
        // new.
        requestGoodsCollection(page, 0);
        addLisener();
        lbm = LocalBroadcastManager.getInstance(getActivity());
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // "finish" hides every checkbox and the bottom bar, "edit" shows them; the checked
                // flags are left as they were, so a row checked before leaving edit mode is still
                // counted by the next delete or add-to-cart.
                if (intent.getAction().equals("com.collection.finish")) {
                    for (int j = 0; j < mlist.size(); j++) {
                        mlist.get(j).setIsShowCheck(false);
                    }
                    linBottom.setVisibility(View.GONE);
                } else if (intent.getAction().equals("com.collection.edit")) {
                    for (int j = 0; j < mlist.size(); j++) {
                        mlist.get(j).setIsShowCheck(true);
                    }
                    linBottom.setVisibility(View.VISIBLE);
                }
                // Runs for either action, so the rows redraw with the new checkbox visibility.
                mgoodsAdapter.notifyDataSetChanged();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.collection.finish");
        filter.addAction("com.collection.edit");
        // Registered each time the view is created and unregistered in onDestroyView.
        lbm.registerReceiver(receiver, filter);
        return viewroot;
    }

    /**
     * Wires pull-down and pull-up to requestGoodsCollection with flags 1 and 2, and the two
     * bottom-bar buttons to their requests.
     */
    private void addLisener() {
        lvCollect.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                requestGoodsCollection(page, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the response arrives, and a failed or empty reply
                // rolls it back.
                page++;
                requestGoodsCollection(page, 2);
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCollection();
            }
        });
        tvAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addShopppingCart();
            }
        });
    }

    /**
     * Sends the ids of all checked rows for removal with request code 1027; the ids come from
     * ProductInfo.getId, not getProductId as in addShopppingCart. With nothing checked the request
     * still goes out, with an empty id string.
     */
    private void deleteCollection() {
        DialogUtil.showProgress(getActivity());
        checkedIds = "";
        for (int i = 0; i < mlist.size(); i++) {
            if (mlist.get(i).isChecked()) {
                checkedIds = checkedIds + "," + mlist.get(i).getProductInfo().getId();
            }
        }
        // The loop puts a comma before each id, so checked ids 5 and 9 give ",5,9", trimmed here
        // to "5,9".
        if (checkedIds.startsWith(",")) {
            checkedIds = checkedIds.substring(1);
        }
        if (checkedIds.endsWith(",")) {
            checkedIds = checkedIds.substring(0, checkedIds.length() - 1);
        }
        // The form carries the request code and the parameters as one JSON string under "json".
        HashMap<String, String> data = new HashMap<>();
        data.put("code", String.valueOf(1027));
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", checkedIds);
            obj.put("userId", Constants.getUserId(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put("json", obj.toString());
        Log.i("--param", obj.toString());
        // Posted through MarketClient.addProductToCart; the code 1027 in the form data is what
        // sets this request apart from the add-to-cart one.
        MarketClient.getInstance().addProductToCart(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                String response;
                // Any status other than 200 hands the parser the text "server error" instead of
                // the body.
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1027, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(final DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // A resCode of 0 is taken as failure: the server's desc, or a fallback
                        // text, is toasted and the list stays as it is. Any other code counts as
                        // success.
                        if ((int) response.get("resCode") == 0) {
                            String msg = result.getDesc();
                            Toast.makeText(getActivity(), (StringUtils.isEmpty(msg)) ? "暂无数据，请稍后重试" : msg, Toast.LENGTH_SHORT).show();
                        } else {
                            String msg = result.getDesc();
                            Toast.makeText(getActivity(), (StringUtils.isEmpty(msg)) ? "删除成功" : msg, Toast.LENGTH_SHORT).show();
                            // On success the list is reloaded from page 0, and edit mode is turned
                            // off: the bottom bar is hidden and the activity's right-hand button is
                            // tapped back to "编辑", so its next tap enters edit mode again. The
                            // reload rebuilds every row unchecked.
                            page = 0;
                            requestGoodsCollection(page, 0);
                            linBottom.setVisibility(View.GONE);
                            CollectionActivity.mTxt_right_text.performClick();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // If the fragment is detached, the method returns before the progress dialog is
                // dismissed.
                if (getActivity() == null) {
                    return;
                }
                DialogUtil.dismissProgress();
                // A toast appears only when no network is found; other failures just close the
                // dialog.
                if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, data);
    }

    /**
     * Loads one page of the user's collected goods. The downflage value is sent as upDownFlag: 0
     * for the first load or a reload after delete, 1 for pull-down, and 2 for pull-up. The page
     * parameter hides the field of the same name, so the callbacks below see the page number that
     * was requested, not the field's current value; they roll the field back after a failed or
     * empty pull-up.
     */
    private void requestGoodsCollection(int page, final int downflage) {
        // Closes any progress dialog still shown; this method opens none of its own.
        DialogUtil.dismissProgress();
        Map<String, String> map = new HashMap<>();
        map.put("code", String.valueOf(1025));
        try {
            JSONObject object = new JSONObject();
            // Every value goes out as a string, including the page number and the flag.
            object.put("page", String.valueOf(page));
            // The user id is read from preferences here, while the delete and add-to-cart requests
            // take it from Constants.getUserId.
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
                // The pull indicator is stopped as soon as any reply arrives, before it is parsed.
                lvCollect.onRefreshComplete();
                String response;
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1025, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(final DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // A resCode of 0 empties the list on page 0; a later page keeps the rows
                        // shown.
                        if ((int) response.get("resCode") == 0) {
                            if (page == 0) {
                                mlist.clear();
                            } else if (downflage == 2) {
                                CollectGoodsFragment.this.page--;
                            }
                            mgoodsAdapter.notifyDataSetChanged();
                        } else {
                            // Page 0 replies replace the rows; replies for later pages append to
                            // them.
                            if (page == 0)
                                mlist.clear();
                            List<ProductInfo> productInfoList = (List<ProductInfo>) response.get("data");
                            // A null or empty data list adds no rows; the adapter is told of the
                            // change either way, so a cleared page 0 shows as empty.
                            if (productInfoList != null && productInfoList.size() > 0) {
                                for (int i = 0; i < productInfoList.size(); i++) {
                                    GoodsCollectionBean bean = new GoodsCollectionBean();
                                    // New rows start unchecked with the checkbox hidden, even when
                                    // edit mode is on, so rows loaded during edit mode show no
                                    // checkbox until the next edit broadcast.
                                    bean.setIsChecked(false);
                                    bean.setIsShowCheck(false);
                                    bean.setProductInfo(productInfoList.get(i));
                                    mlist.add(bean);
                                }
                            } else if (downflage == 2) {
                                // Pull-up brought no rows: the field goes back one, e.g. 4 to 3,
                                // so the same page is asked for next time.
                                CollectGoodsFragment.this.page--;
                            }
                            mgoodsAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // When the fragment is detached the method returns here, so the refresh is not
                // completed and the page is not rolled back.
                if (getActivity() == null) {
                    return;
                }
                lvCollect.onRefreshComplete();
                // Only pull-ups roll back, because only they advanced the field before sending;
                // pull-down and the first load already request page 0.
                if (downflage == 2) {
                    CollectGoodsFragment.this.page--;
                }
                DialogUtil.dismissProgress();
                if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, map);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the registration in onCreateView, and stops broadcasts from reaching
        // this fragment after its view is destroyed.
        lbm.unregisterReceiver(receiver);
    }

    /**
     * Draws each collected item with image, title, stock text, price and an optional checkbox; it
     * holds the fragment's own list, so edits to mlist show after notifyDataSetChanged.
     */
    public class GoodsAdapter extends BaseAdapter {
        private List<GoodsCollectionBean> mlist;
        private Context mContext;

        public GoodsAdapter(Context mcontext, List<GoodsCollectionBean> mlist) {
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
            // The position serves as the row id, so ids shift when rows are cleared or reloaded.
            return position;
        }

        /**
         * Row views looked up once, when a row is first inflated, and kept in the view's tag for
         * reuse.
         */
        private class ViewHolder {
            private TextView mTvGoodsTitle;
            private ImageView mIvImg;
            private RatingBar mRating;
            private TextView mTvRatingTxt;
            private TextView tvGoodsdesc;
            private TextView tvjg;
            private CheckBox shopCheck;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when the list has no recycled view to hand back;
            // otherwise the cached holder is reused.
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
            // A hidden checkbox keeps whatever checked state its view last had. Only the bean's
            // isChecked flag counts when the delete or add-to-cart ids are gathered. The old
            // position's listener is dropped first, so setChecked writes to no other bean.
            holder.shopCheck.setOnCheckedChangeListener(null);
            // Checked state is set only while the box is shown, so a hidden box keeps whatever
            // state its view last had.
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
            // The listener holds this call's position, so a tap writes to the bean now shown in
            // this row and then redraws the list, which rebinds every visible row.
            holder.shopCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mlist.get(position).setIsChecked(true);
                    } else {
                        mlist.get(position).setIsChecked(false);
                    }
                    notifyDataSetChanged();
                }
            });
            // Options are built on every call: the default image stands in while loading, for an
            // empty address and on failure, and images are cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default) // 设置图片在下载期间显示的图片
                    .showImageForEmptyUri(R.mipmap.ic_default)// 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.mipmap.ic_default)  // 设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .displayer(new RoundedBitmapDisplayer(0)) // 设置成圆角图片
                    .build(); // 创建配置过得DisplayImageOption对象
            ImageLoader.getInstance().displayImage(mlist.get(position).getProductInfo()
                    .getProductImg(), holder.mIvImg, options);
            // Price is shown after a fixed label and currency sign, with the value as returned by
            // getPrice.
            holder.tvjg.setText("价格:￥" + mlist.get(position).getProductInfo().getPrice());
            holder.mTvGoodsTitle.setText(mlist.get(position).getProductInfo().getProductName());
            // The description line shows the product's repertory value.
            holder.tvGoodsdesc.setText(mlist.get(position).getProductInfo().getRepertory());
            // Row taps are caught by an empty listener, so a tap on the row itself does nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }
    }

    /**
     * Sends the product ids of all checked rows with request code 1029; unlike delete, it reads
     * getProductId and leaves the list and edit mode as they are after the reply.
     */
    private void addShopppingCart() {
        DialogUtil.showProgress(getActivity());
        checkedIds = "";
        for (int i = 0; i < mlist.size(); i++) {
            if (mlist.get(i).isChecked()) {
                checkedIds = checkedIds + "," + mlist.get(i).getProductInfo().getProductId();
            }
        }
        // Only the leading comma is removed: checked product ids 12 and 30 give ",12,30", sent as
        // "12,30".
        if (checkedIds.startsWith(",")) {
            checkedIds = checkedIds.substring(1);
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("code", String.valueOf(1029));
        JSONObject obj = new JSONObject();
        try {
            obj.put("productId", checkedIds);
            obj.put("userId", Constants.getUserId(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put("json", obj.toString());
        Log.i("--param", obj.toString());
        MarketClient.getInstance().addProductToCart(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                String response;
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1029, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(final DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // As with delete, resCode 0 is treated as failure and any other code as
                        // success; both paths only toast.
                        if ((int) response.get("resCode") == 0) {
                            String msg = result.getDesc();
                            Toast.makeText(getActivity(), (StringUtils.isEmpty(msg)) ? "暂无数据，请稍后重试" : msg, Toast.LENGTH_SHORT).show();
                        } else {
                            String msg = result.getDesc();
                            Toast.makeText(getActivity(), (StringUtils.isEmpty(msg)) ? "加入购物车成功" : msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Returns before dismissing the progress dialog if the fragment has been detached.
                if (getActivity() == null) {
                    return;
                }
                DialogUtil.dismissProgress();
                // No toast appears for failures while the network is up; the dialog just closes.
                if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, data);
    }
}
