/*
 * Fills a pull-to-refresh list with shop items of type "1" for the user's stored school, fetched
 * in pages with request code 1009. initView sets up the adapter and both pull listeners, and each
 * load goes through initData, whose callback parses the reply with MarketParser and appends the
 * rows to mlist. Pull-down empties the list and restarts at page 0, while pull-up asks for the
 * page after the current one. The page field is read by the listeners and written back by the
 * async callbacks, so a load-more that fails or comes back empty leaves it where it was.
 */
package com.zalrador.market.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.zalrador.market.ui.adapter.MagicAdapter;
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

/**
 * Extends the support Fragment directly and keeps all of its state in the fields below.
 */
public class MagicXFFragment extends Fragment {
    private PullToRefreshListView mlistview;
    private MagicAdapter magicAdapter;
    private ArrayList<ShopInfo> mlist;
    /**
     * Page number sent by the most recent load. It is reset by pull-down, raised by pull-up and
     * lowered by a callback when that raise brought no rows.
     */
    int page = 0;

    public static MagicXFFragment newInstance() {
        MagicXFFragment fragment = new MagicXFFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_magic_idea, container, false);
        mlistview = (PullToRefreshListView) rootView.findViewById(R.id.lvMagic);
        initView();
        // The opening request sends flag 0, so no callback branch changes page for it.
        initData(page, 0, "");

        return rootView;
    }

    private void initView() {
        mlist = new ArrayList<>();
        magicAdapter = new MagicAdapter(getActivity(), mlist);
        mlistview.setAdapter(magicAdapter);
        mlistview.setMode(PullToRefreshBase.Mode.BOTH);
        mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying before the request empties the screen at once, and the
                // reply then fills it from page 0 instead of being appended after old rows.
                mlist.clear();
                magicAdapter.notifyDataSetChanged();
                page = 0;
                initData(0, 1, "");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pre-increment means the first load-more asks for page 1; a failure or an empty
                // reply steps page back.
                initData(++page, 2, "");
            }
        });
    }

    /**
     * Inside the callbacks the field must be named as MagicXFFragment.this.page, because this
     * parameter hides it. The value of downflage chosen by the caller decides whether a rollback
     * happens.
     */
    private void initData(int page, int downflage, String search) {
        DialogUtil.showProgress(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("code", String.valueOf(1009));
        try {
            JSONObject object = new JSONObject();
            object.put("schoolId", PreferencesUtils.getString(getActivity(), Constants.USER_ADDRESS_ID));
            // The type value "1" is the only payload field that differs from the type-"0" list
            // request.
            object.put("type", "1");
            // 搜索默认为空
            object.put("search", search);
            // 第一次为0 其他从0开始
            object.put("page", String.valueOf(page));
            object.put("upDownFlag", String.valueOf(downflage));
            map.put("json", object.toString());
            // Logs the full JSON payload, including the school id, at info level on every request.
            Log.i("---神奇小店---》", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // onSuccess uses mlistview without checking the fragment is still attached; onFailure
        // returns once it is detached.
        MarketClient.getInstance().getMagicProducts(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mlistview.onRefreshComplete();
                DialogUtil.dismissProgress();
                mlistview.onRefreshComplete();
                String response = "";
                // On a non-200 status the body is not decoded, and fixed text is parsed instead.
                if (statusCode == HttpStatus.SC_OK) {
                    //noinspection CharsetObjectCanBeUsed
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }

                MarketParser.getInstance().getRetCode(1009, response,
                        new OperationCallback<DataResult>() {

                            @Override
                            public void onResult(DataResult result) {
                                Map<String, Object> response = (Map<String, Object>) result
                                        .getData();
                                int resCode = (int) response.get("resCode");
                                // A nonzero resCode is the branch that reads rows under data; zero
                                // and an empty or null list both end without adding anything.
                                if (resCode != 0) {
                                    List<ShopInfo> shopInfoList = (List<ShopInfo>) response
                                            .get("data");
                                    if (shopInfoList != null && shopInfoList.size() > 0) {
                                        mlist.addAll(shopInfoList);
                                        magicAdapter.notifyDataSetChanged();

                                    } else if (downflage == 2) {
                                        // Example: page 1 was sent and nothing came back, so page
                                        // returns to 0 and the next pull-up requests page 1 again.
                                        MagicXFFragment.this.page--;
                                    }
                                } else if (downflage == 2) {
                                    MagicXFFragment.this.page--;
                                }
                            }

                        });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                if (getActivity() == null) {
                    return;
                }
                if (downflage == 2) {
                    MagicXFFragment.this.page--;
                }
                DialogUtil.dismissProgress();
                mlistview.onRefreshComplete();
                // A failure while the network is up shows no message; it only ends the refresh and
                // the dialog.
                if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力请稍后重试", Toast.LENGTH_SHORT).show();

                }
            }
        }, map);
    }
}
