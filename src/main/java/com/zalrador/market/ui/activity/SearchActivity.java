/*
 * Searches shops by keyword within the category named by the "title" extra, and shows a grid of
 * hot keywords fetched once when the screen opens. The search button, a hot-keyword tap and both
 * pull gestures all go through doSearch, which picks one of seven near-identical category methods
 * by that title. Each method builds a JSON request from the shared page counter and a gesture
 * flag, calls its MarketClient endpoint, and passes the response to MarketParser with the same
 * request code. All categories fill the one dataList shown through magicAdapter: a page-0 request
 * empties it first, and later pages append to it.
 */
package com.zalrador.market.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.ShopInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.adapter.HotKeyAdapter;
import com.zalrador.market.ui.adapter.MagicAdapter;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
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
 * 商铺搜索
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ImageView btnBack;
	private TextView tvEmpty, btnSearch;
	private EditText etKey;
	private PullToRefreshListView listView;
	private HotKeyAdapter hotKeyAdapter;
	private GridView gridHot;
	private MagicAdapter magicAdapter;
	/**
	 * Backing list of hotKeyAdapter; it is only refilled in place with clear plus addAll, so the
	 * adapter keeps reading the same list instance.
	 */
	private List<String> hotList;
	/**
	 * Result list shared by every category and handed to magicAdapter; it is cleared when a page-0
	 * request starts and appended to on each non-empty successful response.
	 */
	private List<ShopInfo> dataList;

	/**
	 * Page index sent as "page" in every search. The button, a hot-keyword tap and pull-down set
	 * it to 0. Pull-up increments it before the request, and a pull-up that fails or brings
	 * nothing steps it back down.
	 */
	private int pageNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// initView must run first, because initData and addListener use the view fields it fills.
		initView();
		initData();
		addListener();

	}

	/**
	 * Each cast must match the widget type declared for that id in activity_search, or
	 * findViewById's result fails the cast here.
	 */
	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btn_img_left);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		etKey = (EditText) findViewById(R.id.et_key);
		btnSearch = (TextView) findViewById(R.id.btn_search);
		listView = (PullToRefreshListView) findViewById(R.id.list_search);
		gridHot = (GridView) findViewById(R.id.grid_hot);
	}

	private void initData() {
		dataList = new ArrayList<ShopInfo>();
		hotList = new ArrayList<String>();
		hotKeyAdapter = new HotKeyAdapter(this, hotList);

		// The cast holds because dataList is created as an ArrayList a few lines above.
		magicAdapter = new MagicAdapter(this, (ArrayList<ShopInfo>) dataList);

		listView.setAdapter(magicAdapter);
		gridHot.setAdapter(hotKeyAdapter);
		// Adapters are attached before the hot-list request goes out, so the response can refresh
		// the grid through hotKeyAdapter.
		getHotList();
	}

	private void addListener() {
		// Back and search clicks go to this activity's onClick; taps on hot-grid items go to
		// onItemClick.
		btnBack.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		gridHot.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 0 with flag 1, so the category method clears the list
				// before the fresh first page arrives. The text is used untrimmed here, unlike the
				// button path.
				pageNum = 0;
				doSearch(etKey.getText().toString(), 1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page with flag 2. For example, pageNum 0 becomes 1 and
				// "page" is sent as "1"; if that page is empty or the call fails, pageNum returns
				// to 0, so the next pull-up asks for page 1 again.
				pageNum++;
				doSearch(etKey.getText().toString(), 2);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The base class gets the click first; the cases below only add this screen's own buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_img_left:
			onBackPressed();
			break;
		case R.id.btn_search:
			// Trimming means a key of only spaces counts as empty and is refused with a toast.
			String key = etKey.getText().toString().trim();
			if (!TextUtils.isEmpty(key)) {
				// Flag 0 marks a search from the button rather than from a pull gesture; a new
				// search starts from the first page.
				pageNum = 0;
				doSearch(key, 0);
			} else {
				Toast.makeText(this, "关键字不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 获取热搜列表
	 */
	private void getHotList() {
		// The request map carries only the operation code; the same code 1062 is passed to the
		// parser below so it reads this response.
		Map<String, String> data = new HashMap<String, String>();
		data.put("code", String.valueOf(1062));

		MarketClient.getInstance().indexSearch(new IHttpCallBack() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// When the status is not 200, the placeholder string is handed to the parser
				// instead of the body, and the parser's result decides what happens next.
				String response = "server error";
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("utf-8"));
				}
				// 处理所得数据
				MarketParser.getInstance().getRetCode(1062, response,
						new OperationCallback<DataResult>() {

							@SuppressWarnings("unchecked")
							@Override
							public void onResult(DataResult result) {
								Map<String, Object> response = (Map<String, Object>) result
										.getData();
								// If either entry is missing, the grid is left unchanged with no
								// message.
								if (response.get("data") == null
										|| response.get("resCode") == null) {
									return;
								}

								// A resCode of 0 is treated as failure; any other value counts as
								// success.
								if (((Integer) response.get("resCode"))
										.intValue() == 0) {
									Toast.makeText(SearchActivity.this,
											"数据请求失败，请稍后重试",
											Toast.LENGTH_SHORT).show();
								} else {
									List<String> resultList = (List<String>) response
											.get("data");
									// A null or empty list keeps the previous hot keywords rather
									// than blanking the grid.
									if (resultList == null
											|| resultList.size() <= 0) {
										return;
									}

									// Refilled in place so hotKeyAdapter, built on this same list,
									// sees the new items after the notify.
									hotList.clear();
									hotList.addAll(resultList);
									hotKeyAdapter.notifyDataSetChanged();
								}
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Any exception thrown while building or showing this toast is printed and
				// dropped, so the failure callback cannot end the activity.
				try {
					Toast.makeText(
							SearchActivity.this,
							"statusCOde=" + statusCode + ",reponseBody="
									+ responseBody.toString(),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, data);
	}

	/**
	 * 搜索商品
	 */
	private void doSearch(String key, int flag) {
		// The title extra is read on every search, so the category is fixed by the intent that
		// opened this screen. A title matching none of the cases starts no request.
		String title = getIntent().getStringExtra("title");
		// Each title maps to one category method. All of them share pageNum, dataList and
		// magicAdapter and differ in request code and client call.
		switch (title) {
		case "神奇小店":
			doSearchMagic(key, flag);
			break;
		case "私密":
			doSearchPrivate(key, flag);
			break;
		case "电子3C":
			doSearchElec3c(key, flag);
			break;
		case "日常":
			doSearchDaliy(key, flag);
			break;
		case "食品":
			doSearchFoods(key, flag);
			break;
		case "服务类":
			doSearchService(key, flag);
			break;
		case "附近商家推荐":
			doSearchFjsjtj(key, flag);
			break;
		}
	}

	/**
	 * 神奇小店
	 */
	private void doSearchMagic(String key, int flag) {
		// The progress dialog shown here is dismissed in both onSuccess and onFailure.
		DialogUtil.showProgress(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", String.valueOf(1009));
		try {
			JSONObject object = new JSONObject();
			// The request JSON carries the stored USER_ADDRESS_ID value as schoolId, a fixed type
			// "0", the key, and page and flag as strings.
			object.put("schoolId",
					PreferencesUtils.getString(this, Constants.USER_ADDRESS_ID));
			object.put("type", "0");
			object.put("search", key);
			object.put("page", String.valueOf(pageNum));
			object.put("upDownFlag", String.valueOf(flag));
			map.put("json", object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A page-0 request empties the list before the network call, so the screen shows no old
		// results while the first page loads.
		if (pageNum == 0) {
			dataList.clear();
			magicAdapter.notifyDataSetChanged();
		}
		MarketClient.getInstance().getMagicProducts(new IHttpCallBack() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The refresh header and progress dialog are stopped before parsing, so they end
				// whatever the parsed outcome is.
				listView.onRefreshComplete();
				DialogUtil.dismissProgress();
				String response = "server error";
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("UTF-8"));
				}
				MarketParser.getInstance().getRetCode(1009, response,
						new OperationCallback<DataResult>() {

							@SuppressWarnings("unchecked")
							@Override
							public void onResult(DataResult result) {
								Map<String, Object> response = (Map<String, Object>) result
										.getData();
								// On resCode 0 only a pull-up (flag 2) is rolled back. Flags 0 and
								// 1 already sent page 0, so there is nothing to undo.
								if (((Integer) response.get("resCode"))
										.intValue() == 0) {
									if (flag == 2) {
										pageNum--;
									}
									return;
								}
								List<ShopInfo> shopInfoList = (List<ShopInfo>) response
										.get("data");
								// An empty page means there is no more data. For example, after a
								// pull-up to page 3 returns nothing, pageNum goes back to 2 and
								// the list stays as it was.
								if (shopInfoList == null
										|| shopInfoList.size() <= 0) {
									if (flag == 2) {
										pageNum--;
									}
									return;
								}
								// Results are appended, so for pages after 0 they follow the items
								// already shown.
								dataList.addAll(shopInfoList);
								magicAdapter.notifyDataSetChanged();
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the dialog and pull header are stopped first, then a pull-up's page
				// increment is undone.
				DialogUtil.dismissProgress();
				listView.onRefreshComplete();
				if (flag == 2) {
					pageNum--;
				}
				// The toast appears only when NetWorkUtil reports no network; other failures end
				// silently.
				if (!NetWorkUtil.isNetWorkAvailable(SearchActivity.this)) {
					Toast.makeText(SearchActivity.this, "网络不给力,请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, map);
	}

	/**
	 * 私密
	 */
	private void doSearchPrivate(String key, int flag) {
		// Same flow as doSearchMagic, but with request code 1020 sent to getPrivateClassShop and
		// used again for parsing.
		DialogUtil.showProgress(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", String.valueOf(1020));
		try {
			JSONObject object = new JSONObject();
			object.put("schoolId",
					PreferencesUtils.getString(this, Constants.USER_ADDRESS_ID));
			object.put("type", "0");
			object.put("search", key);
			object.put("page", String.valueOf(pageNum));
			object.put("upDownFlag", String.valueOf(flag));
			map.put("json", object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A pull-down also reaches here with pageNum 0, so it empties the shared list just as a
		// new button search does.
		if (pageNum == 0) {
			dataList.clear();
			magicAdapter.notifyDataSetChanged();
		}
		MarketClient.getInstance().getPrivateClassShop(new IHttpCallBack() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				listView.onRefreshComplete();
				DialogUtil.dismissProgress();
				String response = "server error";
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("UTF-8"));
				}
				// The parser is given the same code as the request map, so both sides refer to the
				// one operation.
				MarketParser.getInstance().getRetCode(1020, response,
						new OperationCallback<DataResult>() {

							@SuppressWarnings("unchecked")
							@Override
							public void onResult(DataResult result) {
								Map<String, Object> response = (Map<String, Object>) result
										.getData();
								if (((Integer) response.get("resCode"))
										.intValue() == 0) {
									if (flag == 2) {
										pageNum--;
									}
									return;
								}
								List<ShopInfo> shopInfoList = (List<ShopInfo>) response
										.get("data");
								if (shopInfoList == null
										|| shopInfoList.size() <= 0) {
									if (flag == 2) {
										pageNum--;
									}
									return;
								}
								dataList.addAll(shopInfoList);
								magicAdapter.notifyDataSetChanged();
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				DialogUtil.dismissProgress();
				listView.onRefreshComplete();
				if (flag == 2) {
					pageNum--;
				}
				if (!NetWorkUtil.isNetWorkAvailable(SearchActivity.this)) {
					Toast.makeText(SearchActivity.this, "网络不给力,请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, map);
	}

	/**
	 * 电子3c
	 */
	private void doSearchElec3c(String key, int flag) {
		// Same flow as the other category searches, with request code 1006 and get3CProduct.
		DialogUtil.showProgress(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", String.valueOf(1006));
		try {
			JSONObject object = new JSONObject();
			object.put("schoolId",
					PreferencesUtils.getString(this, Constants.USER_ADDRESS_ID));
			object.put("type", "0");
			object.put("search", key);
			object.put("page", String.valueOf(pageNum));
			object.put("upDownFlag", String.valueOf(flag));
			map.put("json", object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (pageNum == 0) {
			dataList.clear();
			magicAdapter.notifyDataSetChanged();
		}
		// The anonymous callback reads flag from the enclosing call, so each response adjusts
		// pageNum for the gesture that started it.
		MarketClient.getInstance().get3CProduct(new IHttpCallBack() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				listView.onRefreshComplete();
				DialogUtil.dismissProgress();
				String response = "server error";
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("UTF-8"));
				}

				MarketParser.getInstance().getRetCode(1006, response,
						new OperationCallback<DataResult>() {

							@SuppressWarnings("unchecked")
							@Override
							public void onResult(DataResult result) {
								Map<String, Object> response = (Map<String, Object>) result
										.getData();
								if (((Integer) response.get("resCode"))
										.intValue() == 0) {
									// Rolling back only on flag 2 keeps pageNum equal to the last
									// page that actually loaded.
									if (flag == 2) {
										pageNum--;
									}
									return;
								}
								List<ShopInfo> shopInfoList = (List<ShopInfo>) response
										.get("data");
								if (shopInfoList == null
										|| shopInfoList.size() <= 0) {
									if (flag == 2) {
										pageNum--;
									}
									return;
								}
								dataList.addAll(shopInfoList);
								magicAdapter.notifyDataSetChanged();
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				DialogUtil.dismissProgress();
				listView.onRefreshComplete();
				if (flag == 2) {
					pageNum--;
				}
				if (!NetWorkUtil.isNetWorkAvailable(SearchActivity.this)) {
					Toast.makeText(SearchActivity.this, "网络不给力,请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, map);
	}

	/**
	 * 食品
	 */
	private void doSearchFoods(String key, int flag) {
		// Same flow as the other category searches, with request code 1019 and getFoodClassShop.
		DialogUtil.showProgress(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", String.valueOf(1019));
		try {
			JSONObject object = new JSONObject();
			object.put("schoolId",
					PreferencesUtils.getString(this, Constants.USER_ADDRESS_ID));
			object.put("type", "0");
			object.put("search", key);
			object.put("page", String.valueOf(pageNum));
			object.put("upDownFlag", String.valueOf(flag));
			map.put("json", object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (pageNum == 0) {
			dataList.clear();
			magicAdapter.notifyDataSetChanged();
		}
		MarketClient.getInstance().getFoodClassShop(new IHttpCallBack() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The pull header is completed even when the search came from the button and no
				// pull was in progress.
				listView.onRefreshComplete();
				DialogUtil.dismissProgress();
				String response = "server error";
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("UTF-8"));
				}
				MarketParser.getInstance().getRetCode(1019, response,
						new OperationCallback<DataResult>() {

							@SuppressWarnings("unchecked")
							@Override
							public void onResult(DataResult result) {
								Map<String, Object> response = (Map<String, Object>) result
										.getData();
								if (((Integer) response.get("resCode"))
										.intValue() == 0) {
									if (flag == 2) {
										pageNum--;
									}
									return;
								}
								List<ShopInfo> shopInfoList = (List<ShopInfo>) response
										.get("data");
								if (shopInfoList == null
										|| shopInfoList.size() <= 0) {
									// A pull-up past the last page leaves pageNum where it was
									// before the gesture.
									if (flag == 2) {
										pageNum--;
									}
									return;
								}
								dataList.addAll(shopInfoList);
								magicAdapter.notifyDataSetChanged();
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				DialogUtil.dismissProgress();
				listView.onRefreshComplete();
				if (flag == 2) {
					pageNum--;
				}
				if (!NetWorkUtil.isNetWorkAvailable(SearchActivity.this)) {
					Toast.makeText(SearchActivity.this, "网络不给力,请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, map);
	}

	/**
	 * 附近商家推荐
	 */
	private void doSearchFjsjtj(String key, int flag) {
		// Same flow as the other category searches, with enterNearByShops as the client call.
		DialogUtil.showProgress(this);
		Map<String, String> map = new HashMap<String, String>();
		// Request code 1044 (the nearby-shops list); the parser below uses the same value.
		map.put("code", String.valueOf(1044));
		try {
			JSONObject object = new JSONObject();
			object.put("schoolId",
					PreferencesUtils.getString(this, Constants.USER_ADDRESS_ID));
			object.put("type", "0");
			object.put("search", key);
			object.put("page", String.valueOf(pageNum));
			object.put("upDownFlag", String.valueOf(flag));
			map.put("json", object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (pageNum == 0) {
			dataList.clear();
			magicAdapter.notifyDataSetChanged();
		}
		// Results from this endpoint are also parsed as ShopInfo items and shown through
		// magicAdapter, like every other category.
		MarketClient.getInstance().enterNearByShops(new IHttpCallBack() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				listView.onRefreshComplete();
				DialogUtil.dismissProgress();
				String response = "server error";
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("UTF-8"));
				}
				MarketParser.getInstance().getRetCode(1044, response,
						new OperationCallback<DataResult>() {
							@SuppressWarnings("unchecked")
							@Override
							public void onResult(DataResult result) {
								Map<String, Object> response = (Map<String, Object>) result
										.getData();
								if (((Integer) response.get("resCode"))
										.intValue() == 0) {
									if (flag == 2) {
										pageNum--;
									}
									return;
								}
								List<ShopInfo> shopInfoList = (List<ShopInfo>) response
										.get("data");
								if (shopInfoList == null
										|| shopInfoList.size() <= 0) {
									if (flag == 2) {
										pageNum--;
									}
									return;
								}
								dataList.addAll(shopInfoList);
								magicAdapter.notifyDataSetChanged();
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				DialogUtil.dismissProgress();
				listView.onRefreshComplete();
				if (flag == 2) {
					pageNum--;
				}
				if (!NetWorkUtil.isNetWorkAvailable(SearchActivity.this)) {
					Toast.makeText(SearchActivity.this, "网络不给力,请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, map);
	}

	/**
	 * 服务类
	 */
	private void doSearchService(String key, int flag) {
		// Same flow as the other category searches, with request code 1008 and getServiceProducts.
		DialogUtil.showProgress(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", String.valueOf(1008));
		try {
			JSONObject object = new JSONObject();
			object.put("schoolId",
					PreferencesUtils.getString(this, Constants.USER_ADDRESS_ID));
			object.put("type", "0");
			object.put("search", key);
			object.put("page", String.valueOf(pageNum));
			object.put("upDownFlag", String.valueOf(flag));
			map.put("json", object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Clearing here instead of on response means a failed page-0 request leaves the list
		// empty.
		if (pageNum == 0) {
			dataList.clear();
			magicAdapter.notifyDataSetChanged();
		}
		MarketClient.getInstance().getServiceProducts(new IHttpCallBack() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				listView.onRefreshComplete();
				DialogUtil.dismissProgress();
				String response = "server error";
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("UTF-8"));
				}
				MarketParser.getInstance().getRetCode(1008, response,
						new OperationCallback<DataResult>() {
							@SuppressWarnings("unchecked")
							@Override
							public void onResult(DataResult result) {
								Map<String, Object> response = (Map<String, Object>) result
										.getData();
								if (((Integer) response.get("resCode"))
										.intValue() == 0) {
									if (flag == 2) {
										pageNum--;
									}
									return;
								}
								List<ShopInfo> shopInfoList = (List<ShopInfo>) response
										.get("data");
								if (shopInfoList == null
										|| shopInfoList.size() <= 0) {
									if (flag == 2) {
										pageNum--;
									}
									return;
								}
								// notifyDataSetChanged is needed after addAll because the adapter
								// shares this list and is not told of direct changes.
								dataList.addAll(shopInfoList);
								magicAdapter.notifyDataSetChanged();
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				DialogUtil.dismissProgress();
				listView.onRefreshComplete();
				if (flag == 2) {
					pageNum--;
				}
				if (!NetWorkUtil.isNetWorkAvailable(SearchActivity.this)) {
					Toast.makeText(SearchActivity.this, "网络不给力,请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, map);
	}

	/**
	 * 日常
	 */
	private void doSearchDaliy(String key, int flag) {
		// Same flow as the other category searches, with request code 1036 and getDailyShops.
		DialogUtil.showProgress(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", String.valueOf(1036));
		try {
			JSONObject object = new JSONObject();
			object.put("schoolId",
					PreferencesUtils.getString(this, Constants.USER_ADDRESS_ID));
			object.put("type", "0");
			object.put("search", key);
			object.put("page", String.valueOf(pageNum));
			object.put("upDownFlag", String.valueOf(flag));
			map.put("json", object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (pageNum == 0) {
			dataList.clear();
			magicAdapter.notifyDataSetChanged();
		}
		// Sharing pageNum across methods works because every search on this screen goes to the one
		// category picked by the title.
		MarketClient.getInstance().getDailyShops(new IHttpCallBack() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				listView.onRefreshComplete();
				DialogUtil.dismissProgress();
				String response = "server error";
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("UTF-8"));
				}
				MarketParser.getInstance().getRetCode(1036, response,
						new OperationCallback<DataResult>() {
							@SuppressWarnings("unchecked")
							@Override
							public void onResult(DataResult result) {
								Map<String, Object> response = (Map<String, Object>) result
										.getData();
								if (((Integer) response.get("resCode"))
										.intValue() == 0) {
									if (flag == 2) {
										pageNum--;
									}
									return;
								}
								List<ShopInfo> shopInfoList = (List<ShopInfo>) response
										.get("data");
								if (shopInfoList == null
										|| shopInfoList.size() <= 0) {
									if (flag == 2) {
										pageNum--;
									}
									return;
								}
								dataList.addAll(shopInfoList);
								magicAdapter.notifyDataSetChanged();
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				DialogUtil.dismissProgress();
				listView.onRefreshComplete();
				if (flag == 2) {
					pageNum--;
				}
				// With a network present, a failed request clears any spinner and leaves the list
				// as it was, with no message.
				if (!NetWorkUtil.isNetWorkAvailable(SearchActivity.this)) {
					Toast.makeText(SearchActivity.this, "网络不给力,请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, map);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A hot keyword is searched directly with flag 0 and put into the edit box, so a later
		// pull searches the same keyword.
		pageNum = 0;
		// The position indexes hotList directly, which lines up with the grid because
		// hotKeyAdapter was built on this same list.
		etKey.setText(hotList.get(position));
		doSearch(hotList.get(position), 0);
	}
}
