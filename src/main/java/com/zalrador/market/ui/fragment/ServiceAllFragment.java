/*
 * Lists service ShopInfo entries for the user's school in a pull-to-refresh list, loaded with
 * request code 1008 and type fixed to 0. onCreateView builds the adapter over one list and loads
 * page 0 with an empty search. Pull-down clears the list and reloads page 0, and pull-up asks for
 * the next page. Replies that carry rows are appended to that list, and a pull-up that fails or
 * comes back empty lowers page again. A resCode 0 reply also shows a no-data toast.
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

/**
 * 服务列表
 *
 */

public class ServiceAllFragment extends Fragment {
    private PullToRefreshListView mlistview;
    private ServiceAdapter mAdapter;
    private ArrayList<ShopInfo> mlist;
    /**
     * Last page requested; reset on pull-down and pre-incremented on pull-up, then stepped back
     * when that request fails or brings no rows.
     */
    int page = 0;

    /**
     * Sets an empty arguments bundle, and this class never reads from it.
     */
    public static ServiceAllFragment newInstance() {
        ServiceAllFragment fragment = new ServiceAllFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mroot = inflater.inflate(R.layout.fragment_elec3c, container, false);
        mlistview = (PullToRefreshListView) mroot.findViewById(R.id.lvElec3c);
        initView();
        // Flag 0 marks the first load. The search is always empty when sent from this class.
        initData(page, 0,"");
        return mroot;
    }

    private void initView() {

        mlist = new ArrayList<>();
        mAdapter = new ServiceAdapter(getActivity(), mlist);

        mlistview.setAdapter(mAdapter);
        mlistview.setMode(PullToRefreshBase.Mode.BOTH);
        mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The list is emptied and shown empty at once, so a failed reload leaves it blank.
                mlist.clear();
                mAdapter.notifyDataSetChanged();
                page = 0;
                initData(0, 1,"");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData(++page, 2,"");
            }
        });
    }

    /**
     * Builds the code 1008 request as a JSON string under the json key and sends it through
     * getServiceProducts. The page parameter shadows the field, so rollback writes
     * ServiceAllFragment.this.page.
     */
    private void initData(int page, int downflage, String search) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("code", String.valueOf(1008));
        try {
            JSONObject object = new JSONObject();
            // schoolId comes from preferences under Constants.USER_ADDRESS_ID, and type is sent as
            // the string 0.
            object.put("schoolId", PreferencesUtils.getString(getActivity(), Constants.USER_ADDRESS_ID));
            object.put("type", "0");
            object.put("page", String.valueOf(page));
            object.put("search", search);
            object.put("upDownFlag", String.valueOf(downflage));
            map.put("json", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MarketClient.getInstance().getServiceProducts(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The spinner is stopped before parsing; onFailure stops it too.
                mlistview.onRefreshComplete();
                String response;
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1008, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        // Skips the reply when the fragment is detached, because the toast below
                        // needs an activity. In that case page is not rolled back.
                        if (getActivity() == null) {
                            return;
                        }
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // Example: a pull-up from page 1 sends page 2 and gets resCode 0. The
                        // toast shows and page goes back to 1, so the next pull-up requests 2
                        // again.
                        if ((int) response.get("resCode") == 0) {
                            Toast.makeText(getActivity(), "暂无数据，请稍后重试", Toast.LENGTH_SHORT).show();
                            if (downflage == 2) {
                                ServiceAllFragment.this.page--;
                            }
                        } else {
                            List<ShopInfo> shopInfoList = (List<ShopInfo>) response.get("data");
                            // A non-zero resCode with a null or empty list adds nothing and shows
                            // no toast, and only a pull-up is rolled back.
                            if (shopInfoList != null && shopInfoList.size() > 0) {
                                mlist.addAll(shopInfoList);
                                mAdapter.notifyDataSetChanged();
                            } else if (downflage == 2) {
                                ServiceAllFragment.this.page--;
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // There is no activity check or toast here: a failed pull-up is rolled back and
                // the indicator is stopped.
                if (downflage == 2) {
                    ServiceAllFragment.this.page--;
                }
                mlistview.onRefreshComplete();
            }
        }, map);

    }


}
