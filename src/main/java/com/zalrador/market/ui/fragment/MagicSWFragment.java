/*
 * Loads a paged list of shop items of type "0" for the user's stored school into a pull-to-refresh
 * list. onCreateView binds the views, initView wires the adapter and both pull listeners, and
 * initData sends one request with code 1009 per load. The parsed reply is appended to mlist, which
 * the adapter shows. The first load and each pull-down start at page 0, while each pull-up appends
 * the next page. The page field is shared between the listeners and the async callbacks, which
 * lower it again when a load-more brings nothing.
 */
package com.zalrador.market.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.ShopInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.adapter.MagicAdapter;
import com.zalrador.market.ui.base.BaseFragment;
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
 * 此页面没有头部视图
 */
public class MagicSWFragment extends BaseFragment {
    private PullToRefreshListView mlistview;
    private MagicAdapter magicAdapter;
    /**
     * Handed to the adapter at creation, then only cleared or appended in place, each change
     * followed by notifyDataSetChanged.
     */
    private ArrayList<ShopInfo> mlist;
    private TextView tvalign;
    /**
     * Last page number requested: 0 after the first load or a pull-down, and one higher per
     * successful pull-up.
     */
    int page = 0;

    public static MagicSWFragment newInstance() {
        MagicSWFragment fragment = new MagicSWFragment();
        // An empty Bundle is set so getArguments() returns an object rather than null, even though
        // no arguments are passed.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_magic_idea, container, false);
        mlistview = (PullToRefreshListView) rootView.findViewById(R.id.lvMagic);
        tvalign = (TextView) rootView.findViewById(R.id.tvalign);
        initView();
        // The first load uses flag 0, which no callback branch treats as load-more, so an empty or
        // failed first load leaves page at 0.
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
                // Rows are dropped before the request goes out so the reload replaces them instead
                // of appending after stale items; resetting page makes the next pull-up ask for
                // page 1.
                mlist.clear();
                magicAdapter.notifyDataSetChanged();
                page = 0;
                initData(0, 1, "");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page field advances before the request and is rolled back when it fails or
                // brings no rows, so the next load-more asks for that page again.
                initData(++page, 2, "");
            }
        });
    }

    /**
     * The page parameter shadows the field, so the callbacks write the field through
     * MagicSWFragment.this.page. downflage is 0 for the first load, 1 for pull-down and 2 for
     * pull-up, and only 2 triggers a rollback.
     */
    private void initData(int page, int downflage, String search) {

        DialogUtil.showProgress(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("code", String.valueOf(1009));
        try {
            JSONObject object = new JSONObject();
            object.put("schoolId", PreferencesUtils.getString(getActivity(), Constants.USER_ADDRESS_ID));
            object.put("type", "0");
            // 搜索默认为空
            object.put("search", search);
            // 第一次为0 其他从0开始
            object.put("page", String.valueOf(page));
            object.put("upDownFlag", String.valueOf(downflage));
            // If a put above throws, this line is skipped and the request still goes out with only
            // the code entry.
            map.put("json", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks touch mlistview and getActivity(); a reply arriving after the view is
        // destroyed still runs them, and a failure after the fragment is detached is dropped.
        MarketClient.getInstance().getMagicProducts(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mlistview.onRefreshComplete();
                DialogUtil.dismissProgress();
                mlistview.onRefreshComplete();
                String response = "";
                // A non-200 status replaces the body with fixed text, which is still handed to the
                // parser.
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
                                // The parser's result must be a map with an Integer under resCode;
                                // if resCode is absent, unboxing it throws.
                                Map<String, Object> response = (Map<String, Object>) result
                                        .getData();
                                int resCode = (int) response.get("resCode");
                                // Rows are read only when resCode is nonzero; a zero resCode is
                                // handled like an empty page.
                                if (resCode != 0) {
                                    List<ShopInfo> shopInfoList = (List<ShopInfo>) response
                                            .get("data");
                                    if (shopInfoList != null && shopInfoList.size() > 0) {
                                        mlist.addAll(shopInfoList);
                                        magicAdapter.notifyDataSetChanged();

                                    } else if (downflage == 2) {
                                        // Example: with page at 2, a pull-up sends page 3; an
                                        // empty list sets page back to 2, so the next pull-up
                                        // sends 3 again.
                                        MagicSWFragment.this.page--;
                                    }
                                } else if (downflage == 2) {
                                    MagicSWFragment.this.page--;
                                }
                            }

                        });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // Returning here also skips dismissing the progress dialog and ending the refresh.
                if (getActivity() == null) {
                    return;
                }
                if (downflage == 2) {
                    MagicSWFragment.this.page--;
                }
                DialogUtil.dismissProgress();
                mlistview.onRefreshComplete();
                // The toast appears only when the device reports no network; other failures end
                // without a message.
                if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();

                }
            }
        }, map);
    }
}
