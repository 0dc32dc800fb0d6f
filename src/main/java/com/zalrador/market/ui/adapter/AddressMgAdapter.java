/*
 * Shows a list of delivery addresses, one row per Address, with name, phone, area and detail text,
 * a default checkbox, and edit and delete actions. Rows reuse a ViewHolder, and every text and
 * listener is bound again on each getView call with the row's position captured. Choosing a
 * default rewrites the Patientia flag on every Address in the list so that only the chosen id
 * holds "1", then re-renders; a row click also sends that choice to the server. Deleting and
 * changing the default post a request code plus a JSON body through MarketClient, and success is
 * reported only through local broadcasts.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.Address;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.activity.AddressAddActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.utils.PreferencesUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter keeps the caller's list reference, so flag changes made by the listeners here show
 * up in that same list for anyone else holding it.
 */
public class AddressMgAdapter extends BaseAdapter {

    private ArrayList<Address> mlist;
    private Context mcontext;

    public AddressMgAdapter(Context mcontext, ArrayList<Address> mlist) {
        this.mcontext = mcontext;
        this.mlist = mlist;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes when items shift and does not identify an
        // Address.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row inflates the layout once and caches its views in the tag; a recycled row
        // reuses them, which is why every text and listener below is set again for the current
        // position.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.adapter_addressmg, null);
            viewHolder.mTvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.mTvTel = (TextView) convertView.findViewById(R.id.tvTel);
            viewHolder.mTvArea = (TextView) convertView.findViewById(R.id.tvArea);
            viewHolder.mTvQuy = (TextView) convertView.findViewById(R.id.tvQuy);
            viewHolder.mTvAreaDetail = (TextView) convertView.findViewById(R.id.tvAreaDetail);
            viewHolder.mCbSetDefault = (CheckBox) convertView.findViewById(R.id.cbSetDefault);
            viewHolder.mTvEdit = (TextView) convertView.findViewById(R.id.tvEdit);
            viewHolder.mTvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mTvName.setText(mlist.get(position).getConsignee());
        viewHolder.mTvTel.setText(mlist.get(position).getPhone());
        viewHolder.mTvArea.setText(mlist.get(position).getSchool_address());
        viewHolder.mTvAreaDetail.setText(mlist.get(position).getAddress());
        // Patientia "1" marks the default address and any other value shows unchecked; a null
        // value throws here, so every item must carry one. A recycled row's listener belongs to
        // the item it showed before, so it is dropped before the box is set.
        viewHolder.mCbSetDefault.setOnCheckedChangeListener(null);
        if (mlist.get(position).getPatientia().equals("1")) {
            viewHolder.mCbSetDefault.setChecked(true);
        } else {
            viewHolder.mCbSetDefault.setChecked(false);
        }
        // Checking a box makes its address the only one with "1" by matching ids across the list,
        // e.g. for A=1, B=0, C=0, checking C gives A=0, B=0, C=1. Unchecking changes no data, so
        // the re-render sets the box back from the flag, and the default cannot be cleared this
        // way. This listener only updates the local list; no request is sent.
        viewHolder.mCbSetDefault.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Address addr = mlist.get(position);
                    for (Address add : mlist) {
                        if (addr.getId().equals(add.getId())) {
                            add.setPatientia("1");
                        } else {
                            add.setPatientia("0");
                        }
                    }
                }
                notifyDataSetChanged();
            }
        });

        // setOnClickListener replaces the previous listener, so a recycled row deletes the item it
        // currently shows, not the one it showed before.
        viewHolder.mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除地址
                deleteAddress(mlist.get(position).getId());
            }
        });
        viewHolder.mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //编辑
                gotoEditAddress(mlist.get(position));
            }
        });
        // A row click runs the same marking loop as the checkbox, but only when the flag is
        // exactly "0", then re-renders and sends the request for addr. An address already at "1"
        // keeps its flags, but the request is still sent.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Address addr = mlist.get(position);
                if (mlist.get(position).getPatientia().equals("0")) {
                    for (Address add : mlist) {
                        if (addr.getId().equals(add.getId())) {
                            add.setPatientia("1");
                        } else {
                            add.setPatientia("0");
                        }
                    }
                }
                notifyDataSetChanged();
                modifyDefaultAddress(addr);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        private TextView mTvName;
        private TextView mTvTel;
        private TextView mTvArea;
        private TextView mTvQuy;
        private TextView mTvAreaDetail;
        private CheckBox mCbSetDefault;
        private TextView mTvEdit;
        private TextView mTvDelete;
    }

    /**
     * Opens AddressAddActivity with the Address under the key "address"; this putExtra overload
     * compiles only because Address is Parcelable or Serializable.
     */
    private void gotoEditAddress(Address address) {
        Intent intent = new Intent();
        intent.setClass(mcontext, AddressAddActivity.class);
        intent.putExtra("address", address);
        mcontext.startActivity(intent);
    }

    /**
     * Asks the server to delete one address by id under request code 1057. On success the adapter
     * does not remove the row itself; it only broadcasts the action com.delete.success through
     * LocalBroadcastManager.
     */
    private void deleteAddress(String id) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1057));
        JSONObject object = new JSONObject();
        try {
            // If building the JSON fails, the exception is only printed and the request still goes
            // out with whatever the object holds.
            object.put("id", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put("json", object.toString());
        MarketClient.getInstance().commitCartOrder(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                // A non-200 status still arrives in onSuccess here; in that case the parser gets
                // the literal text "server error" instead of a body.
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1057, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String,Integer> map = (Map<String, Integer>) result.getData();
                        // resCode 0 means failure and shows a toast, and any other value counts as
                        // success. The map value is unboxed, so a reply without resCode throws
                        // here.
                        if (map.get("resCode") == 0){
                            Toast.makeText(mcontext,"数据请求失败，请稍后重试",Toast.LENGTH_SHORT).show();
                        }else {
                            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mcontext);
                            Intent intent = new Intent();
                            intent.setAction("com.delete.success");
                            lbm.sendBroadcast(intent);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Other failures are silent: a toast appears only when the device has no network.
                if (!NetWorkUtil.isNetWorkAvailable(mcontext)) {
                    Toast.makeText(mcontext, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, data);
    }

    /**
     * Sends the new default under request code 1059 with the stored user id (empty when none is
     * saved) and the address id. The local flags were already changed before this call, so a
     * failed request leaves the list showing the new default.
     */
    private void modifyDefaultAddress(final Address addr) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1059));
        JSONObject object = new JSONObject();
        try {
            object.put("userId", PreferencesUtils.getString(mcontext, Constants.USER_ID, ""));
            object.put("addressId", addr.getId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.put("json", object.toString());
        MarketClient.getInstance().commitCartOrder(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1059, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String,Integer> map = (Map<String, Integer>) result.getData();
                        if (map.get("resCode") == 0){
                            Toast.makeText(mcontext,"数据请求失败，请稍后重试",Toast.LENGTH_SHORT).show();
                        }else {
                            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mcontext);
                            Intent intent = new Intent();
                            intent.setAction("com.change.success");
                            // The chosen Address travels in the broadcast under "defaultaddress",
                            // so a receiver can read it without touching this list.
                            intent.putExtra("defaultaddress",addr);
                            lbm.sendBroadcast(intent);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!NetWorkUtil.isNetWorkAvailable(mcontext)) {
                    Toast.makeText(mcontext, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, data);
    }


}
