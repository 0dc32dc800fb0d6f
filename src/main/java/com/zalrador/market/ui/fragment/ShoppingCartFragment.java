/*
 * Shows the user's shopping cart, grouped by shop. Each resume clears the shared list, fetches the
 * cart from the server and fills the adapter. updateTotalMoney then recomputes the total, the
 * checked-item count and the check-all state from each item's check flag. The check-all box sets
 * every flag at once. Submitting joins the ids of the checked items into a comma list and sends it
 * for confirmation; on success it opens the order screen with the returned address and products.
 * The list and several views are static, so the static method and the handlers work on whatever
 * the latest onCreateView built.
 */
package com.zalrador.market.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.Address;
import com.zalrador.market.model.CargoInfo;
import com.zalrador.market.model.GoodsCartBean;
import com.zalrador.market.model.Shoppinginfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.activity.AddressMgActivity;
import com.zalrador.market.ui.activity.ShopOrderActivity;
import com.zalrador.market.ui.adapter.CargoAdapter;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.IntentUtil;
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
 * 购物车
 */
public class ShoppingCartFragment extends Fragment implements
		View.OnClickListener {
	private static ShoppingCartFragment fragment;
	private View rootView;
	private TextView mTxt_title, mBtEdit;
	private PullToRefreshListView mLvShopping;
	/**
	 * These views are static because the static updateTotalMoney writes to them, and they always
	 * hold the views from the most recent onCreateView.
	 */
	private static CheckBox mTvCheckall;
	private static TextView mTvTotalMoney, mTvSubmitSCart;
	// 创建一个商品对象,用来盛放添加过来的商品名称和单价
	public static ArrayList<CargoInfo> mlist;
	/**
	 * The adapter wraps mlist itself, so any change to mlist appears only after
	 * notifyDataSetChanged.
	 */
	private CargoAdapter mcargoAdapter;
	private RelativeLayout relaAddress;

	/**
	 * Returns a single shared instance kept in a static field until it is destroyed. The list and
	 * views are static too, so they belong to whichever view was created last.
	 */
	public static ShoppingCartFragment newInstance() {
		if (fragment == null)
			fragment = new ShoppingCartFragment();
		return fragment;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_shopcart, container,
				false);
		// initView must run first, because initData hands the adapter to mLvShopping. onResume
		// also relies on the list and adapter that initData creates.
		initView();
		initData();
		return rootView;
	}

	/**
	 * 设置View
	 */
	private void initView() {
		mTxt_title = (TextView) rootView.findViewById(R.id.txt_title);
		mBtEdit = (TextView) rootView.findViewById(R.id.btn_edit);
		mLvShopping = (PullToRefreshListView) rootView.findViewById(R.id.lvShopping);
		mTvCheckall= (CheckBox) rootView.findViewById(R.id.tvCheckallshop);
		mTvTotalMoney = (TextView) rootView.findViewById(R.id.tvTotalMoney);
		mTvSubmitSCart = (TextView) rootView.findViewById(R.id.tvSubmitSCart);
		relaAddress = (RelativeLayout) rootView.findViewById(R.id.relaAddress);

		// The edit button stays hidden until a cart request returns at least one shop.
		mBtEdit.setVisibility(View.GONE);

		mBtEdit.setOnClickListener(this);
		mTvSubmitSCart.setOnClickListener(this);
		relaAddress.setOnClickListener(this);
		// Pull-to-refresh is off, so the list reloads only in onResume.
		mLvShopping.setMode(PullToRefreshBase.Mode.DISABLED);

		mTvCheckall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This applies the box's state to every shop and item. The total is summed only
				// when checking, so unchecking yields ￥0.0 and 结算（0）. For example, items priced
				// "2.5" x "3" and "4" x "1" give 7.5 + 4 = ￥11.5 with count 2.
				float totalmoney =0;
				int count =0;
				for(int i = 0; i <mlist.size();i++){
					mlist.get(i).setIsChecked(mTvCheckall.isChecked());

					ArrayList<Shoppinginfo> goods = mlist.get(i).getCart();
					if(goods != null && goods.size() >0){
						for(int j = 0; j < goods.size() ;j++){
							goods.get(j).setIscheck(mTvCheckall.isChecked());

							 // The quantity is parsed as an integer, so non-numeric text throws
							 // NumberFormatException and the handler stops before updating the
							 // labels.
							 float number = Integer.parseInt(goods.get(j).getNumber());

							if (mTvCheckall.isChecked()) {
								totalmoney += Float.parseFloat(goods.get(j).getPrice())* number;
							}

						}
					}

					// count counts items, not shops, matching the count in updateTotalMoney.
					if (mTvCheckall.isChecked() && goods != null) {
						count += goods.size();
					}
				}
				mTvTotalMoney.setText("￥" + totalmoney);
				mTvSubmitSCart.setText("结算（" + count + "）");
				mcargoAdapter.notifyDataSetChanged();
			}
		});
	}



	@Override
	public void onResume() {
		super.onResume();
		// Clearing before the request keeps repeated resumes from appending the same cart twice.
		mlist.clear();
		mcargoAdapter.notifyDataSetChanged();
		requestCartData();
	}

	private void initData() {

		mlist = new ArrayList<CargoInfo>();
		mcargoAdapter = new CargoAdapter(getActivity(), mlist);
		mLvShopping.setAdapter(mcargoAdapter);

	}

	private void requestCartData() {
		// The request carries a "code" entry and a "json" entry holding the userId from
		// preferences. If building the JSON fails, the request is still sent without "json".
		Map<String, String> map = new HashMap<>();
		map.put("code", String.valueOf(1048));
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("userId",
					PreferencesUtils.getString(getActivity(), Constants.USER_ID));
			map.put("json", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MarketClient.getInstance().getCartList(new IHttpCallBack() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				final String response;
				// Any non-200 status passes the text "server error" to the parser in place of the
				// body.
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("UTF-8"));
				} else {
					response = "server error";
				}
				MarketParser.getInstance().getRetCode(1048,
						response, new OperationCallback<DataResult>() {
							@Override
							public void onResult(DataResult result) {
								Map data = (Map) result.getData();
								// A resCode of 0 means failure. Any other value, or no resCode at
								// all, takes the success branch.
								if (data.get("resCode") != null
										&& ((int) data.get("resCode")) == 0) {
									Toast.makeText(
											getActivity(),
											"数据请求失败，请稍后重试",
											Toast.LENGTH_SHORT).show();
								} else {
									List<CargoInfo> shopInfoList = (List<CargoInfo>) data.get("data");
									// With an empty or null list, the edit button stays hidden,
									// but updateTotalMoney still runs. Since 0 < 0 is false, an
									// empty cart ends with check-all ticked and ￥0.0 shown.
									if(shopInfoList != null && shopInfoList.size()>0) {
										mBtEdit.setVisibility(View.VISIBLE);
										mlist.addAll(shopInfoList);
										mcargoAdapter.notifyDataSetChanged();
									}
									updateTotalMoney();
								}
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable e) {
				// This returns early once the fragment is detached, because the calls below need a
				// non-null activity.
				if (getActivity() == null) {
					return;
				}
				DialogUtil.dismissProgress();
				// A toast appears only when the network is down. Other failures just close the
				// progress dialog.
				if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
					Toast.makeText(
							getActivity(),
							"网络不给力,请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, map);
	}


	/**
	 * This sums price times quantity over checked items and counts them. Check-all is ticked only
	 * when every item in every shop is checked. For example, three items with two checked gives
	 * count 2 < itemCount 3, so the box is cleared. Being public and static, it can be called
	 * without a fragment reference.
	 */
	public static void updateTotalMoney(){
		float totalConsume = 0;
		int count =0;
		int itemCount = 0;
		for(int i = 0; i <mlist.size();i++){
			ArrayList<Shoppinginfo> goods = mlist.get(i).getCart();
			if(goods != null && goods.size() >0){
				for(int j = 0; j < goods.size() ;j++){
					if(goods.get(j).ischeck()){

						float number = Integer.parseInt(goods.get(j).getNumber());

						totalConsume += Float.parseFloat(goods.get(j).getPrice()) * number;
						count++;
					}
				}
				// itemCount counts every item in every shop, checked or not.
				itemCount += goods.size();
			}
		}
		if(count <itemCount){
			mTvCheckall.setChecked(false);
		}else{
			mTvCheckall.setChecked(true);
		}

		mTvTotalMoney.setText("￥" + totalConsume);
		mTvSubmitSCart.setText("结算（" + count + "）");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.relaAddress:
				IntentUtil.gotoActivity(getActivity(), AddressMgActivity.class);

				break;

			// The first shop's flag decides the direction, and every shop is set to the same
			// value, which keeps them in step.
			case R.id.btn_edit:
				if (mlist.isEmpty()) {
					break;
				}
				if (mlist.get(0).isShowEditCount()) {
					for (int i = 0; i < mlist.size(); i++) {
						mlist.get(i).setIsShowEditCount(false);
					}
					mcargoAdapter.notifyDataSetChanged();
					mBtEdit.setText("编辑");
				} else {
					for (int i = 0; i < mlist.size(); i++) {
						mlist.get(i).setIsShowEditCount(true);
					}
					mcargoAdapter.notifyDataSetChanged();
					mBtEdit.setText("完成");
				}
				break;
			case R.id.tvSubmitSCart:
				ArrayList<CargoInfo> confirmList = new ArrayList<CargoInfo>();
				// Each checked id is appended after a leading comma, then both ends are trimmed.
				// For example, ids 5 and 9 build ",5,9," and become "5,9". With nothing checked,
				// "," becomes "" and that empty string is sent.
				String goodsid=",";
				for(int i=0;i<mlist.size();i++){
					CargoInfo cargoinfo = mlist.get(i);
					ArrayList<Shoppinginfo> goods = cargoinfo.getCart();
					if(goods != null && goods.size() >0){
						for(int j = 0; j < goods.size() ;j++){
							if(goods.get(j).ischeck()){
								confirmList.add(cargoinfo);
								goodsid +=goods.get(j).getId()+",";
							}
						}
					}
				}
				if(goodsid.startsWith(",")){
					goodsid = goodsid.substring(1);
				}
				if(goodsid.endsWith(","))
					goodsid = goodsid.substring(0,goodsid.length()-1);

				Log.i("goodsid", goodsid);
				orderConfirm(goodsid);

				break;
			default:
				break;
		}
	}


	/**
	 * The user id here comes from Constants.getUserId. A JSON error returns before any request is
	 * made.
	 */
	private void orderConfirm(final String goodsid){
		Map<String, String> data = new HashMap<>();
		data.put("code", String.valueOf(1030));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", Constants.getUserId(getActivity()));

			jsonObject.put("cartId", goodsid);
			data.put("json", jsonObject.toString());
		}catch(JSONException e){
			e.printStackTrace();
			return;

		}

		MarketClient.getInstance().confirmCartOrder(new IHttpCallBack(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				final String response;
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("UTF-8"));
				} else {
					response = "server error";
				}
				MarketParser.getInstance().getRetCode(1030,
						response, new OperationCallback<DataResult>() {
							@Override
							public void onResult(DataResult result) {
								Map data = (Map) result.getData();
								// A resCode of 0 shows the failure toast. Otherwise "data" is read
								// as a map holding "address" and "products".
								if (((int) data.get("resCode")) == 0) {
									Toast.makeText(
											getActivity(),
											"数据请求失败，请稍后重试",
											Toast.LENGTH_SHORT).show();
								} else {
									Map<String, Object> orderData = (Map<String, Object>) data.get("data");
									Address addressdefault = (Address) orderData.get("address");
									ArrayList<CargoInfo> shoppinginfo = (ArrayList<CargoInfo>) orderData.get("products");
									Intent intent = new Intent();
									intent.setClass(getActivity(),ShopOrderActivity.class);
									intent.putExtra("defaultaddress",addressdefault);
									// The products are wrapped in GoodsCartBean to go into the
									// intent. goodsid is passed on, so the order screen receives
									// the same comma-separated ids that were confirmed.
									intent.putExtra("shoppinginfo", new GoodsCartBean(shoppinginfo));
									intent.putExtra("goodsid", goodsid);
									startActivity(intent);
								}
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable e) {
				if (getActivity() == null) {
					return;
				}
				DialogUtil.dismissProgress();
				if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
					Toast.makeText(
							getActivity(),
							"网络不给力,请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		},data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The next newInstance makes a new fragment rather than reusing this one.
		fragment = null;
	}


}
