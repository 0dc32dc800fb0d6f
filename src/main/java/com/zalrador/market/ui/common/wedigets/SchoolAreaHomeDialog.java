/*
 * Full-screen school picker that locates the device with the Baidu location client and reloads the
 * area and school list once a fix arrives. The first show runs onCreate, which binds LocalAdapter
 * over areaInfoList and calls requestData; that creates and starts mLocationClient once and posts
 * request code 1005 with the current coordinates. MyLocationListenner stores the fix, stops the
 * client and calls requestData again, and its reply replaces the list. Tapping a school reports it
 * to the listener as a one-school AreaInfo and closes. dismiss stops the location client, so it
 * needs onCreate to have run first.
 */
package com.zalrador.market.ui.common.wedigets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import com.zalrador.market.model.SchoolInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.adapter.SchoolItemAdapter;
import com.zalrador.market.ui.common.util.DialogUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolAreaHomeDialog extends Dialog {

	private Context context;
	/**
	 * w and h are the full screen width and height, so the window fills the whole screen.
	 */
	private int w;
	private int h;
	private TextView tvTitle;
	private ImageView ivBack;
	private CheckBox cbSetDefault;
	/**
	 * Backing list for LocalAdapter; it is created in onCreate and refilled by each successful
	 * reply.
	 */
	private ArrayList<AreaInfo> areaInfoList;
	private ListView listView;
	private LocalAdapter madapter;
	private OnCheckShcoolAddressistener onCheckListener;
	private AreaInfo choseBean;
	private TextView tvConfirm;

	// 定位
	public LocationClient mLocationClient = null;
	private String curCity;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Start at 0 and are overwritten by each fix before requestData is called again.
	 */
	private double lat = 0, lon = 0;
	private String addressStr;

	public interface OnCheckShcoolAddressistener {
		void onCheckedShcoolAddress(AreaInfo areaInfo);
	}

	public SchoolAreaHomeDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		// Anchored to the right edge; no window animation is set here.
		window.setGravity(Gravity.RIGHT);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		w = context.getResources().getDisplayMetrics().widthPixels;
		h = context.getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vehcile_type);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvConfirm = (TextView) findViewById(R.id.tvConfirm);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		cbSetDefault = (CheckBox) findViewById(R.id.cbSetDefault);
		areaInfoList = new ArrayList<AreaInfo>();
		listView = (ListView) findViewById(R.id.listView);

		madapter = new LocalAdapter();
		listView.setAdapter(madapter);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches only close, so the back icon reports no choice; only a school tap
				// calls the listener.
				if (onCheckListener != null) {
					SchoolAreaHomeDialog.this.dismiss();
				} else {
					SchoolAreaHomeDialog.this.dismiss();
				}

			}
		});

		// Sizes the window once the content view exists; show(listener) applies the same size
		// again after showing.
		getWindow().setLayout(w, h);

		// First load, which also starts locating.
		requestData();
	}

	/**
	 * The listener is stored before show(), so it is already set when onCreate starts loading and
	 * when rows are tapped.
	 */
	public void show(OnCheckShcoolAddressistener onCheckListener) {
		this.onCheckListener = onCheckListener;
		this.show();
		getWindow().setLayout(w, h);
	}

	private void requestData() {
		// 地址；定位到后再次请求时不再新建定位
		if (mLocationClient == null) {
			// The listener is registered before setLocationOption starts the client, so the first
			// fix reaches myListener.
			mLocationClient = new LocationClient(context);
			mLocationClient.registerLocationListener(myListener);
			setLocationOption();
		}

		Map<String, String> data = new HashMap<String, String>();
		// Form fields: code "1005" and json holding lng and lnt as strings, e.g. "0.0" for each
		// before a fix.
		data.put("code", String.valueOf(1005));
		JSONObject obj;
		try {
			obj = new JSONObject();
			// Location arrives asynchronously, so lon and lat are normally still 0 on the first
			// request, sent just after start(); the listener sends it again with the fix.
			obj.put("lng", String.valueOf(lon));
			obj.put("lnt", String.valueOf(lat));
			data.put("json", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MarketClient.getInstance().getSchoolInfo(new IHttpCallBack() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Progress is dismissed on both the success and failure paths.
				DialogUtil.dismissProgress();
				String response;
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("UTF-8"));
				} else {
					response = "server error";
				}
				MarketParser.getInstance().getRetCode(1005, response, new OperationCallback<DataResult>() {
					@Override
					public void onResult(DataResult result) {
						Map<String, Object> response = (Map<String, Object>) result.getData();
						int resCode = (Integer) response.get("resCode");
						// A resCode of 0 from the parser means failure and shows a retry toast;
						// any other value reads the AreaInfo list under "data".
						if (resCode == 0) {
							Toast.makeText(context, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
						} else {
							List<AreaInfo> tempareaInfoList = (List<AreaInfo>) response.get("data");
							// Rows replace those of an earlier reply, and a null or empty list
							// changes nothing.
							if (tempareaInfoList != null && tempareaInfoList.size() > 0) {
								areaInfoList.clear();
								areaInfoList.addAll(tempareaInfoList);
								madapter.notifyDataSetChanged();
							}
						}
					}
				});

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				DialogUtil.dismissProgress();
			}
		}, data);
	}

	/**
	 * Unregisters and stops the client before closing; mLocationClient is only created by
	 * requestData from onCreate, so this needs the dialog to have been shown once.
	 */
	@Override
	public void dismiss() {
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
		super.dismiss();
	}

	/**
	 * One row per area in areaInfoList; item ids are the positions.
	 */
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is given, and keeps its child views in a
			// ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_location_dialog, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.linSchool = (NoScrollListView) convertView.findViewById(R.id.linSchool);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(areaInfoList.get(position).getAreaname());
			// The area's school list is cast to ArrayList and gets a fresh SchoolItemAdapter on
			// every bind, so a recycled row shows the schools of its current area.
			final ArrayList<SchoolInfo> schoolInfoslist = (ArrayList<SchoolInfo>) areaInfoList.get(position).getSchool();
			SchoolItemAdapter schoolItemAdapter = new SchoolItemAdapter(context, schoolInfoslist);
			holder.linSchool.setAdapter(schoolItemAdapter);

			// The click listener is replaced on each bind and captures this row's school list.
			holder.linSchool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int schoolPosition, long id) {
					// Taps do nothing when show was given no listener.
					if (onCheckListener != null) {
						// Wraps the tapped school as an AreaInfo: its id, its school name as the
						// area name, and a one-element school list holding that school.
						choseBean = new AreaInfo();
						choseBean.setId(schoolInfoslist.get(schoolPosition).getId());
						choseBean.setAreaname(schoolInfoslist.get(schoolPosition).getSchoolname());

						ArrayList<SchoolInfo> choseschool = new ArrayList<SchoolInfo>();
						choseschool.add(schoolInfoslist.get(schoolPosition));
						choseBean.setSchool(choseschool);

						onCheckListener.onCheckedShcoolAddress(choseBean);
						// Reports first, then closes, which also stops locating.
						SchoolAreaHomeDialog.this.dismiss();

					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private TextView title;
			private NoScrollListView linSchool;
		}
	}

	/**
	 * Must run after mLocationClient is created and the listener registered; start begins locating
	 * with GPS on and bd09ll coordinates.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Repeats every 2000 ms with addresses included, feeding MyLocationListenner, until the
		// first fix or the dialog's dismiss stops it.
		option.setScanSpan(2000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * Registered by the first requestData; called for each fix until the client is stopped.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stores the fix, stops locating and reloads the list with it.
			curCity = location.getCity();
			lat = location.getLatitude();
			lon = location.getLongitude();
			addressStr = location.getAddrStr();
			mLocationClient.stop();
			// mLocationClient is already set by now, so this call skips creating a client and only
			// posts the request with the new coordinates; its reply replaces the rows.
			requestData();
		}

	}

}
