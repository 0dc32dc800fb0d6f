/*
 * Shows the user's orders awaiting payment in a pull-to-refresh list and lets the user tick orders
 * and pay for the ticked ones together. Every load goes through requestData, which posts request
 * code 1021 with type "1", a zero-based page and a flag saying why it loads. The parsed reply
 * replaces the list when pagecount is 0 and is appended otherwise. The select-all box, and any
 * caller of the static updateTotalMoney, recount the checked orders and their total into the
 * footer. Tapping the pay bar sums the checked orders again and hands their ids and total to
 * PayActivity, and the list reloads from page 0 on each onResume and each "com.refresh.data" local
 * broadcast.
 */
package com.zalrador.market.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.zalrador.market.ui.activity.OrderDetailActivity;
import com.zalrador.market.ui.activity.PayActivity;
import com.zalrador.market.ui.adapter.OrderAdapter;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待付款
 */

public class OrderNeedPayFragment extends Fragment {

    /**
     * One shared instance is handed out by newInstance until it is destroyed, so fields such as
     * pagecount and mlist persist across uses.
     */
    private static OrderNeedPayFragment fragment;
    private LinearLayout mLinNeedPay;
    /**
     * Static so that the static updateTotalMoney can write to these views; they are only set in
     * onCreateView, so that method needs a created view before it runs.
     */
    private static CheckBox mTvCheckallshop;
    private static TextView mTvOrderCount, mTvTotalMoney;
    private TextView mTvPayNow;
    private OrderAdapter madapter;
    /**
     * Public and static, so it can be reached without a fragment reference; each onCreateView
     * replaces it with a new list, and requestData, the select-all listener, the pay click and
     * updateTotalMoney all work on this one list.
     */
    public static ArrayList<OrderInfo> mlist;
    /**
     * Order-type value sent to the server for this tab.
     */
    private String type = "1";
    /**
     * Zero-based page of the last load; pull-up raises it before requesting, and a failed or empty
     * pull-up lowers it back so the next pull-up asks for the same page again.
     */
    private int pagecount = 0;
    /**
     * Last figures written by updateTotalMoney: the summed price of checked orders and how many
     * orders are checked.
     */
    private static float totalConsume = 0.00f;
    private static int count = 0;
    private static boolean isUpdatingCheckAll = false;
    private PullToRefreshListView plvOrder;

    private static Handler handler;
    private BroadcastReceiver receiver;
    private LocalBroadcastManager lbm;

    public static OrderNeedPayFragment newInstance() {
        if (fragment == null) {
            fragment = new OrderNeedPayFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.
                inflate(R.layout.fragment_order_needpay, container, false);
        mLinNeedPay = (LinearLayout) rootview.findViewById(R.id.linNeedPay);
        mTvCheckallshop = (CheckBox) rootview.findViewById(R.id.tvCheckallshop);
        mTvOrderCount = (TextView) rootview.findViewById(R.id.tvOrderCount);
        mTvTotalMoney = (TextView) rootview.findViewById(R.id.tvTotalMoney);
        mTvPayNow = (TextView) rootview.findViewById(R.id.tvPayNow);
        plvOrder = (PullToRefreshListView) rootview.findViewById(R.id.plvOrder);
        // Each new view starts from an empty list, which the load in onResume fills.
        mlist = new ArrayList<>();
        madapter = new OrderAdapter(getActivity(), mlist, "1");
        plvOrder.setAdapter(madapter);
        plvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position includes the pull-to-refresh header row, so position - 1 is the index
                // into mlist.
                startActivity(new Intent(getActivity(), OrderDetailActivity.class)
                        .putExtra("orderId", mlist.get(position - 1).getId()));
            }
        });
        // BOTH enables pull-down, which reloads page 0 with flag "1", and pull-up, which asks for
        // the next page with flag "2".
        plvOrder.setMode(PullToRefreshBase.Mode.BOTH);
        plvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pagecount = 0;
                requestData(type, String.valueOf(pagecount), "1");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pagecount++;
                requestData(type, String.valueOf(pagecount), "2");
            }
        });

        mLinNeedPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recomputed here rather than read from the static totalConsume, with the same
                // price times quantity sum over checked orders that updateTotalMoney uses.
                float totalConsume = 0.00f;
                String orderid = "";
                for (int j = 0; j < mlist.size(); j++) {
                    if (mlist.get(j).isChecked()) {
                        // Each checked id is prefixed with a comma, e.g. ids 7 and 9 build ",7,9",
                        // which the leading trim below turns into "7,9"; with nothing checked
                        // orderid stays "" and the total 0.
                        orderid = orderid + "," + mlist.get(j).getId();
                        ArrayList<GoodsOrderInfo> goods = mlist.get(j).getInfo();
                        if (goods != null && goods.size() > 0) {
                            for (int i = 0; i < goods.size(); i++) {
                                // Quantity must be an integer string, e.g. number "2" at price
                                // "12.5" adds 25.0; a non-integer string throws
                                // NumberFormatException out of the click handler.
                                float count = Integer.parseInt(goods.get(i).getNumber());
                                totalConsume = totalConsume + (Float.parseFloat(goods.get(i).getPrice()) * count);

                            }
                        }

                    }

                }
                if (orderid.startsWith(",")) {
                    orderid = orderid.substring(1, orderid.length());
                }
                if (orderid.endsWith(",")) {
                    orderid = orderid.substring(0, orderid.length() - 1);
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), PayActivity.class);
                intent.putExtra("orderid", orderid);
                intent.putExtra("consume", totalConsume);
                // Name and description both come from the first product of the first order in the
                // list, whether or not that order is checked; empty when there is none.
                String name = mlist.isEmpty() || mlist.get(0).getInfo() == null || mlist.get(0).getInfo().isEmpty() ? "" : mlist.get(0).getInfo().get(0).getProductName();
                intent.putExtra("name", name);
                intent.putExtra("des", name);
                StringBuffer stringBuffer = new StringBuffer();
                // Joins every loaded order id by commas with none after the last, e.g. ids 7, 9, 12
                // give "7,9,12". "ids", the orders PayActivity marks paid, holds only the checked
                // orders, as "orderid" does.
                for (int i = 0; i < mlist.size(); i++) {
                    stringBuffer.append(mlist.get(i).getId());
                    if (i != mlist.size() - 1) {
                        stringBuffer.append(",");//除最后一个元素外，每个元素后面加逗号
                    }

                }
                intent.putExtra("ids", orderid);
                startActivity(intent);
            }
        });

        // Toggling select-all overwrites every order's check state, then recomputes count and
        // total. A change made by updateTotalMoney only follows the rows and touches none.
        mTvCheckallshop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isUpdatingCheckAll) {
                    return;
                }
                for (int i = 0; i < mlist.size(); i++) {
                    mlist.get(i).setIsChecked(isChecked);
                }
                madapter.notifyDataSetChanged();
                updateTotalMoney();
            }
        });

        lbm = LocalBroadcastManager.getInstance(getActivity());
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any sender of this action, while this view exists, makes the fragment reload
                // page 0 with flag "0", as onResume does.
                if (intent.getAction().equals("com.refresh.data")) {
                    pagecount = 0;
                    requestData(type, String.valueOf(pagecount), "0");
                }

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.refresh.data");
        lbm.registerReceiver(receiver, filter);

        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        pagecount = 0;
        // If the box was ticked, this change runs its listener, which unticks every loaded order
        // and zeroes the footer; a box already unticked fires nothing. The load that follows
        // starts at page 0, so its reply replaces the list.
        mTvCheckallshop.setChecked(false);
        requestData(type, String.valueOf(pagecount), "0");
    }

    /**
     * Walks mlist from scratch each call, so the figures are right whatever changed the check
     * states; it reads mlist and the static views, so it must run after onCreateView.
     */
    public static void updateTotalMoney() {

        count = 0;
        totalConsume = 0.00f;
        for (int j = 0; j < mlist.size(); j++) {
            if (mlist.get(j).isChecked()) {
                count++;
                ArrayList<GoodsOrderInfo> goods = mlist.get(j).getInfo();
                if (goods != null && goods.size() > 0) {
                    for (int i = 0; i < goods.size(); i++) {
                        // This local count is one item's quantity and shadows the static count,
                        // which keeps the number of checked orders.
                        float count = Integer.parseInt(goods.get(i).getNumber());
                        totalConsume = totalConsume + (Float.parseFloat(goods.get(i).getPrice()) * count);

                    }
                }

            }
        }
        // Keeps the select-all box in step with the rows: it is ticked only when every order is
        // checked, and an empty list counts as all checked. The listener ignores this change, so
        // unticking one order leaves the others ticked.
        isUpdatingCheckAll = true;
        if (count < mlist.size()) {
            mTvCheckallshop.setChecked(false);
        } else {
            mTvCheckallshop.setChecked(true);
        }
        isUpdatingCheckAll = false;

        mTvOrderCount.setText(String.valueOf(count));
        // The float is appended as Java prints it, e.g. 28.0f shows as "￥28.0".
        mTvTotalMoney.setText("￥" + totalConsume);
    }

    /**
     * Sends one page request: type selects the order list, page is the zero-based page, and
     * upDownFlag is "0" for a resume or broadcast load, "1" for pull-down and "2" for pull-up. The
     * reply is applied later in the callback below.
     */
    private void requestData(String type, String page, final String upDownFlag) {
        Map<String, String> data = new HashMap<String, String>();
        // The same request code 1021 is passed to MarketParser so it parses the reply as this kind
        // of result.
        data.put("code", String.valueOf(1021));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", Constants.
                    getUserId(getActivity()));
            jsonObject.put("type", type);
            jsonObject.put("page", page);
            jsonObject.put("upDownFlag", upDownFlag);
            data.put("json", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        MarketClient.getInstance().confirmCartOrder(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Ends the pull indicator before parsing, whatever the status code.
                plvOrder.onRefreshComplete();
                String response;
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    // A non-200 status hands this fixed text to the parser in place of the body.
                    response = "server error";
                }

                MarketParser.getInstance().getRetCode(1021,
                        response, new OperationCallback<DataResult>() {
                            @Override
                            public void onResult(DataResult dataResult) {
                                // pagecount is read when the reply arrives, so a reply while on
                                // page 0 clears the list before anything is added, and a later
                                // page is appended.
                                if (pagecount == 0) {
                                    mlist.clear();
                                }

                                Map<String, Object> response = (Map<String, Object>) dataResult.getData();

                                // resCode 0 is handled as a reply with no orders: nothing is
                                // added, and a pull-up gives its page number back.
                                if ((Integer) response.get("resCode") == 0) {
                                    if ("2".equals(upDownFlag)) {
                                        // e.g. a pull-up moved pagecount from 1 to 2; decrementing
                                        // returns it to 1, so the next pull-up asks for page 2
                                        // again.
                                        pagecount--;
                                    }
                                    madapter.notifyDataSetChanged();
                                } else {
                                    ArrayList<OrderInfo> neddpayResult =
                                            ((ArrayList<OrderInfo>) response.get("data"));

                                    if (neddpayResult != null && neddpayResult.size() > 0) {
                                        for (int j = 0; j < neddpayResult.size(); j++) {
                                            // New orders arrive unticked; the footer figures are
                                            // not recomputed here.
                                            neddpayResult.get(j).setIsChecked(false);
                                        }
                                        mlist.addAll(neddpayResult);
                                    } else if ("2".equals(upDownFlag)) {
                                        pagecount--;
                                    }
                                    madapter.notifyDataSetChanged();
                                }
                            }
                        });

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Once detached, getActivity is null and the callback does nothing, leaving
                // pagecount as it was.
                if (getActivity() == null) {
                    return;
                }
                plvOrder.onRefreshComplete();
                // Undoes the pull-up's increment, as for an empty page.
                if ("2".equals(upDownFlag)) {
                    pagecount--;
                }
                DialogUtil.dismissProgress();
                // The toast appears only when the device has no network; other failures end with
                // no message.
                if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力,请稍后重试",
                            Toast.LENGTH_SHORT).show();
                }

            }
        }, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each view has one receiver.
        lbm.unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next newInstance makes a new fragment rather than reusing this one.
        fragment = null;
    }
}
