/*
 * Lists the signed-in user's delivery addresses and keeps the list current. The list reloads on
 * every onResume, so returning from the add screen refreshes it. It also reloads when a local
 * "com.delete.success" broadcast arrives, while a "com.change.success" broadcast closes the
 * screen. Each reload empties the list at once, requests the addresses under code 1047 and fills
 * the list from the parsed reply. The broadcast receiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.zalrador.market.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.Address;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.adapter.AddressMgAdapter;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.IntentUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.common.wedigets.TitleView;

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
 * ================================================
 * 描述：地址管理界面
 * <p/>
 * ================================================
 */
public class AddressMgActivity extends BaseActivity {
    private TitleView mViewTitle;
    private ListView mLvAddressMg;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place, and
     * notifyDataSetChanged follows each change.
     */
    private ArrayList<Address> mlist = new ArrayList<Address>();
    private AddressMgAdapter mdapter;
    private LocalBroadcastManager lbm;
    private BroadcastReceiver receiver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressmg);
        mViewTitle = (TitleView) findViewById(R.id.viewTitle);
        mLvAddressMg = (ListView) findViewById(R.id.lvAddressMg);
        mViewTitle.setTitle("地址管理");
        mViewTitle.setLeftBtnImg(R.mipmap.btn_back_whrite);
        mViewTitle.setBack();
        mViewTitle.setRightBtn(R.mipmap.btn_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add screen with no "address" extra, so it starts in add mode. The list
                // reloads in onResume on return.
                IntentUtil.gotoActivity(AddressMgActivity.this, AddressAddActivity.class);
            }
        });

        mdapter = new AddressMgAdapter(AddressMgActivity.this, mlist);
        mLvAddressMg.setAdapter(mdapter);
        lbm = LocalBroadcastManager.getInstance(this);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both actions are registered below. The delete action triggers a full reload
                // rather than removing a single row.
                if (intent.getAction().equals("com.delete.success")) {
                    initData();
                } else if (intent.getAction().equals("com.change.success")) {
                    finish();
                }
            }
        };
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.change.success");
        intentfilter.addAction("com.delete.success");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // through the same manager reach it. The matching unregister is in onDestroy.
        lbm.registerReceiver(receiver, intentfilter);
    }

    protected void onResume() {
        super.onResume();
        // This also runs on first display, which is why onCreate does not load data itself.
        initData();

    }

    private void initData() {
        // The list is emptied before the request goes out. The screen shows no rows while waiting
        // and stays empty if the request fails.
        mlist.clear();
        mdapter.notifyDataSetChanged();
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject obj = new JSONObject();
        try {
            // The user id is the only payload field. If the put throws, "{}" is sent as the json
            // value.
            obj.put("userId", Constants.getUserId(AddressMgActivity.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("code", String.valueOf(1047));
        map.put("json", obj.toString());

        MarketClient.getInstance().getCurUserAddress(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = "server error";
                // A non-200 status passes "server error" to the parser in place of the body.
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                }
                MarketParser.getInstance().getRetCode(1047, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        int resCode = (int) response.get("resCode");
                        // A resCode of 0 means no addresses: the list stays empty and the user is
                        // asked to add one.
                        if (resCode == 0) {
                            Toast.makeText(AddressMgActivity.this, "请添加收货地址", Toast.LENGTH_SHORT).show();

                        } else {
                            List<Address> addresses = (List<Address>) response.get("data");
                            // Cleared again here, so that of two overlapping reloads only the
                            // last reply is shown. A null or empty "data" leaves the list empty;
                            // the adapter is still told to refresh.
                            mlist.clear();
                            if (addresses != null && addresses.size() > 0) {
                                mlist.addAll(addresses);
                            }
                            mdapter.notifyDataSetChanged();
                        }


                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures are reported only when the device has no network. Otherwise
                // the empty list is left without a message.
                if (!NetWorkUtil.isNetWorkAvailable(AddressMgActivity.this)) {
                    Toast.makeText(AddressMgActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();

                }

            }
        }, map);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /*
         * 取消注册
         */
        lbm.unregisterReceiver(receiver);
    }

}
