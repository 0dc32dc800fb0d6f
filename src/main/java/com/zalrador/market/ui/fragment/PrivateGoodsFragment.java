/*
 * Shows a shop's products in a pull-to-refresh grid, loaded with request code 1039 for the type
 * and shop id given to newInstance. onCreateView builds the grid and its GoodsAdapter over one
 * list, starts the first load, and then connects pull-down (page 0) and pull-up (next page) to
 * requestShopDetail. Replies that carry products are added to that list, and a reply for page 0
 * first clears it. doSearch sends a separate code 1010 request with a search key and the shop id
 * and fills the same list. The inner GoodsAdapter draws each ProductInfo and opens
 * GoodsDetailActivity with its id on click.
 */
package com.zalrador.market.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.ProductInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.activity.GoodsDetailActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.utils.PreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateGoodsFragment extends Fragment {

	private GoodsAdapter madapter;
	private List<ProductInfo> mlist;

	private PullToRefreshGridView gvGoods;
	private int type;
	private String shopid;

	private View rootview;
	/**
	 * Page of the last request. Pull-up pre-increments it, and a failed or empty pull-up
	 * decrements it, so that page is asked for again.
	 */
	private int page = 0;

	/**
	 * Type and shop id go into the arguments bundle, and onCreateView reads both back under the
	 * keys type and shopid.
	 */
	public static PrivateGoodsFragment newInstance(int type, String shopid) {
		PrivateGoodsFragment fragment = new PrivateGoodsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("shopid", shopid);//店铺id
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.fragment_shopdetail, container,
				false);

		gvGoods = (PullToRefreshGridView) rootview
				.findViewById(R.id.gvGoods);
		
		// The adapter is built on this list, and the request callbacks clear and extend it in
		// place.
		mlist = new ArrayList<ProductInfo>();
		madapter = new GoodsAdapter(getActivity(), mlist);
		gvGoods.setAdapter(madapter);
		type = getArguments().getInt("type");
		shopid = getArguments().getString("shopid");
		// The first load asks for page 0 with flag 0. Because its page is 0, a reply with products
		// replaces whatever the list holds.
		requestShopDetail(type, shopid, "", 0, "0");

		gvGoods.setMode(PullToRefreshBase.Mode.BOTH);
		gvGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down does not clear the list here. The page-0 branch in onResult clears it
				// only when a non-zero resCode reply arrives, so old rows stay on screen until
				// then, and they stay if the request fails.
				page = 0;
				requestShopDetail(type, shopid, "", 0, "1");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The pre-incremented field value is passed as the page, and a failed or empty
				// reply steps the field back.
				requestShopDetail(type, shopid, "", ++page, "2");

			}

		});
		
		return rootview;
	}

	/**
	 * Sends code 1039 with userId, type, shopId, search, page and upDownFlag in a JSON string and
	 * shows a progress dialog while it runs. The parameters shadow the fields: the callbacks test
	 * the parameter page for clear-on-page-0 and write the field for rollback.
	 */
	private void requestShopDetail(int type, String shopid, String search,
			int page, String updownflag) {

		DialogUtil.showProgress(getActivity());
		Map<String, String> map = new HashMap();
		map.put("code", String.valueOf(1039));
		try {
			JSONObject object = new JSONObject();
			// userId is read from preferences using the key that Constants.getUserId returns.
			object.put(
					"userId",
					PreferencesUtils.getString(getActivity(),
							Constants.getUserId(getActivity())));
			object.put("type", type);
			object.put("shopId", shopid);
			object.put("search", search);
			object.put("page", String.valueOf(page));
			object.put("upDownFlag", updownflag);
			map.put("json", object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MarketClient.getInstance().getMagicProducts(
				new IHttpCallBack() {

					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							byte[] responseBody) {
						// The dialog and the refresh indicator are ended before parsing on every
						// success callback.
						DialogUtil.dismissProgress();
						gvGoods.onRefreshComplete();
						String response;
						if (statusCode == HttpStatus.SC_OK) {
							response = new String(responseBody, Charset.forName("UTF-8"));
						} else {
							response = "server error";
						}
						MarketParser.getInstance().getRetCode(1039, response,
								new OperationCallback<DataResult>() {

									@Override
									public void onResult(DataResult result) {
										Map<String, Object> response = (Map<String, Object>) result
												.getData();
										// resCode 0 adds nothing, and for a pull-up it gives the
										// page back.
										if ((int) response.get("resCode") == 0) {
											if ("2".equals(updownflag)) {
												PrivateGoodsFragment.this.page--;
											}
										} else {
											// This is the page captured for this request, not the
											// field. A page-0 reply replaces the list, and later
											// pages append to it.
											if (page==0) {
												mlist.clear();
											}
											// Products are nested one level down: data is itself a
											// map, and its products entry holds the list.
											List<ProductInfo> productInfoList = (List<ProductInfo>) ((Map<String, Object>) response
													.get("data")).get("products");
											if (productInfoList != null
													&& productInfoList.size() > 0) {
												mlist.addAll(productInfoList);
												madapter.notifyDataSetChanged();
											} else if ("2".equals(updownflag)) {
												PrivateGoodsFragment.this.page--;
											}
										}
									}
								});
					}

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							byte[] responseBody, Throwable error) {
						// Returns at once if the fragment is no longer attached, leaving page,
						// indicator and dialog as they are.
						if (getActivity() == null) {
							return;
						}
						if ("2".equals(updownflag)) {
							PrivateGoodsFragment.this.page--;
						}
						gvGoods.onRefreshComplete();
						DialogUtil.dismissProgress();
						// The toast appears only when NetWorkUtil reports no network, and other
						// failures end without a message.
						if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
							Toast.makeText(getActivity(), "网络不给力,请稍后重试",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, map);
	}

	/**
	 * 查询店铺商品
	 */
	public void doSearch(String key, int flag) {
		// Resets page to 0 and then sends code 1010 with schoolId, the search key, the given flag
		// and the shop id. If page is still 0 when the reply is handled, the matching rows replace
		// the list.
		page = 0;
			JSONObject obj = new JSONObject();
		try {
			obj.put("schoolId", PreferencesUtils.getString(getActivity(), Constants.USER_ADDRESS_ID));
			obj.put("page", page);
			obj.put("search", key);
			obj.put("upDownFlag", String.valueOf(flag));
			obj.put("shopId", shopid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("code", String.valueOf(1010));
		data.put("json", obj.toString());

		// This request does not touch the progress dialog or the refresh indicator.
		MarketClient.getInstance().genEnerShopInfos(new IHttpCallBack() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response;
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("utf-8"));
				} else {
					response = "server error";
				}
				MarketParser.getInstance().getRetCode(1010, response, new OperationCallback<DataResult>() {

					@Override
					public void onResult(DataResult result) {
						Map<String, Object> response = (Map<String, Object>) result.getData();
						// Rows are taken only when data and resCode are both present and resCode
						// is non-zero. In every other case the list is left as it was.
						if (response.get("data") != null && response.get("resCode") != null && (int) response.get("resCode") != 0) {
							if (PrivateGoodsFragment.this.page == 0) {
								mlist.clear();
							}
							// Here data is the product list itself, not a map as in the code 1039
							// reply.
							List<ProductInfo> resultList = (List<ProductInfo>) response.get("data");
							mlist.addAll(resultList);
							madapter.notifyDataSetChanged();
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The toast is wrapped in try/catch, so any exception while building or showing it
				// is only printed.
				try {
					Toast.makeText(getActivity(), "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, data);
	}

	/**
	 * An inner, non-static class, so its click handler can call the fragment's getActivity and
	 * startActivity. It reads from the list given to its constructor and reuses row views through
	 * a ViewHolder stored as the row's tag.
	 */
	public class GoodsAdapter extends BaseAdapter {
		private List<ProductInfo> mlist;
		private Context mContext;

		public GoodsAdapter(Context mcontext, List<ProductInfo> mlist) {
			this.mlist = mlist;
			this.mContext = mcontext;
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
			// The position doubles as the id, so ids shift whenever the list is cleared or
			// changed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its child views are looked up once. A recycled row reuses
			// the holder from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_recommend_goods, null);
				holder.mIvImg = (ImageView) convertView.findViewById(R.id.ivImg);
				holder.mTvGoodsTitle = (TextView) convertView.findViewById(R.id.tvGoodsTitle);
				holder.mTvGoodContent = (TextView) convertView.findViewById(R.id.tvGoodContent);
				holder.mRating = (RatingBar) convertView.findViewById(R.id.rating);
				holder.mTvRatingTxt = (TextView) convertView.findViewById(R.id.tvRatingTxt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Images are cached in memory and on disk, and the rounded displayer with radius 0
			// draws square corners.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0))
					.build();
			ImageLoader.getInstance().displayImage(
					mlist.get(position).getThumbUrl(),
					holder.mIvImg, options);
			// getGrade is a string parsed to a float, so a grade that is not numeric throws
			// NumberFormatException.
			holder.mRating.setRating(Float.parseFloat(mlist.get(position)
					.getGrade()));
			holder.mTvGoodsTitle.setText(mlist.get(position).getProductName());
			holder.mTvRatingTxt.setText(mlist.get(position).getCommentNum() + "人评论");

			// A fresh listener is set on every bind, so a recycled row opens the product at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), GoodsDetailActivity.class);
					intent.putExtra("goodsid", mlist.get(position).getId());
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views so getView skips findViewById on recycled rows.
		 */
		private class ViewHolder {
			private ImageView mIvImg;
			private TextView mTvGoodsTitle;
			private TextView mTvGoodContent;
			private RatingBar mRating;
			private TextView mTvRatingTxt;
		}
	}
}
