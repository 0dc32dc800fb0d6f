/*
 * Shows a pull-to-refresh list of orders of type "2", loading them a page at a time with a shared
 * page counter. A resume, refreshData or a pull-down resets the counter to 0 and calls
 * requestData, while a pull-up advances it first. requestData posts a JSON body through
 * MarketClient, and its callback parses the reply with MarketParser, then clears, appends to or
 * leaves mlist before notifying the adapter. Because the counter and mlist are shared by the
 * listeners and the network callbacks, rolling the counter back makes the next pull-up ask for the
 * same page again.
 */
package com.zalrador.market.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.OrderInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.activity.OrderDetailActivity;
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

public class OrderNeedDeliverFragment extends Fragment {
    private PullToRefreshListView plvOrder;
    private ArrayList<OrderInfo> mlist;
    private OrderAdapter madapter;
    private BroadcastReceiver receiver;
    private LocalBroadcastManager lbm;
    /**
     * Order type sent with every request; the adapter is built with the same literal "2".
     */
    private String type = "2";

    public OrderNeedDeliverFragment() {
    }

    /**
     * Set by newInstance and reset to null in onDestroy.
     */
    private static OrderNeedDeliverFragment fragment;

    /**
     * Returns one shared instance until it is destroyed, so every caller gets the same fragment
     * and the same list state.
     */
    public static OrderNeedDeliverFragment newInstance() {
        if (null == fragment) {
            fragment = new OrderNeedDeliverFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_order, container, false);

        plvOrder = (PullToRefreshListView) rootview.findViewById(R.id.plvOrder);
        mlist = new ArrayList<OrderInfo>();
        // The adapter wraps mlist itself, so the callbacks change rows by editing mlist and then
        // calling notifyDataSetChanged.
        madapter = new OrderAdapter(getActivity(), mlist, "2");
        plvOrder.setAdapter(madapter);
        plvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 of the list is taken by the pull-to-refresh header, so position 1
                // maps to mlist index 0.
                startActivity(new Intent(getActivity(), OrderDetailActivity.class).putExtra("orderId", mlist.get(position - 1).getId()));
            }
        });
        // BOTH turns on pull-down and pull-up, which reach the two listener methods below.
        plvOrder.setMode(PullToRefreshBase.Mode.BOTH);
        plvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 0 with flag "1", so a reply that carries rows
                // replaces the list instead of extending it.
                pagecount = 0;
                requestData(type, String.valueOf(pagecount), "1");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is incremented before the request is sent, so pages run 1, 2, 3 and so
                // on. If the request fails or returns no rows, the counter is rolled back.
                requestData(type, String.valueOf(++pagecount), "2");
            }
        });
        return rootview;
    }

    /**
     * Page last requested; 0 marks a load that replaces the list rather than adding to it.
     */
    private int pagecount = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the first page with flag "0", so the list is refreshed when the user
        // comes back from the detail screen.
        pagecount = 0;
        requestData(type, String.valueOf(pagecount), "0");
    }

    public void refreshData() {
        pagecount = 0;
        requestData(type, String.valueOf(pagecount), "0");
    }


    /**
     * Sends one page request. The type, the page and the flag ("0" for an initial load, "1" for
     * pull-down, "2" for pull-up) go into a JSON string under the "json" key, next to the request
     * code.
     */
    private void requestData(String type, String page, final String upDownFlag) {

        Map<String, String> data = new HashMap<>();
        data.put("code", String.valueOf(1021));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", Constants.getUserId(getActivity()));
            jsonObject.put("type", type);
            jsonObject.put("page", page);
            jsonObject.put("upDownFlag", upDownFlag);
            data.put("json", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // If the JSON cannot be built, no request is sent and onRefreshComplete is not called.
            return;
        }


        MarketClient.getInstance().confirmCartOrder(new IHttpCallBack() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Stops the refresh indicator before the body is parsed, whatever the status code.
                plvOrder.onRefreshComplete();

                String response;
                // A reply other than 200 hands the parser the literal text "server error" in place
                // of a body.
                if (statusCode == HttpStatus.SC_OK)
                    response = new String(responseBody, Charset.forName("UTF-8"));
                else
                    response = "server error";

                MarketParser.getInstance().getRetCode(1021, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // A resCode of 0 is handled as no rows and leaves mlist as it is. On a
                        // pull-up the counter is rolled back, for example from 3 to 2, so the next
                        // pull-up asks for page 3 again.
                        if ((int) response.get("resCode") == 0) {
                            if ("2".equals(upDownFlag)) {
                                pagecount--;
                            }
                            madapter.notifyDataSetChanged();
                        } else {
                            // Only in this branch, where resCode is non-zero, does a first-page
                            // load empty the list before appending.
                            if (pagecount == 0) {
                                mlist.clear();
                            }
                            ArrayList<OrderInfo> data = (ArrayList<OrderInfo>) response.get("data");
                            // A null or empty data list adds nothing, and on a pull-up it also
                            // undoes the increment.
                            if (data != null && data.size() > 0) {
                                mlist.addAll(data);
                            } else if ("2".equals(upDownFlag)) {
                                pagecount--;
                            }
                            madapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // When the fragment is no longer attached to an activity, the failure is dropped
                // and the counter and the refresh indicator are left untouched.
                if (getActivity() == null) {
                    return;
                }
                plvOrder.onRefreshComplete();
                if ("2".equals(upDownFlag)) {
                    pagecount--;
                }
                DialogUtil.dismissProgress();
                // The toast appears only when no network is available; other failures end after
                // the rollback.
                if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

        }, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next newInstance makes a new fragment rather than reusing this one.
        fragment = null;
    }
}
