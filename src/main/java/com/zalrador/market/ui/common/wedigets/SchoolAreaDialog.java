/*
 * Shows a right-side panel, about 70% of the screen wide, listing areas fetched from the server,
 * each with a nested list of schools, and reports the school the user taps. show(listener) stores
 * the callback before showing. The first show runs onCreate, which binds the views, puts
 * LocalAdapter over areaInfoList and calls requestData. requestData posts request code 1005 with
 * the coordinates, and the parsed areas are appended to areaInfoList and redrawn. Tapping a school
 * wraps it in a new AreaInfo, hands it to the listener and closes the dialog; the back icon hands
 * over the last such choice, which is null if none was made.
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

public class SchoolAreaDialog extends Dialog {

	private Context context;
	/**
	 * Window size, applied in onCreate and again after each show: w is the screen width times 0.7
	 * cut to whole pixels (about 756 on a 1080-pixel-wide screen), h is the full screen height.
	 */
	private int w;
	private int h;
	private TextView tvTitle;
	private ImageView ivBack;
	private CheckBox cbSetDefault;
	/**
	 * Backing list for LocalAdapter; it is created in onCreate, so the adapter and the reply
	 * handler in requestData rely on onCreate having run.
	 */
	private ArrayList<AreaInfo> areaInfoList;
	private ListView listView;
	private LocalAdapter madapter;
	private OnCheckShcoolAddressistener onCheckListener;
	
	/**
	 * Last school picked, wrapped as an AreaInfo; the back icon reports it as it stands, null
	 * before any tap.
	 */
	private AreaInfo choseBean;
	private TextView tvConfirm;

	// 定位
	public LocationClient mLocationClient = null;
	private String curCity;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Start at 0 and change only when myListener.onReceiveLocation runs; requestData sends
	 * whatever they hold.
	 */
	private double lat = 0, lon = 0;
	private String addressStr;

	public interface OnCheckShcoolAddressistener {
		void onCheckedShcoolAddress(AreaInfo areaInfo);
	}

	public SchoolAreaDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		// Anchors the window to the right edge, so with width w it covers the right part of the
		// screen.
		window.setGravity(Gravity.RIGHT);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		window.setWindowAnimations(R.style.dialogAnimationRightStyle); // 设置窗口弹出动画
		w = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7);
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
				// Reports choseBean, null if no school was tapped, before closing; without a
				// listener the icon only closes.
				if (onCheckListener != null) {
					onCheckListener.onCheckedShcoolAddress(choseBean);
					SchoolAreaDialog.this.dismiss();
				} else {
					SchoolAreaDialog.this.dismiss();
				}

			}
		});

		// Sizes the window once the content view exists; show(listener) applies the same size
		// again after showing.
		getWindow().setLayout(w, h);

		// Loads the list from onCreate, which runs on the first show.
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
		// Form fields: code "1005" and json holding lng and lnt as strings, e.g. "0.0" for each
		// while both are 0.
		Map<String, String> data = new HashMap<String, String>();
		data.put("code", String.valueOf(1005));
		JSONObject obj;
		try {
			obj = new JSONObject();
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
							// Rows are appended to what areaInfoList already holds; a null or
							// empty list leaves the list and view unchanged.
							if (tempareaInfoList != null && tempareaInfoList.size() > 0) {
								areaInfoList.addAll(tempareaInfoList);
								madapter.notifyDataSetChanged();
							}
						}
					}
				});

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed request only hides progress; the list stays as it was and no message is
				// shown.
				DialogUtil.dismissProgress();
			}
		}, data);
	}

	@Override
	public void dismiss() {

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
						// Reports first, then closes.
						SchoolAreaDialog.this.dismiss();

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
	 * Sets GPS on, bd09ll coordinates, a 2000 ms scan span and address lookup, then starts
	 * mLocationClient, which must already be assigned.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(2000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stores the city, coordinates and address from the fix; lat and lon are what the next
			// requestData sends.
			curCity = location.getCity();
			lat = location.getLatitude();
			lon = location.getLongitude();
			addressStr = location.getAddrStr();
		}

	}

}
