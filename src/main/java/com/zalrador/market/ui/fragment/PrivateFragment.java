/*
 * Shows a pull-to-refresh list of ShopInfo rows fetched with request code 1020 for the int type
 * given to newInstance. onCreateView reads the type, initView builds the adapter over one shared
 * list, and page 0 is loaded. Pull-down empties the list and reloads page 0, and pull-up asks for
 * the next page. Successful replies go through MarketParser and their rows are appended to the
 * shared list. The page field is stepped back whenever a pull-up fails or brings no rows.
 */
package com.zalrador.market.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.ShopInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.adapter.PrivateAdapter;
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

public class PrivateFragment extends Fragment{

    private PullToRefreshListView mlistview;
    private PrivateAdapter magicAdapter;
    private ArrayList<ShopInfo> mlist;
    private int type;
    /**
     * Last page requested. Both refresh callbacks and the network callbacks share it, and the
     * network callbacks lower it again when a pull-up brings nothing.
     */
    int page = 0;
    /**
     * The type is stored in the arguments bundle, so it is kept when the fragment is re-created,
     * and onCreateView reads it back under the same key.
     */
    public static PrivateFragment newInstance(int type) {
        PrivateFragment fragment = new PrivateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mroot = inflater.inflate(R.layout.fragment_private,container,false);
        this.mlistview = (PullToRefreshListView) mroot.findViewById(R.id.lvPrivate);
        // This must run before initData, which sends it as "type".
        this.type = getArguments().getInt("type");
        initView();
        // Flag 0 marks the first load, 1 marks a pull-down and 2 a pull-up. Only flag 2 makes the
        // callbacks roll page back.
        initData(page,0);
        return mroot;
    }

    private void initView(){
        // Loads add rows to this list object and then call notifyDataSetChanged on the adapter
        // that was given it.
        mlist = new ArrayList();
        magicAdapter = new PrivateAdapter(getActivity(),mlist);
        mlistview.setAdapter(magicAdapter);
        // BOTH turns on pull-down and pull-up, which reach the two OnRefreshListener2 methods
        // below.
        mlistview.setMode(PullToRefreshBase.Mode.BOTH);
        mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is cleared before the request, so a failed or empty reload leaves an
                // empty list rather than old rows.
                mlist.clear();
                magicAdapter.notifyDataSetChanged();
                page = 0;
                initData(0,1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pre-increment, so the first pull-up asks for page 1; a failed or empty reply
                // steps page back.
                initData(++page,2);
            }
        });
    }
    /**
     * Builds the code 1020 request as a JSON string under the json key, sends it and appends the
     * parsed rows. The page parameter shadows the field, so the callbacks write
     * PrivateFragment.this.page by name.
     */
    private void initData(int page,int downflage){
        Map<String,String> map = new HashMap();
        map.put("code",String.valueOf(1020));
        try{
            JSONObject object = new JSONObject();
            object.put("schoolId", PreferencesUtils.getString(getActivity(), Constants.USER_ADDRESS_ID));
            object.put("type", type);
            object.put("search", "");
            // page and upDownFlag are sent as strings, while type is sent as an int.
            object.put("page", String.valueOf(page));
            object.put("upDownFlag",String.valueOf(downflage));
            map.put("json", object.toString());
        }catch (JSONException e) {
            e.printStackTrace();
        }

        MarketClient.getInstance().getPrivateClassShop(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The refresh indicator is stopped before parsing, so it ends even when the reply
                // adds nothing.
                mlistview.onRefreshComplete();
                String response;
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    // On a non-200 status the parser gets this literal text in place of the body.
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1020, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // resCode 0 is handled as no data: nothing is added, and a pull-up's
                        // increment is undone. Example: a pull-up from page 1 asks for page 2 and
                        // gets resCode 0, so page goes back to 1 and the next pull-up asks for 2
                        // again.
                        if ((int) response.get("resCode") == 0) {
                            if (downflage == 2) {
                                PrivateFragment.this.page--;
                            }
                        } else {
                            List<ShopInfo> shopInfoList = (List<ShopInfo>) response.get("data");
                            if (shopInfoList != null && shopInfoList.size() > 0) {
                                mlist.addAll(shopInfoList);
                                magicAdapter.notifyDataSetChanged();
                            } else if (downflage == 2) {
                                PrivateFragment.this.page--;
                            }
                        }
                    }});
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed pull-up gives its page back, so the same page is asked for next time.
                if (downflage == 2) {
                    PrivateFragment.this.page--;
                }
                mlistview.onRefreshComplete();
            }
        },map);
    }

}
