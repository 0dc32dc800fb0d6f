/*
 * Shows the user's shipped orders awaiting receipt in a pull-to-refresh list and opens an order's
 * detail on tap. requestData posts request code 1021 with type "3", a zero-based page and a flag
 * saying why it loads, and the parsed reply replaces the list when pagecount is 0 or is appended
 * otherwise. The list reloads from page 0 on each onResume and on each "com.refresh.data.receive"
 * local broadcast. madapter, mlist and pagecount are package-visible so ReceiveResultCallback can
 * update them.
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

/**
 * 已发货
 */

public class OrderNeedReceiveFragment extends Fragment {

    private static OrderNeedReceiveFragment fragment;
    /**
     * Order-type value sent to the server for this tab; the adapter is built with the same "3".
     */
    private String type = "3";
    private PullToRefreshListView plvOrder;
    /**
     * Package-visible so ReceiveResultCallback in this package can clear and fill the list and
     * refresh the adapter.
     */
    OrderAdapter madapter;
    ArrayList<OrderInfo> mlist;
    /**
     * Zero-based page of the last load; a pull-up raises it before requesting, and a failed or
     * empty pull-up lowers it back.
     */
    int pagecount = 0;

    private LocalBroadcastManager lbm;
    private BroadcastReceiver receiver;

    public static OrderNeedReceiveFragment newInstance() {
        if (fragment == null) {
            fragment = new OrderNeedReceiveFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.
                inflate(R.layout.fragment_order, container, false);
        plvOrder =
                (PullToRefreshListView) rootview.findViewById(R.id.plvOrder);
        mlist = new ArrayList<>();
        madapter = new OrderAdapter(getActivity(), mlist, "3");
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

        // Pull-down reloads page 0 with flag "1"; pull-up asks for the next page with flag "2".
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

        lbm = LocalBroadcastManager.getInstance(getActivity());
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any sender of this action, while this view exists, makes the list reload page 0
                // with flag "0".
                if (intent.getAction().equals("com.refresh.data.receive")) {
                    pagecount = 0;
                    requestData(type, String.valueOf(pagecount), "0");
                }

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.refresh.data.receive");
        lbm.registerReceiver(receiver, filter);

        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment reloads page 0, so the reply replaces what was shown.
        pagecount = 0;
        requestData(type, String.valueOf(pagecount), "0");
    }

    /**
     * upDownFlag is "0" for a resume or broadcast load, "1" for pull-down and "2" for pull-up;
     * only "2" rolls pagecount back when the reply brings nothing or the request fails.
     */
    private void requestData(String type, String page, final String upDownFlag) {
        Map<String, String> data = new HashMap<String, String>();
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
                                Map<String, Object> response = (Map<String, Object>) dataResult.getData();
                                // The list is cleared for page 0 before resCode is checked, so a
                                // page-0 reply with resCode 0 leaves the list empty.
                                if (pagecount == 0) {
                                    mlist.clear();
                                }
                                if ((Integer) response.get("resCode") == 0) {
                                    // e.g. a pull-up moved pagecount from 3 to 4; decrementing
                                    // returns it to 3, so the next pull-up asks for page 4 again.
                                    if ("2".equals(upDownFlag)) {
                                        pagecount--;
                                    }
                                    madapter.notifyDataSetChanged();
                                } else {
                                    ArrayList<OrderInfo> needReceiveResult =
                                            ((ArrayList<OrderInfo>) response.get("data"));

                                    if (needReceiveResult != null && needReceiveResult.size() > 0) {
                                        // Orders are appended as returned; this tab sets no check
                                        // state on them.
                                        mlist.addAll(needReceiveResult);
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
                if ("2".equals(upDownFlag)) {
                    pagecount--;
                }
                DialogUtil.dismissProgress();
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
        // Undoes the registration made in onCreateView, so a re-created view does not add a second
        // receiver.
        lbm.unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next newInstance makes a new fragment rather than reusing this one.
        fragment = null;
    }
}
