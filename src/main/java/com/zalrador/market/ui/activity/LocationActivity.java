/*
 * Lists areas and their schools, fetched from the market server with request code 1005, and saves
 * the entry the user taps as the user's address. initData sends the current latitude and
 * longitude, which start at 0.0, and on its first call it also creates and starts a location
 * client. When that client reports a fix, the listener stores the coordinates, stops the client
 * and calls initData again. The list is therefore fetched twice: once for 0,0 and once for the
 * real position. Each reply is flattened into one list in which every area row is followed by its
 * school rows, and LocalAdapter draws the two kinds of row differently.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.AreaInfo;
import com.zalrador.market.model.LocationBean;
import com.zalrador.market.model.SchoolInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.utils.PreferencesUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends BaseActivity {

    private ImageView mBtn_img_left;
    private TextView mTxt_title;

    private ListView mLvLocation;
    private LocalAdapter madapter;
    private List<LocationBean> areaInfoList;

    private String curCity;
    /**
     * Latitude and longitude of the last fix; they stay 0.0 until the listener runs, and the
     * request sends them as lnt and lng respectively.
     */
    private double lat = 0.0;
    private double lon = 0.0;
    private String addressStr;

    /**
     * Created by the first initData call; because onCreate always calls initData, it is non-null
     * by the time onDestroy uses it.
     */
    public LocationClient mLocationClient = null;
    public MyLocationListenner myListener = new MyLocationListenner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        initVIew();
        initData();
    }

    private void initVIew() {
        mBtn_img_left = (ImageView) findViewById(R.id.btn_img_left);
        mTxt_title= (TextView) findViewById(R.id.txt_title);
        mLvLocation= (ListView) findViewById(R.id.lvLocation);
        areaInfoList=new ArrayList<LocationBean>();
        madapter=new LocalAdapter();
        mLvLocation.setAdapter(madapter);
        mBtn_img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mLvLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                               @Override
                                               public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                                   // Any row can be chosen, area header rows as well as
                                                   // schools, because nothing here checks the row type.
                                                   LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(LocationActivity.this);
                                                   Intent intent = new Intent(LocationActivity.this, TabsActivity.class);
                                                   // The same intent serves as the local broadcast with
                                                   // action com.location, carrying the chosen name.
                                                   // When the caller passed no type extra, or type 0,
                                                   // it also becomes the explicit start of
                                                   // TabsActivity.
                                                   intent.setAction("com.location");
                                                   intent.putExtra("location", areaInfoList.get(position).getAreaName());
                                                   lbm.sendBroadcast(intent);
                                                   if (getIntent().getIntExtra("type", 0) == 0) {
                                                       startActivity(intent);
                                                   }
                                                   // Choosing a place clears the first-run flag and
                                                   // saves the name, id and both coordinates of the
                                                   // chosen row before the activity closes.
                                                   PreferencesUtils.putBoolean(LocationActivity.this, Constants.IS_FIRST, false);
                                                   PreferencesUtils.putString(LocationActivity.this, Constants.USER_ADDRESS, areaInfoList.get(position).getAreaName());
                                                   PreferencesUtils.putString(LocationActivity.this, Constants.USER_ADDRESS_ID, areaInfoList.get(position).getId());
                                                   PreferencesUtils.putString(LocationActivity.this, Constants.USER_ADDRESS_lng, areaInfoList.get(position).getLng());
                                                   PreferencesUtils.putString(LocationActivity.this, Constants.USER_ADDRESS_lnt, areaInfoList.get(position).getLnt());
                                                   finish();
                                               }
                                           }
        );
    }

    private void initData() {
        // 定位到后再次请求时不再新建定位
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(this);
            mLocationClient.registerLocationListener(myListener);
            // setLocationOption also starts the client, so the first fix arrives asynchronously
            // after this first request has already gone out with 0.0 coordinates.
            setLocationOption();
        }
        // The progress dialog is closed in both the success and the failure callback.
        DialogUtil.showProgress(LocationActivity.this);
        Map<String, String> data = new HashMap<>();
        data.put("code", String.valueOf(1005));
        try {
            JSONObject obj = new JSONObject();
            // The server expects the key lng for longitude and lnt for latitude.
            obj.put("lng", String.valueOf(lon));
            obj.put("lnt", String.valueOf(lat));
            data.put("json", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MarketClient.getInstance().getSchoolInfo(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgress();
                String response = "";
                // Only a 200 body is decoded as UTF-8; any other status passes the parser the
                // literal text server error.
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1005, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // resCode 0 is treated as a failed request, and the rows already shown are
                        // kept.
                        if ((Integer) response.get("resCode") == 0) {
                            Toast.makeText(LocationActivity.this, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else {
                            List<AreaInfo> tempareaInfoList = (List<AreaInfo>) response.get("data");
                            if (tempareaInfoList != null && tempareaInfoList.size() > 0) {
                                // Old rows are dropped only when the new reply contains at least
                                // one area, so an empty reply keeps the previous list on screen.
                                areaInfoList.clear();
                                // Each area becomes a type 1 row followed by one type 2 row per
                                // school; for example, area A with schools s1 and s2 plus area B
                                // with none gives four rows A, s1, s2, B, and tapping s2 reads
                                // position 2.
                                for (AreaInfo info : tempareaInfoList) {
                                    areaInfoList.add(new LocationBean(info.getId(),info.getAreaname(),1));
                                    if (info.getSchool() != null && info.getSchool().size() > 0) {
                                        for (SchoolInfo schinfo : info.getSchool()) {
                                            // Only school rows are built with coordinates; area
                                            // rows use the three-argument constructor without
                                            // them.
                                            areaInfoList.add(new LocationBean(schinfo.getId(),schinfo.getSchoolname(),2,schinfo.getLng(),schinfo.getLnt(),0));
                                        }
                                    }
                                }
                                madapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure only closes the dialog; the list keeps whatever it was showing.
                DialogUtil.dismissProgress();
            }
        }, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is detached and the client stopped, so no later fix can call initData after
        // the activity is destroyed.
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
    }

    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll asks for latitude and longitude in the BD-09 coordinate system, setScanSpan asks
        // for a fix every 2000 ms, and setIsNeedAddress makes the address text available in each
        // reported location.
        option.setCoorType("bd09ll");
        option.setScanSpan(2000);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }
    /**
     * Receives each fix from the location client; the first one ends the scanning by stopping the
     * client.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // City and address text are stored here, but only the two coordinates feed the next
            // request.
            curCity = location.getCity();
            lat = location.getLatitude();
            lon = location.getLongitude();
            addressStr = location.getAddrStr();
            // 定位到后停止定位，并按真实坐标重新加载学校列表
            mLocationClient.stop();
            initData();
        }

    }

    private class LocalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return areaInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return areaInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions in areaInfoList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are recycled through the tag, so each row is inflated at most once per visible
            // slot.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(LocationActivity.this).inflate(R.layout.adapter_location, null);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.title= (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Type 1 rows are area headers, type 2 rows are schools
            if(areaInfoList.get(position).getType()==1) {
                // Both branches set the title visibility and the text, so a recycled view that
                // showed the other row type is fully reset.
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(areaInfoList.get(position).getAreaName());
                holder.text.setText("");
            }else{
                holder.title.setVisibility(View.GONE);
                holder.text.setText(areaInfoList.get(position).getAreaName());
            }


            return convertView;
        }

        private class ViewHolder {
            private TextView text;
            private TextView title;
        }
    }
}
