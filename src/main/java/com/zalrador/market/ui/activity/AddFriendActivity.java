/*
 * Lets the user search for people by keyword and send a friend request by tapping a result. A
 * search posts request code 1049 through MarketClient.searchFriend, hands the reply to
 * MarketParser, and copies the parsed FriendInfo list into dataList, showing tvEmpty when nothing
 * is there. A tap posts code 1050 with the stored user id and the chosen result's id, and the
 * server's message appears in a dialog. HTTP failures show the status code in a toast.
 */
package com.zalrador.market.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.FriendInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.adapter.FriendListAdapter;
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

/**
 * Activity of add new friend
 */
public class AddFriendActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private TextView btnSearch;
	private EditText etKey;
	private TextView tvEmpty;
	private ListView listView;
	/**
	 * Rows shown by friendListAdapter; search results are written into this same list and followed
	 * by notifyDataSetChanged, and onItemClick indexes it by position.
	 */
	private List<FriendInfo> dataList;
	private FriendListAdapter friendListAdapter;

	/**
	 * initData must follow initView, since it sets the adapter on listView, which initView looks
	 * up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		initView();
		initData();
		addListener();
	}

	private void initView() {
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		etKey = (EditText) findViewById(R.id.et_key);
		btnSearch = (TextView) findViewById(R.id.btn_search);
		listView = (ListView) findViewById(R.id.list_friend);

	}

	private void initData() {
		dataList = new ArrayList<FriendInfo>();
		friendListAdapter = new FriendListAdapter(AddFriendActivity.this,
				dataList);
		listView.setAdapter(friendListAdapter);

	}

	private void addListener() {
		// Clicks arrive in onClick below, which first hands them to BaseActivity.
		btnSearch.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_search:
			// Trimmed first, so a keyword made only of spaces counts as empty and is rejected with
			// a toast.
			String key = etKey.getText().toString().trim();
			if (!TextUtils.isEmpty(key)) {
				doSearch(key);
			} else {
				Toast.makeText(this, "关键字不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void doSearch(String key) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("keyword", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> data = new HashMap<String, String>();
		// Request code 1049 is also the id passed to MarketParser below; the keyword travels as a
		// JSON string under "json".
		data.put("code", String.valueOf(1049));
		data.put("json", obj.toString());

		MarketClient.getInstance().searchFriend(new IHttpCallBack() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response;
				if (statusCode == HttpStatus.SC_OK)
					response = new String(responseBody, Charset.forName("utf-8"));
				else
					response = "server error";
				MarketParser.getInstance().getRetCode(1049, response,
						new OperationCallback<DataResult>() {

							@Override
							public void onResult(DataResult result) {
								Map<String, Object> response = (Map<String, Object>) result
										.getData();
								// Without a resCode, the previous results stay in the list and
								// only the empty text is shown.
								if (response.get("resCode") != null) {
									// resCode 0 is treated as a failed request, and the list is
									// cleared so earlier results do not linger.
									if ((int) response.get("resCode") == 0) {
										Toast.makeText(AddFriendActivity.this,
												"数据请求失败，请稍后重试", Toast.LENGTH_SHORT)
												.show();
										// 没有找到时不再显示上一次搜索的结果
										dataList.clear();
										friendListAdapter.notifyDataSetChanged();
										tvEmpty.setVisibility(View.VISIBLE);
									} else {
										List<FriendInfo> resultList = (List<FriendInfo>) response
												.get("data");
										// Cleared before adding, so results replace rather than
										// append; a null or empty result list leaves it empty and
										// tvEmpty visible.
										dataList.clear();
										if (resultList != null
												&& resultList.size() > 0) {
											dataList.addAll(resultList);
										}
										friendListAdapter.notifyDataSetChanged();
										tvEmpty.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
									}
								} else {
									tvEmpty.setVisibility(View.VISIBLE);
								}

							}

						});

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Wrapped in try so an exception while building the message, such as one from a
				// null responseBody, is caught and printed instead of escaping the callback.
				try {
					Toast.makeText(
							AddFriendActivity.this,
							"statusCOde=" + statusCode + ",reponseBody="
									+ responseBody.toString(),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes dataList directly, so the list must stay in step with what the adapter
		// shows.
		addFriend(dataList.get(position).id);
	}

	private void addFriend(String userId) {
		JSONObject obj = new JSONObject();
		try {
			// id is the signed-in user's id read from preferences; userId is the chosen search
			// result.
			obj.put("id", PreferencesUtils.getString(this,Constants.USER_ID));
			obj.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> data = new HashMap<String, String>();
		data.put("code", String.valueOf(1050));
		data.put("json", obj.toString());
		MarketClient.getInstance().addFriend(new IHttpCallBack() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response;
				if (statusCode == HttpStatus.SC_OK)
					response = new String(responseBody, Charset.forName("utf-8"));
				else
					response = "server error";
				MarketParser.getInstance().getRetCode(1050, response,
						new OperationCallback<DataResult>() {

							@Override
							public void onResult(DataResult result) {
								Map<String, Object> response = (Map<String, Object>) result
										.getData();
								// Each branch shows the server's msg text in a dialog, so resCode
								// does not change what the user sees.
								if (response.get("resCode") != null) {
									if ((int) response.get("resCode") == 0) {
										DialogUtil.alertDialog(AddFriendActivity.this, response.get("msg").toString(), true);
									} else {
										DialogUtil.alertDialog(AddFriendActivity.this, response.get("msg").toString(), true);
									}
								} else {
									DialogUtil.alertDialog(AddFriendActivity.this, response.get("msg").toString(), true);
								}
								
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				try {
					Toast.makeText(
							AddFriendActivity.this,
							"statusCOde=" + statusCode + ",reponseBody="
									+ responseBody.toString(),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		}, data);
	}
}
