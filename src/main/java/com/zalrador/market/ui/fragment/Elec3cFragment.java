/*
 * Shows a pull-to-refresh list of shop entries for one category type, fetched page by page from
 * the market server with request code 1006. onCreateView reads the type, wires the list to its
 * adapter and asks for page 0. Pulling down clears the list and reloads page 0, and pulling up
 * asks for the next page. Every request goes through initData, whose callbacks append the returned
 * ShopInfo rows to the shared list and step the page counter back when a load-more brings nothing.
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
import com.zalrador.market.ui.adapter.Elec3cAdapter;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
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

public class Elec3cFragment extends Fragment {
    /**
     * Backing list shared with the adapter; it grows only on a successful reply and is emptied
     * only by pull-down, and notifyDataSetChanged follows each change.
     */
    private ArrayList<ShopInfo> mlist;
    private Elec3cAdapter magicAdapter;
    private PullToRefreshListView mlistview;
    /**
     * Index of the last page asked for; the pull listeners move it and the request callbacks roll
     * it back.
     */
    int page = 0;
    private int type;


    /**
     * The type goes in the arguments Bundle, which Android keeps when it re-creates the fragment,
     * so onCreateView can read it back.
     */
    public static Elec3cFragment newInstance(int type) {
        Elec3cFragment elec3cFragment = new Elec3cFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        elec3cFragment.setArguments(bundle);
        return elec3cFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_elec3c, container, false);
        mlistview = (PullToRefreshListView) rootView.findViewById(R.id.lvElec3c);
        // Needs the fragment to have been made through newInstance, or getArguments returns null
        // here.
        type = getArguments().getInt("type");
        initView();
        // A new view starts again from page 0 with the new list.
        page = 0;
        initData(page, 0, "");
        return rootView;
    }

    private void initView() {

        mlist = new ArrayList<>();
        magicAdapter = new Elec3cAdapter(getActivity(), mlist);
        mlistview.setAdapter(magicAdapter);
        // BOTH turns on both gestures, which reach the two methods of the OnRefreshListener2
        // below.
        mlistview.setMode(PullToRefreshBase.Mode.BOTH);
        mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            /**
             * 下拉刷新
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The old rows vanish at once, and the reply to the page 0 request refills the
                // list.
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
                // page is bumped before the request and rolled back on failure or an empty result,
                // so the next pull asks for the same page again.
                page++;
                initData(page, 2, "");
            }
        });


    }

    /**
     * Builds the form map for one request and sends it. The page parameter hides the field of the
     * same name. downflag tells the callbacks what started the call: 0 is the first load, 1 is
     * pull-down and 2 is pull-up. Every call shown passes an empty search.
     */
    private void initData(int page, int downflag, String search) {
        //进度条显示
        DialogUtil.showProgress(getActivity());
        Map<String, String> map = new HashMap<>();
        // The same code 1006 is handed to the parser below, so the reply is read against the
        // request that produced it.
        map.put("code", String.valueOf(1006));
        try {
            JSONObject object = new JSONObject();
            // All parameters travel as one JSON string under the "json" key; page and upDownFlag
            // go as strings, while type goes as a number.
            object.put("schoolId", PreferencesUtils.getString(getActivity(), Constants.USER_ADDRESS_ID));
            object.put("type", type);
            object.put("page", String.valueOf(page));
            object.put("search", search);
            object.put("upDownFlag", String.valueOf(downflag));
            map.put("json", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MarketClient.getInstance().get3CProduct(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //隐藏进度条
                DialogUtil.dismissProgress();
                // Ends the pull-to-refresh state for any status, so the list can be pulled again.
                mlistview.onRefreshComplete();
                String response;
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    // A non-200 reply is still passed on: this placeholder text goes to the
                    // parser, and onResult handles whatever it returns.
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1006, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        // The reply can arrive after the fragment has left its activity; Toast and
                        // the adapter need that context, so the result is dropped then.
                        if (getActivity() == null) {
                            return;
                        }
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        int retCode = (Integer) response.get("resCode");
                        // resCode 0 means no data: the user gets a toast, and a load-more gives
                        // its page back.
                        if (retCode == 0) {
                            if (downflag == 2) {
                                // Qualified with Elec3cFragment.this because the parameter hides
                                // the field. For example, a pull-up from page 2 sets the field to
                                // 3, and an empty reply brings it back to 2.
                                Elec3cFragment.this.page--;
                            }
                            Toast.makeText(getActivity(), "暂无数据，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else {
                            List<ShopInfo> shopInfoList = (List<ShopInfo>) response.get("data");
                            if (shopInfoList != null && shopInfoList.size() > 0) {
                                // Rows are only appended, so page 0 after a pull-down fills the
                                // cleared list and later pages extend it.
                                mlist.addAll(shopInfoList);
                                magicAdapter.notifyDataSetChanged();
                            } else if (downflag == 2) {
                                Elec3cFragment.this.page--;
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() == null) {
                    return;
                }
                //隐藏进度条
                DialogUtil.dismissProgress();
                mlistview.onRefreshComplete();
                if (downflag == 2) {
                    // Same rollback as on success, so the next pull-up asks for the page that
                    // failed.
                    Elec3cFragment.this.page--;
                }
                // 判断网络是否可用
                if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, map);
    }


}
