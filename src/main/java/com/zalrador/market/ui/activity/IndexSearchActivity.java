/*
 * Searches products by keyword with paged pull-to-refresh results and a grid of hot keywords
 * fetched when the screen opens. getHotList sends request code 1062 and replaces hotList in place;
 * doSearch sends request code 1061 with the school id, pageNum, the keyword and an upDownFlag of 0
 * for a button or hot-key search, 1 for pull-down and 2 for pull-up. dataList and hotList are
 * created once and handed to their adapters, so replies mutate them and then call
 * notifyDataSetChanged. pageNum is shared by all search paths: page 0 replies clear the rows,
 * later pages append, and failed or empty pull-ups step it back.
 */
package com.zalrador.market.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.zalrador.market.ui.adapter.HotKeyAdapter;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.utils.PreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class IndexSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ImageView btnBack;
	/**
	 * Shown only when a search reply lacks data or resCode and no rows remain; hidden again at the
	 * start of each parsed reply.
	 */
	private TextView tvEmpty;
	private TextView btnSearch;
	private EditText etKey;
	private PullToRefreshListView listView;
	private GridView gridHot;
	private GoodsAdapter goodsAdapter;
	private HotKeyAdapter hotKeyAdapter;

	/**
	 * Backing list handed to goodsAdapter; cleared for page 0 replies and appended to for every
	 * non-empty page.
	 */
	private List<ProductInfo> dataList;
	/**
	 * Backing list handed to hotKeyAdapter; replaced only when the hot keyword reply has at least
	 * one entry.
	 */
	private List<String> hotList;

	/**
	 * Zero-based page index sent as "page". Pull-down and a button or hot-key search reset it to 0
	 * and pull-up advances it by one.
	 */
	private int pageNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		initData();
		addListener();
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btn_img_left);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		etKey = (EditText) findViewById(R.id.et_key);
		btnSearch = (TextView) findViewById(R.id.btn_search);
		listView = (PullToRefreshListView) findViewById(R.id.list_search);
		// BOTH enables pull-down and pull-up, which the OnRefreshListener2 in addListener handles
		// separately.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		gridHot = (GridView) findViewById(R.id.grid_hot);
	}

	private void initData() {
		dataList = new ArrayList<ProductInfo>();
		hotList = new ArrayList<String>();
		hotKeyAdapter = new HotKeyAdapter(this, hotList);

		goodsAdapter = new GoodsAdapter(this, dataList);
		listView.setAdapter(goodsAdapter);
		gridHot.setAdapter(hotKeyAdapter);
		// Hot keywords load once here; the grid stays empty until the reply arrives.
		getHotList();
	}

	private void addListener() {
		btnBack.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		gridHot.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reset here because doSearch resets pageNum only for flag 0; flag 1 then asks for
				// page 0 and its reply clears the rows.
				pageNum = 0;
				// Pulls send the raw text of etKey with no trim and no emptiness check, unlike the
				// search button.
				doSearch(etKey.getText().toString(), 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum++;
				// upDownFlag 2 means load the next page. pageNum goes up before the request and is
				// lowered again if the request fails or returns nothing.
				doSearch(etKey.getText().toString(), 2);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_img_left:
			this.onBackPressed();
			break;
		case R.id.btn_search:
			// The keyword is trimmed before both the emptiness check and the request.
			String key = etKey.getText().toString().trim();
			if (!TextUtils.isEmpty(key)) {
				// upDownFlag 0 means a fresh search from page 0; its results replace the list.
				doSearch(key, 0);
			} else {
				Toast.makeText(IndexSearchActivity.this, "关键字不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void getHotList() {
		Map<String, String> data = new HashMap<String, String>();
		// No json field is sent; the code alone selects the hot keyword request.
		data.put("code", String.valueOf(1062));
		MarketClient.getInstance().indexSearch(new IHttpCallBack() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = "";
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("utf-8"));
				} else {
					response = "server error";
				}
				MarketParser.getInstance().getRetCode(1062, response, new OperationCallback<DataResult>() {
					@Override
					public void onResult(DataResult result) {
						Map<String, Object> response = (Map<String, Object>) result.getData();
						// Both data and resCode must be present; otherwise the reply is dropped
						// and the grid keeps its current entries.
						if (response.get("data") != null && response.get("resCode") != null) {
							if ((Integer) response.get("resCode") == 0) {
								Toast.makeText(IndexSearchActivity.this, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
							} else {
								List<String> resultList = (List<String>) response.get("data");
								// A null or empty keyword list keeps the previous entries instead
								// of clearing the grid.
								if (resultList != null && resultList.size() > 0) {
									hotList.clear();
									hotList.addAll(resultList);
									hotKeyAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				try {
					Toast.makeText(IndexSearchActivity.this, "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, data);
	}

	private void doSearch(String key, final int flag) {
		// Only flag 0 resets the page here; flag 1 relies on the caller's reset and flag 2 on the
		// caller having already advanced pageNum.
		if (flag == 0) {
			pageNum = 0;
		}
		JSONObject obj = new JSONObject();
		try {
			// Read without a default, so whatever PreferencesUtils returns for a missing key is
			// sent as schoolId.
			obj.put("schoolId", PreferencesUtils.getString(IndexSearchActivity.this, Constants.USER_ADDRESS_ID));
			obj.put("page", pageNum);
			obj.put("search", key);
			// upDownFlag goes out as a string, while page is sent as a JSON number.
			obj.put("upDownFlag", String.valueOf(flag));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> data = new HashMap<String, String>();
		data.put("code", String.valueOf(1061));
		data.put("json", obj.toString());
		MarketClient.getInstance().indexSearch(new IHttpCallBack() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Stops the pull indicator before anything else, so it ends whatever the parser
				// later does with the reply.
				listView.onRefreshComplete();
				// Rows are cleared for every reply of page 0: a fresh search or a pull-down.
				if (pageNum == 0) {
					dataList.clear();
					goodsAdapter.notifyDataSetChanged();
				}
				String response = "";
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("utf-8"));
				} else {
					response = "server error";
				}
				MarketParser.getInstance().getRetCode(1061, response, new OperationCallback<DataResult>() {
					@Override
					public void onResult(DataResult result) {
						// Hidden on every parsed reply and shown again only in the branch below
						// where data or resCode is missing.
						tvEmpty.setVisibility(View.GONE);
						Map<String, Object> response = (Map<String, Object>) result.getData();
						if (response.get("data") != null && response.get("resCode") != null) {
							if ((Integer) response.get("resCode") == 0) {
								// Worked example: at page 2 a pull-up sets pageNum to 3; a resCode
								// of 0 brings it back to 2, so the next pull-up asks for page 3
								// again.
								if (flag == 2) {
									pageNum--;
								}
								Toast.makeText(IndexSearchActivity.this, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
							} else {
								List<ProductInfo> resultList = (List<ProductInfo>) response.get("data");
								// Rows are only appended here; page 0 replies cleared the list
								// before parsing, so a fresh search shows just its new rows.
								if (resultList != null && resultList.size() > 0) {
									dataList.addAll(resultList);
									goodsAdapter.notifyDataSetChanged();
								} else if (flag == 2) {
									pageNum--;
								}
							}
						} else {
							if (flag == 2) {
								pageNum--;
							}
							// Refreshes the list although nothing was added, then shows tvEmpty
							// only if no rows remain, as after a page 0 reply that cleared them.
							goodsAdapter.notifyDataSetChanged();
							if (dataList.size() == 0) {
								tvEmpty.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				try {
					// The indicator is stopped and a pull-up's page advance undone here too,
					// because onSuccess never runs for this request.
					listView.onRefreshComplete();
					if (flag == 2) {
						pageNum--;
					}
					Toast.makeText(IndexSearchActivity.this, "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Runs a fresh search for the hot keyword and puts it into etKey, so a later pull searches
		// the same keyword.
		etKey.setText(hotList.get(position));
		doSearch(hotList.get(position), 0);
	}

	/**
	 * 适配器
	 */
	public class GoodsAdapter extends BaseAdapter {

		/**
		 * Same list object as the activity's dataList, so its clear and addAll calls show here
		 * after notifyDataSetChanged.
		 */
		private List<ProductInfo> mlist;
		private Context mContext;

		public GoodsAdapter(Context mcontext, List<ProductInfo> mlist) {
			this.mlist = mlist;
			mContext = mcontext;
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
			// Row ids are just positions, so they shift whenever rows are added or cleared.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and looked up only for a new row; a recycled row reuses the
			// ViewHolder kept in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_goods, null);
				holder.mIvImg = (ImageView) convertView.findViewById(R.id.ivImg);
				holder.mTvGoodsTitle = (TextView) convertView.findViewById(R.id.tvGoodsTitle);
				holder.mTvGoodContent = (TextView) convertView.findViewById(R.id.tvGoodContent);
				holder.mRating = (RatingBar) convertView.findViewById(R.id.rating);
				holder.mTvRatingTxt = (TextView) convertView.findViewById(R.id.tvRatingTxt);
				holder.tvjg = (TextView) convertView.findViewById(R.id.tvjg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Options are rebuilt on every bind; the default image covers loading, an empty URI
			// and a failed load.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_default)
					.showImageForEmptyUri(R.mipmap.ic_default).showImageOnFail(R.mipmap.ic_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0)).build();
			ImageLoader.getInstance().displayImage(mlist.get(position).getThumbUrl(), holder.mIvImg, options);

			holder.tvjg.setText("价格:￥" + mlist.get(position).getPrice());
			// getGrade must hold a number as text; Float.parseFloat throws NumberFormatException
			// for other text and NullPointerException for null.
			holder.mRating.setRating(Float.parseFloat(mlist.get(position).getGrade()));
			holder.mTvGoodsTitle.setText(mlist.get(position).getProductName());
			holder.mTvRatingTxt.setText(mlist.get(position).getCommentNum() + "人评论");
			// A new listener is set on each bind, so a recycled row opens the product now at
			// position, passing its id as "goodsid" to GoodsDetailActivity.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(IndexSearchActivity.this, GoodsDetailActivity.class);
					intent.putExtra("goodsid", mlist.get(position).getId());
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Caches a row's child views so getView skips findViewById when the row is recycled.
		 */
		private class ViewHolder {
			private ImageView mIvImg;
			private TextView mTvGoodsTitle, mTvGoodContent, mTvRatingTxt;
			private RatingBar mRating;
			private TextView itemPirce;

			private TextView tvjg;
		}
	}

}
