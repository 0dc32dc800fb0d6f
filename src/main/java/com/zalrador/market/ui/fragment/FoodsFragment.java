/*
 * Lists food shops for one category type in a pull-to-refresh list, fetched page by page with
 * request code 1019 through getFoodClassShop. The first load and pull-down both ask for page 0,
 * and pull-down empties the list first. Pull-up advances the shared page counter before asking for
 * the next page. initData's callbacks append the returned ShopInfo rows, or step the counter back
 * when a load-more fails or comes back empty. No progress dialog is shown.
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
import com.zalrador.market.ui.adapter.foodsAdapter;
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

public class FoodsFragment extends Fragment {
    /**
     * Shared with the adapter; filled only by successful replies, emptied only by pull-down, and
     * each change is followed by notifyDataSetChanged.
     */
    private ArrayList<ShopInfo> mlist;
    private foodsAdapter magicAdapter;
    private PullToRefreshListView mlistview;
    /**
     * Last page requested; moved by the listeners, and rolled back by the callbacks after an
     * unproductive load-more.
     */
    int page = 0;
    private int type;


    /**
     * Storing type in the arguments Bundle lets it survive the system re-creating the fragment.
     */
    public static FoodsFragment newInstance(int type) {
        FoodsFragment foodsFragment = new FoodsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        foodsFragment.setArguments(bundle);
        return foodsFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the fragment_elec3c layout and its lvElec3c list, the same ones Elec3cFragment
        // uses.
        View rootView = inflater.inflate(R.layout.fragment_elec3c, container, false);
        mlistview = (PullToRefreshListView) rootView.findViewById(R.id.lvElec3c);
        // Works only for instances built by newInstance; without arguments, getArguments returns
        // null.
        type = getArguments().getInt("type");
        initView();
        // A new view starts again from page 0 with the new list.
        page = 0;
        initData(page, 0, "");
        return rootView;
    }

    private void initView() {

        mlist = new ArrayList<>();
        magicAdapter = new foodsAdapter(getActivity(), mlist);
        mlistview.setAdapter(magicAdapter);
        // Both gestures are enabled, and each is routed to one method of the listener below.
        mlistview.setMode(PullToRefreshBase.Mode.BOTH);
        mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            /**
             * 下拉刷新
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Empties the view at once; the page 0 reply then refills it from the start.
                mlist.clear();
                magicAdapter.notifyDataSetChanged();
                page = 0;
                initData(page, 1, "");

            }

            /**
             * 加载更多
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page advances before the request and goes back if it fails or returns no rows,
                // so a retry fetches the same page.
                page++;
                initData(page, 2, "");
            }
        });

    }

    /**
     * Sends one shop request. The page parameter hides the field, and downflage marks the caller:
     * 0 for the first load, 1 for pull-down and 2 for pull-up. search is empty in every call
     * shown.
     */
    private void initData(int page, int downflage, String search) {
        Map<String, String> map = new HashMap<>();

        // The parser below gets the same code 1019, pairing this request with how its reply is
        // read.
        map.put("code", String.valueOf(1019));
        try {
            JSONObject object = new JSONObject();
            // The JSON holds page and upDownFlag as strings and type as a number, all sent as one
            // string under "json".
            object.put("schoolId", PreferencesUtils.getString(getActivity(), Constants.USER_ADDRESS_ID));
            object.put("type", type);
            object.put("page", String.valueOf(page));
            object.put("search", search);
            object.put("upDownFlag", String.valueOf(downflage));
            map.put("json", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MarketClient.getInstance().getFoodClassShop(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Ends the refresh gesture before the reply is parsed, for any status code.
                mlistview.onRefreshComplete();
                String response;
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    // A non-200 reply still reaches the parser as this text, and the callback acts
                    // on whatever it returns.
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1019, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        // Drops the result once the fragment has no activity, since the toast and
                        // the adapter need that context.
                        if (getActivity() == null) {
                            return;
                        }
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        int retCode = (Integer) response.get("resCode");
                        // resCode 0 means no data: a toast tells the user, and a load-more gives
                        // its page back.
                        if (retCode == 0) {
                            if (downflage == 2) {
                                // The class qualifier is needed because the parameter page hides
                                // the field. A pull-up from page 1 moves the field to 2; this puts
                                // it back to 1.
                                FoodsFragment.this.page--;
                            }
                            Toast.makeText(getActivity(), "暂无数据，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else {
                            List<ShopInfo> shopInfoList = (List<ShopInfo>) response.get("data");
                            if (shopInfoList != null && shopInfoList.size() > 0) {
                                // Rows are appended, never replaced, so successive pages build up
                                // one list.
                                mlist.addAll(shopInfoList);
                                magicAdapter.notifyDataSetChanged();
                            } else if (downflage == 2) {
                                FoodsFragment.this.page--;
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Ends the refresh animation and takes back a load-more's page. No retry and no
                // user message.
                mlistview.onRefreshComplete();
                if (downflage == 2) {
                    FoodsFragment.this.page--;
                }
            }
        }, map);
    }
}
