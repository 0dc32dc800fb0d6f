/*
 * Renders a list of orders as rows, each showing the shop name, a status label, an action button
 * picked by the order's status code, and one inflated sub-view per goods item whose count times
 * price is summed into the row total. Button clicks either start EvaluationActivity or send a
 * request through MarketClient. The reply is read by MarketParser, and when its result code is
 * nonzero a local broadcast is sent. For unpaid orders the checkbox flips the checked flag in
 * OrderNeedPayFragment's static list, calls that fragment's updateTotalMoney, then redraws this
 * list.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.GoodsOrderInfo;
import com.zalrador.market.model.OrderInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.activity.EvaluationActivity;
import com.zalrador.market.ui.activity.OrderDetailActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.fragment.OrderNeedPayFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {
	private Context mcontext;
	private ArrayList<OrderInfo> mlist;
	private String type;
	/**
	 * orderinfo, isNeedPay and totalMoney are rewritten by every getView call, so after rendering
	 * they hold the values of the last row drawn, not of any chosen order.
	 */
	private OrderInfo orderinfo;
	private boolean isNeedPay = false;
	private float totalMoney;

	/**
	 * Keeps the caller's list reference without copying it, so later changes to that list show up
	 * here after notifyDataSetChanged.
	 */
	public OrderAdapter(Context context, ArrayList<OrderInfo> list,
			String typeInfo) {
		mcontext = context;
		mlist = list;
		type = typeInfo;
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
		// The position doubles as the id, so an order's id changes if items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up once per inflated row and cached in the tag; recycled rows
		// reuse the holder and only rebind data below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.adapter_order, null);
			holder.mShopCheck = (CheckBox) convertView
					.findViewById(R.id.shopCheck);
			holder.mTvShopName = (TextView) convertView
					.findViewById(R.id.tvShopName);
			holder.linGoods = (LinearLayout) convertView
					.findViewById(R.id.linGoods);
			holder.tvfinish = (TextView) convertView.findViewById(R.id.tvfinish);
			holder.mTvLeftBtn = (TextView) convertView
					.findViewById(R.id.tvLeftBtn);
			holder.mTvRightBtn = (TextView) convertView
					.findViewById(R.id.tvRightBtn);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		orderinfo = mlist.get(position);
		holder.mTvShopName.setText(orderinfo.getShopName());
		holder.mShopCheck.setChecked(mlist.get(position).isChecked());
		// Reset because the field outlives each call; without it a paid row after an unpaid one
		// would keep true.
		isNeedPay = false;
		// Status is matched as a string from "0" to "4"; any other value enters no branch, so a
		// recycled row keeps the visibility, label, button text and listener of whatever row it
		// showed before.
		if (mlist.get(position).getStatus().equals("0")) {
			isNeedPay = true;

			holder.mShopCheck.setVisibility(View.VISIBLE);
			holder.mTvRightBtn.setVisibility(View.VISIBLE);
			holder.tvfinish.setText(Constants.OrderType.needPay.getName());
			holder.mTvRightBtn.setVisibility(View.VISIBLE);
			holder.mTvRightBtn.setText("取消订单");
			// The tag is set again on every bind, so the click reads the position the view shows
			// now rather than the one it was first built for.
			holder.mTvRightBtn.setTag(position);
			holder.mTvRightBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelOrder(mlist.get((Integer) v.getTag()).getId());
				}
			});
			holder.mShopCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the item at this position in OrderNeedPayFragment's static list,
					// while the box state shown above comes from this adapter's list; the two must
					// line up index by index for the box to match the flag.
					boolean states = OrderNeedPayFragment.mlist.get(position).isChecked();
					OrderNeedPayFragment.mlist.get(position).setIsChecked(!states);
					OrderNeedPayFragment.updateTotalMoney();
					notifyDataSetChanged();
				}
			});
		} else if (mlist.get(position).getStatus().equals("1")) {
			// Status "1" hides both controls and sets no click listener.
			holder.mTvRightBtn.setVisibility(View.GONE);
			holder.mShopCheck.setVisibility(View.GONE);
			//待发货
			holder.tvfinish.setText(Constants.OrderType.needDeliver.getName());
		} else if (mlist.get(position).getStatus().equals("2")) {
			holder.mShopCheck.setVisibility(View.GONE);
			holder.tvfinish.setText(Constants.OrderType.needReceive.getName());
			// Status "2" shows the button as receipt confirmation and routes its click to
			// confrimOrder.
			holder.mTvRightBtn.setVisibility(View.VISIBLE);
			holder.mTvRightBtn.setText("确认收货");
			holder.mTvRightBtn.setTag(position);
			holder.mTvRightBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					confrimOrder(mlist.get((Integer) v.getTag()).getId());
				}
			});
			
		} else if (mlist.get(position).getStatus().equals("3")) {
			holder.tvfinish.setText(Constants.OrderType.needEvaluation
					.getName());
			holder.mShopCheck.setVisibility(View.GONE);
			holder.mTvRightBtn.setVisibility(View.VISIBLE);
			holder.mTvRightBtn.setText("评价");
			holder.mTvRightBtn.setTag(position);
			// Status "3" opens EvaluationActivity with the order id passed as the "orderId" extra.
			holder.mTvRightBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("orderId", mlist.get((Integer) v.getTag()).getId());
					intent.setClass(mcontext, EvaluationActivity.class);
					mcontext.startActivity(intent);
				}
			});
		} else if (mlist.get(position).getStatus().equals("4")) {
			holder.tvfinish.setText(Constants.OrderType.finish.getName());
			holder.mShopCheck.setVisibility(View.GONE);
			holder.mTvRightBtn.setVisibility(View.GONE);
		}
		ArrayList<GoodsOrderInfo> goodsList = orderinfo.getInfo();
		// Recycled rows still hold the previous order's goods views, so they are cleared before
		// the loop adds this order's items.
		holder.linGoods.removeAllViews();
		totalMoney = 0;
		for (int i = 0; i < goodsList.size(); i++) {
			View view = LayoutInflater.from(mcontext).inflate(
					R.layout.adapter_goodsinfo, null);
			CheckBox box = (CheckBox) view.findViewById(R.id.cbGoodsCheck);
			ImageView mIvGoodsImg = (ImageView) view
					.findViewById(R.id.ivGoodsImg);
			TextView mTvGoodsName = (TextView) view
					.findViewById(R.id.tvGoodsName);
			TextView mTvCount = (TextView) view.findViewById(R.id.tvCount);
			TextView mTvMoney = (TextView) view.findViewById(R.id.tvMoney);
			RelativeLayout layout = (RelativeLayout) view
					.findViewById(R.id.tvEditCount);

			// The default image is shown while loading, for an empty URI and on failure; results
			// are cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.ic_default)
					.showImageForEmptyUri(R.mipmap.ic_default)
					.showImageOnFail(R.mipmap.ic_default).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0))
					.build(); // 创建配置过得DisplayImageOption对象

			ImageLoader.getInstance().displayImage(
					goodsList.get(i).getProductImg(), mIvGoodsImg, options);
			mTvGoodsName.setText(goodsList.get(i).getProductName());
			mTvCount.setText(goodsList.get(i).getNumber() );
			mTvMoney.setText("￥" + goodsList.get(i).getPrice() + "元");
			holder.linGoods.addView(view);
			// getNumber must parse as an int and getPrice as a float, or this throws; with items
			// of 2 at 3.5 and 1 at 10, the total becomes 2*3.5 + 1*10 = 17.0.
			totalMoney += Integer.parseInt(goodsList.get(i).getNumber())
					* Float.parseFloat(goodsList.get(i).getPrice());
			
			view.setTag(isNeedPay);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any goods view opens the detail screen for the whole order, keyed by the
					// order id, not by the goods item tapped.
					mcontext.startActivity(new Intent(mcontext,OrderDetailActivity.class).putExtra("orderId",
							mlist.get(position).getId()));
				}
			});
			
	        
		}
		// Shows the raw float, so 17 appears as "17.0" with no currency sign, unlike the per-item
		// prices.
		holder.tvPrice.setText(""+totalMoney);
		return convertView;
	}

	/**
	 * Sends a receipt confirmation: the form map carries the request code, and a JSON string holds
	 * the user and order ids; the same code is later handed to the parser to read the reply.
	 */
	private void confrimOrder(String orderId) {
		DialogUtil.showProgress(mcontext);
		Map<String, String> data = new HashMap<String, String>();
		data.put("code", String.valueOf(1024));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", Constants.getUserId(mcontext));
			jsonObject.put("orderId", orderId);
			data.put("json", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		MarketClient.getInstance().confirmCartOrder(new IHttpCallBack() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				DialogUtil.dismissProgress();
				String response = "";
				// A non-200 success reply is replaced with the text "server error", and the parser
				// still decides the outcome from that text.
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("UTF-8"));
				} else {
					response = "server error";
				}
				MarketParser.getInstance().getRetCode(1024,
						response, new OperationCallback<DataResult>() {
							@Override
							public void onResult(DataResult dataResult) {
								// The parsed data must be a map holding "resCode"; a missing key
								// unboxes null and throws.
								Map<String, Integer> result = (Map) dataResult.getData();
								int code = result.get("resCode");
								// Code 0 means failure and only shows a toast; any other value
								// shows success and broadcasts "com.refresh.data.receive" so
								// registered receivers can reload.
								if (code == 0) {
									Toast.makeText(mcontext, "数据请求失败，请稍后重试",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mcontext, "收货成功",
											Toast.LENGTH_SHORT).show();
									LocalBroadcastManager lbm = LocalBroadcastManager
											.getInstance(mcontext);
									lbm.sendBroadcast(new Intent(
											"com.refresh.data.receive"));
								}
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				DialogUtil.dismissProgress();
				// On failure a toast appears only when there is no network; otherwise the dialog
				// closes with no message.
				if (!NetWorkUtil.isNetWorkAvailable(mcontext)) {
					Toast.makeText(mcontext, "网络不给力,请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, data);
	}

	/**
	 * Same request flow as confrimOrder, but with code 1022 and the "com.refresh.data" broadcast
	 * on success; it goes through the same confirmCartOrder client call, so only the code field
	 * tells the two requests apart.
	 */
	private void cancelOrder(String orderId) {
		DialogUtil.showProgress(mcontext);
		Map<String, String> data = new HashMap<String, String>();
		data.put("code", String.valueOf(1022));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", Constants.getUserId(mcontext));
			jsonObject.put("orderId", orderId);
			data.put("json", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		MarketClient.getInstance().confirmCartOrder(new IHttpCallBack() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				DialogUtil.dismissProgress();
				String response = "";
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("UTF-8"));
				} else {
					response = "server error";
				}
				MarketParser.getInstance().getRetCode(1022,
						response, new OperationCallback<DataResult>() {
							@Override
							public void onResult(DataResult dataResult) {
								Map<String, Integer> result = (Map) dataResult.getData();
								int code = result.get("resCode");
								if (code == 0) {
									Toast.makeText(mcontext, "数据请求失败，请稍后重试",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mcontext, "取消成功",
											Toast.LENGTH_SHORT).show();
									LocalBroadcastManager lbm = LocalBroadcastManager
											.getInstance(mcontext);
									lbm.sendBroadcast(new Intent(
											"com.refresh.data"));
								}
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				DialogUtil.dismissProgress();
				if (!NetWorkUtil.isNetWorkAvailable(mcontext)) {
					Toast.makeText(mcontext, "网络不给力,请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, data);
	}

	/**
	 * Holds one row's child views so getView can skip repeated findViewById calls on recycled
	 * rows.
	 */
	private class ViewHolder {
		private CheckBox mShopCheck;
		private TextView mTvShopName, tvfinish, mTvLeftBtn, mTvRightBtn,tvPrice;
		private LinearLayout linGoods;
	}
}
