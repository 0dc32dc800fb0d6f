/*
 * Shows the user's orders in a pull-to-refresh list, loaded page by page from the market server,
 * and lets each row cancel an order, confirm receipt or open evaluation depending on its status.
 * requestData sends request code 1021 with userId, type, page and upDownFlag, and its parser
 * callback either replaces the shared mlist (page 0) or appends to it; the adapter reads that same
 * list. pagecount is state shared by the refresh listeners, onResume, the broadcast receiver and
 * the response callbacks. Adapter actions post to the server and, when they succeed, send a local
 * "com.refresh.data" broadcast that the fragment's receiver turns into a page-0 reload.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.GoodsOrderInfo;
import com.zalrador.market.model.OrderInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.activity.EvaluationActivity;
import com.zalrador.market.ui.activity.OrderDetailActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderNeedAllFragment extends Fragment {

    /**
     * Cached instance handed out by newInstance and cleared in onDestroy, so a new fragment is
     * only built after the previous one is destroyed.
     */
    private static OrderNeedAllFragment fragment;
    /**
     * Order-type filter sent with every list request; nothing in this class changes it from "0".
     */
    private String type = "0";
    private LocalBroadcastManager lbm;
    private BroadcastReceiver receiver;
    private PullToRefreshListView plvOrder;
    /**
     * The adapter holds this same list object, so the response callbacks change it in place and
     * then call notifyDataSetChanged rather than handing the adapter a new list.
     */
    private ArrayList<OrderInfo> mlist;
    private CheckAllOrderAdapter madapter;
    /**
     * Zero-based page index of the last page requested; 0 means the next successful response
     * replaces the list rather than appending to it.
     */
    private int pagecount=0;

    /**
     * Returns one shared instance until it is destroyed; later calls hand back the same fragment
     * and its state rather than a fresh one.
     */
    public static OrderNeedAllFragment newInstance() {
        if (fragment == null) {
            fragment = new OrderNeedAllFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
        }
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview=inflater.inflate(R.layout.fragment_order,container,false);
        plvOrder=(PullToRefreshListView) rootview.findViewById(R.id.plvOrder);
        mlist=new ArrayList<>();
        madapter=new CheckAllOrderAdapter(getActivity(),mlist,"0");
        plvOrder.setAdapter(madapter);

        // BOTH turns on pull-down (reload from page 0) and pull-up (fetch the next page).
        plvOrder.setMode(PullToRefreshBase.Mode.BOTH);
        plvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down goes back to page 0 and sends flag "1"; onResult clears mlist whenever
                // pagecount is 0, so the fresh page replaces the old rows.
                pagecount = 0;
                requestData(type, String.valueOf(pagecount), "1");

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request and rolled back when it fails or
                // returns no rows, so the next pull-up asks for the same page again.
                pagecount=pagecount+1;
                requestData(type, String.valueOf(pagecount), "2");

            }
        });
        lbm= LocalBroadcastManager.getInstance(getActivity());
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the refresh action matters; the adapter's cancel and confirm calls send it
                // after a successful server reply, which reloads page 0 with flag "0".
                if(intent.getAction().equals("com.refresh.data")){
                    pagecount = 0;
                    requestData(type, String.valueOf(pagecount), "0");

                }
            }
        };
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.refresh.data");
        // Registered in onCreateView and unregistered in onDestroyView, so each view has one.
        lbm.registerReceiver(receiver,filter);
        plvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is one ahead of the mlist index, so subtracting one makes a click
                // on the first data row, reported as 1, open mlist.get(0).
                startActivity(new Intent(getActivity(), OrderDetailActivity.class)
                        .putExtra("orderId",mlist.get(position-1).getId()));
            }
        });
        return rootview;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 0, so coming back from the detail or evaluation screen
        // shows current data and drops any extra pages already loaded.
        pagecount = 0;
        requestData(type, String.valueOf(pagecount), "0");
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * upDownFlag is "0" for resume and broadcast reloads, "1" for pull-down and "2" for pull-up;
     * only "2" rolls pagecount back when nothing new arrives. If the JSON cannot be built, no
     * request is sent at all.
     */
    private void requestData(String type,String page,final String upDownFlag) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1021));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",Constants.getUserId(getActivity()));
            jsonObject.put("type",type);
            jsonObject.put("page",page);
            jsonObject.put("upDownFlag",upDownFlag);
            data.put("json", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        MarketClient.getInstance().confirmCartOrder(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Ends the pull animation before parsing so the spinner stops even when the reply
                // carries no rows.
                plvOrder.onRefreshComplete();
                String response;
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    // A non-200 status still goes through the parser, with this text in place of
                    // the body.
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1021, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String,Object> response= (Map<String, Object>) result.getData();
                        // A non-zero resCode is the branch that reads rows; a resCode of 0 only
                        // undoes a pull-up's page advance.
                        if((Integer)response.get("resCode")!=0){
                            // Page 0 means a reload, so old rows are dropped before the new page
                            // is added; later pages append. Example: after pages 0 and 1 are
                            // shown, a pull-down sets pagecount to 0 and the reply replaces both
                            // pages.
                            if(pagecount==0){
                                mlist.clear();
                            }
                          ArrayList<OrderInfo>  data= (ArrayList<OrderInfo>) response.get("data");
                            // An empty or missing page on pull-up moves pagecount back, e.g. 2 to
                            // 1, so the next pull-up asks for page 2 again.
                            if(data!=null&&data.size()>0){
                                mlist.addAll(data);
                            }else if("2".equals(upDownFlag)){
                                pagecount--;
                            }
                            madapter.notifyDataSetChanged();
                        }else if("2".equals(upDownFlag)){
                            pagecount--;
                        }
                    }
                });
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A null activity means the fragment is detached, so the callback returns before
                // touching the list view or showing a toast.
                if (getActivity() == null) {
                    return;
                }
                plvOrder.onRefreshComplete();
                if("2".equals(upDownFlag)){
                    pagecount--;
                }
                DialogUtil.dismissProgress();
                // The toast appears only when the device has no network; other failures just end
                // the refresh.
                if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, data);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lbm.unregisterReceiver(receiver);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the cache makes the next newInstance build a fresh fragment instead of
        // returning this destroyed one.
        fragment = null;
    }
    /**
     * Renders each OrderInfo as a shop header, a list of goods lines, a computed total and a
     * status-specific action button, and runs the cancel and confirm requests for those buttons.
     */
    public class CheckAllOrderAdapter extends BaseAdapter {

        private Context mcontext;
        private ArrayList<OrderInfo> mlist;
        private String type;
        /**
         * Order being bound by the current getView call; it is overwritten on every call, so click
         * listeners read mlist.get(position) instead of this field.
         */
        private OrderInfo orderinfo;
        /**
         * Running total for the row being bound, reset to 0 at the start of each goods loop.
         */
        private float totalMoney;

        public CheckAllOrderAdapter(Context context, ArrayList<OrderInfo> list,String type) {
            mcontext = context;
            mlist = list;
            this.type=type;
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
            final ViewHolder holder;
            // New rows inflate the layout once and keep their child views in a ViewHolder tag;
            // recycled rows take them from the tag, so every field set below must be set again for
            // each position.
            if (convertView == null) {
                holder=new ViewHolder();
                convertView = LayoutInflater.from(mcontext).inflate(R.layout.adapter_order, null);
                holder.mShopCheck= (CheckBox) convertView.findViewById(R.id.shopCheck);
                holder.mTvShopName= (TextView) convertView.findViewById(R.id.tvShopName);
                holder.linGoods= (LinearLayout) convertView.findViewById(R.id.linGoods);
                holder.tvfinish= (TextView) convertView.findViewById(R.id.tvfinish);
                holder.mTvLeftBtn= (TextView) convertView.findViewById(R.id.tvLeftBtn);
                holder.mTvRightBtn= (TextView) convertView.findViewById(R.id.tvRightBtn);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
                convertView.setTag(holder);
            } else {
                holder=(ViewHolder)convertView.getTag();
            }
            orderinfo=mlist.get(position);
            holder.mTvShopName.setText(orderinfo.getShopName());
            holder.mShopCheck.setVisibility(View.GONE);
            // Status "0" awaits payment and offers cancel, "1" awaits shipping with no button, "2"
            // awaits receipt and offers confirm, "3" awaits evaluation and opens
            // EvaluationActivity, "4" is finished and "5" is cancelled. Any other status sets no
            // label or button.
            if(mlist.get(position).getStatus().equals("0")){
                holder.mTvRightBtn.setVisibility(View.VISIBLE);
                holder.tvfinish.setText(Constants.OrderType.needPay.getName());
                holder.mTvRightBtn.setVisibility(View.VISIBLE);
                holder.mTvRightBtn.setText("取消订单");
                holder.mShopCheck.setVisibility(View.GONE);
                // The listener captures the final position and looks the order up in mlist only
                // when clicked, so it acts on whatever order sits at that index at click time.
                holder.mTvRightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder(mlist.get(position).getId());
                    }
                });
            }else if (mlist.get(position).getStatus().equals("1")){
                holder.mTvRightBtn.setVisibility(View.GONE);
                holder.mShopCheck.setVisibility(View.GONE);
                holder.tvfinish.setText(Constants.OrderType.needDeliver.getName());
            }else if (mlist.get(position).getStatus().equals("2")){
                holder.mShopCheck.setVisibility(View.GONE);
                holder.tvfinish.setText(Constants.OrderType.needReceive.getName());
                holder.mTvRightBtn.setVisibility(View.VISIBLE);
                holder.mTvRightBtn.setText("确认收货");
                holder.mTvRightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confrimOrder(mlist.get(position).getId());
                    }
                });
            }else if (mlist.get(position).getStatus().equals("3")){
                holder.tvfinish.setText(Constants.OrderType.needEvaluation.getName());
                holder.mShopCheck.setVisibility(View.GONE);
                holder.mTvRightBtn.setVisibility(View.VISIBLE);
                holder.mTvRightBtn.setText("评价");
                holder.mTvRightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        intent.putExtra("orderId",mlist.get(position).getId());
                        intent.setClass(mcontext,EvaluationActivity.class);
                        mcontext.startActivity(intent);
                    }
                });
            }else if (mlist.get(position).getStatus().equals("4")){
                holder.tvfinish.setText(Constants.OrderType.finish.getName());
                holder.mTvRightBtn.setVisibility(View.GONE);
            }else if (mlist.get(position).getStatus().equals("5")){
                // Cancelled orders use a literal label instead of a Constants.OrderType name.
                holder.tvfinish.setText("已取消");
                holder.mTvRightBtn.setVisibility(View.GONE);
            }
            // removeAllViews is needed because a recycled row still holds the goods views of the
            // order it showed before.
            ArrayList<GoodsOrderInfo> goodsList = orderinfo.getInfo();
            holder.linGoods.removeAllViews();
            totalMoney=0;
            for ( int i=0;i<goodsList.size();i++)
            {
                View view = LayoutInflater.from(mcontext).inflate(R.layout.adapter_goodsinfo, null);
                CheckBox box= (CheckBox) view.findViewById(R.id.cbGoodsCheck);
                ImageView mIvGoodsImg= (ImageView) view.findViewById(R.id.ivGoodsImg);
                TextView mTvGoodsName= (TextView) view.findViewById(R.id.tvGoodsName);
                TextView mTvCount= (TextView) view.findViewById(R.id.tvCount);
                TextView mTvMoney = (TextView) view.findViewById(R.id.tvMoney);
                RelativeLayout layout= (RelativeLayout) view.findViewById(R.id.tvEditCount);
                // Every image state (loading, empty URI, failure) falls back to ic_default, with
                // memory and disk caching on; a corner radius of 0 keeps the images square.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.ic_default)
                        .showImageForEmptyUri(R.mipmap.ic_default)
                        .showImageOnFail(R.mipmap.ic_default)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .displayer(new RoundedBitmapDisplayer(0))
                        .build();
                ImageLoader.getInstance().displayImage(goodsList.get(i).getProductImg(),mIvGoodsImg,options);
                mTvGoodsName.setText(goodsList.get(i).getProductName());
                // The count is set as text, so getNumber's string goes into the view as-is and is
                // parsed as an int only for the total.
                mTvCount.setText(goodsList.get(i).getNumber());
                mTvMoney.setText("￥"+goodsList.get(i).getPrice()+"元");
                holder.linGoods.addView(view);
                // Adds price times quantity for each line; e.g. price "12.5" with number "2" and
                // price "3" with number "1" gives 25.0 + 3.0 = 28.0. A price or number that does
                // not parse as a number throws NumberFormatException and stops the row from
                // binding.
                totalMoney = totalMoney +Float.parseFloat(goodsList.get(i).getPrice())*Integer.parseInt(goodsList.get(i).getNumber());
            }
            // Concatenating with "" turns the float into text in Java's default form, e.g. 28.0.
            holder.tvPrice.setText(""+totalMoney);
            return convertView;
        }
        private class ViewHolder {
            private CheckBox mShopCheck;
            private TextView mTvShopName;
            private LinearLayout linGoods;
            private TextView tvfinish;
            private TextView mTvLeftBtn;
            private TextView mTvRightBtn;
            private TextView tvPrice;
        }
        /**
         * Confirms receipt of one order with request code 1024 in the same code-plus-json form as
         * the list request; no progress dialog is shown before it is sent.
         */
        private void confrimOrder(String orderId) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("code", String.valueOf(1024));
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", Constants.getUserId(mcontext));
                jsonObject.put("orderId",orderId);
                data.put("json", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // All three requests in this file go through confirmCartOrder and differ only in the
            // code and JSON they carry.
            MarketClient.getInstance().confirmCartOrder(new IHttpCallBack() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response;
                    if (statusCode == HttpStatus.SC_OK) {
                        response = new String(responseBody, Charset.forName("UTF-8"));
                    } else {
                        response = "server error";
                    }
                    MarketParser.getInstance().getRetCode(1024, response, new OperationCallback<DataResult>() {
                        @Override
                        public void onResult(DataResult result) {
                            Map<String,Object> response= (Map<String, Object>) result.getData();
                            // A successful confirmation reloads page 0 so the order shows its new
                            // status.
                            if((Integer)response.get("resCode")==0){
                                Toast.makeText(mcontext,"数据请求失败，请稍后重试",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(mcontext,"收货成功",Toast.LENGTH_SHORT).show();
                                LocalBroadcastManager.getInstance(mcontext).sendBroadcast(new Intent("com.refresh.data"));
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // dismissProgress is also called here even though this request never showed a
                    // progress dialog.
                    DialogUtil.dismissProgress();
                    if (!NetWorkUtil.isNetWorkAvailable(mcontext)) {
                        Toast.makeText(mcontext, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }, data);
        }
        /**
         * Cancels one unpaid order with request code 1022; the progress dialog shown first is
         * dismissed in both onSuccess and onFailure.
         */
        private void cancelOrder(String orderId) {
            DialogUtil.showProgress(mcontext);
            Map<String, String> data = new HashMap<String, String>();
            data.put("code", String.valueOf(1022));
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", Constants.getUserId(mcontext));
                jsonObject.put("orderId",orderId);
                data.put("json", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            MarketClient.getInstance().confirmCartOrder(new IHttpCallBack() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    DialogUtil.dismissProgress();
                    String response;
                    if (statusCode == HttpStatus.SC_OK) {
                        response = new String(responseBody, Charset.forName("UTF-8"));
                    } else {
                        response = "server error";
                    }
                    MarketParser.getInstance().getRetCode(1022, response, new OperationCallback<DataResult>() {
                        @Override
                        public void onResult(DataResult result) {
                            Map<String,Object> response= (Map<String, Object>) result.getData();
                            // As in confrimOrder, resCode 0 is reported as a failure, and any
                            // other value counts as success and broadcasts the refresh action so
                            // the list reloads page 0 with the order as cancelled.
                            if((Integer)response.get("resCode")==0){
                                Toast.makeText(mcontext,"数据请求失败，请稍后重试",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(mcontext,"取消成功",Toast.LENGTH_SHORT).show();

                                LocalBroadcastManager.getInstance(mcontext).sendBroadcast(new Intent("com.refresh.data"));
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // On failure the dialog is closed, and only a missing network connection
                    // produces a toast.
                    DialogUtil.dismissProgress();
                    if (!NetWorkUtil.isNetWorkAvailable(mcontext)) {
                        Toast.makeText(mcontext, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }, data);
        }
    }
}
