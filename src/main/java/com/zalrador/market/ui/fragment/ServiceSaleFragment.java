/*
 * Loads a paged list of shops for the saved school with request code 1008 and shows it in a
 * pull-to-refresh list backed by one ArrayList shared with ServiceAdapter. onCreateView builds the
 * view, wires the list and makes the first request; each pull then calls initData with a page and
 * an upDownFlag of 0 for the first load, 1 for pull-down and 2 for pull-up. Replies are appended
 * to the shared list. The page field is the one piece of state that the pull-up path moves forward
 * and the reply callbacks move back.
 */
package com.zalrador.market.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.ShopInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.adapter.ServiceAdapter;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.utils.PreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSaleFragment extends Fragment {
    private PullToRefreshListView mlistview;
    /**
     * The fragment owns this list and hands it to the adapter, so rows appear only after the list
     * changes and notifyDataSetChanged runs.
     */
    private ArrayList<ShopInfo> mlist;
    private ServiceAdapter mAdapter;
    /**
     * Holds the last page asked for. The initData parameter of the same name shadows it, so the
     * callbacks reach this field through ServiceSaleFragment.this.
     */
    int page=0;
    /**
     * Builds and returns a ServiceSaleFragment with an empty argument bundle.
     */
    public static ServiceSaleFragment newInstance(){
        ServiceSaleFragment fragment = new ServiceSaleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_elec3c, container, false);
        mlistview = (PullToRefreshListView) rootview.findViewById(R.id.lvElec3c);
        initView();
        // initView must run first, because the reply callback adds to mlist and notifies the
        // adapter that initView creates.
        initData(page, 0, "");
        return rootview;
    }
    private void initView() {
        mlist=new ArrayList<>();
        mAdapter = new ServiceAdapter(getActivity(),mlist);
        mlistview.setAdapter(mAdapter);
        mlistview.setMode(PullToRefreshBase.Mode.BOTH);
        mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The old rows are dropped before the request, so pull-down shows an empty list
                // until page 0 returns with rows.
                mlist.clear();
                mAdapter.notifyDataSetChanged();
                page = 0;
                initData(0,1,"");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page counter is raised before the request, so page 0 loads first and the
                // next pull asks for page 1. A failed or empty reply rolls the counter back.
                initData(++page,2,"");
            }
        });

    }
    /**
     * Sends code 1008 with the JSON built here as a string under "json". The page argument is only
     * sent; paging state lives in the field. A downflage of 2 is the only value that lets a failed
     * or empty reply step the field back. For example, a pull-up that asked for page 3 and got no
     * rows leaves the field at 2.
     */
    private void initData(int page, int downflage, String search) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("code", String.valueOf(1008));
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("schoolId", PreferencesUtils.getString(getActivity(), Constants.USER_ADDRESS_ID));
            object.put("type", "1");
            object.put("page", String.valueOf(page));
            object.put("search", search);
            object.put("upDownFlag", String.valueOf(downflage));
            map.put("json", object.toString());


        } catch (JSONException e) {
            // If building the JSON fails, the map goes out with only the code and no json entry.
            e.printStackTrace();
        }
        MarketClient.getInstance().getServiceProducts(new IHttpCallBack() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The spinner is stopped before parsing, so it ends whatever the reply holds.
                mlistview.onRefreshComplete();
                String response;
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    // A non-200 status hands this fixed text to the parser in place of a body.
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1008, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        // The reply can arrive after the fragment has left its activity. With no
                        // activity, the toast and list updates are skipped.
                        if (getActivity() == null) {
                            return;
                        }
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // A resCode of 0 means no data for this request: it shows a toast and, on
                        // pull-up, undoes the page step.
                        if ((int) response.get("resCode") == 0) {
                            Toast.makeText(getActivity(), "暂无数据，请稍后重试", Toast.LENGTH_SHORT).show();
                            if (downflage == 2) {
                                ServiceSaleFragment.this.page--;
                            }
                        } else {
                            List<ShopInfo> shopInfoList = (List<ShopInfo>) response.get("data");
                            if (shopInfoList != null && shopInfoList.size() > 0) {
                                mlist.addAll(shopInfoList);
                                mAdapter.notifyDataSetChanged();
                            } else if (downflage == 2) {
                                ServiceSaleFragment.this.page--;
                            }

                        }
                    }
                });
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (downflage == 2) {
                    ServiceSaleFragment.this.page--;
                }
                mlistview.onRefreshComplete();
            }

        }, map);
    }
}
