/*
 * Shows one community post passed in through the launching Intent, lists its comments and image
 * thumbnails, and lets the user post a comment. onCreate binds the views first, then fills them
 * from the Serializable Community under "data", then attaches listeners; the grid click reads
 * community, so it depends on initDatas having run. doSend posts the typed text with the post id
 * and the stored user id as request code 1034, hands the reply to MarketParser, and closes the
 * screen when the parsed resCode is non-zero.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.Comment;
import com.zalrador.market.model.Community;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.adapter.HuaTiAdapter;
import com.zalrador.market.ui.adapter.ImageviewAdapter;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.wedigets.CircleImageView;
import com.zalrador.market.ui.common.wedigets.NoScrollGridView;
import com.zalrador.market.ui.common.wedigets.NoScrollListView;
import com.zalrador.market.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaTiActivity extends BaseActivity {

	private ImageView btnBack;
	private NoScrollListView noScrollListView;
	private EditText etContent;
	private Button btnSend;
	private NoScrollGridView noScrollGridView;
	private HuaTiAdapter huaTiAdapter;
	private ImageviewAdapter imageviewAdapter;
	// item
	private CircleImageView itemImage;
	private TextView itemName, itemTitle, itemTime, itemContent;

	/**
	 * Refers to community.commentContent itself rather than a copy, and is handed to HuaTiAdapter
	 * as its data.
	 */
	private List<Comment> dataList;

	/**
	 * Post id from the "id" extra, sent back as "id" when commenting; getStringExtra gives null if
	 * the extra is absent.
	 */
	private String id;
	private Community community;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huati);
		initViews();
		initDatas();
		addListeners();
	}

	private void initViews() {
		btnBack = (ImageView) findViewById(R.id.btn_img_left);
		noScrollListView = (NoScrollListView) findViewById(R.id.list_comment);
		etContent = (EditText) findViewById(R.id.et_content);
		btnSend = (Button) findViewById(R.id.btn_send);

		itemImage = (CircleImageView) findViewById(R.id.item_image);
		itemName = (TextView) findViewById(R.id.item_name);
		itemTitle = (TextView) findViewById(R.id.item_title);
		itemTime = (TextView) findViewById(R.id.item_time);
		itemContent = (TextView) findViewById(R.id.item_content);
		noScrollGridView = (NoScrollGridView) findViewById(R.id.grid_comment);
	}

	private void initDatas() {
		id = getIntent().getStringExtra("id");
		// The "data" extra must hold a Community; without it community is null and the next line
		// throws a NullPointerException.
		community = (Community) getIntent().getSerializableExtra("data");
		dataList = community.commentContent;
		huaTiAdapter = new HuaTiAdapter(this, dataList);
		noScrollListView.setAdapter(huaTiAdapter);

		// Grid positions match commentImg indexes, which the item click listener relies on to pick
		// the image URL.
		imageviewAdapter = new ImageviewAdapter(this, community.commentImg);
		noScrollGridView.setAdapter(imageviewAdapter);

		ImageLoader mloader = ImageLoader.getInstance();
		// A radius of 0 gives square corners; the user placeholder covers loading, an empty URI
		// and a failed load.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_user)
				.showImageForEmptyUri(R.mipmap.ic_user).showImageOnFail(R.mipmap.ic_user).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
		mloader.displayImage(community.icon, itemImage, options);

		itemName.setText(community.userName);
		itemTitle.setText(community.title);
		itemTime.setText(community.time);
		itemContent.setText(community.centent);
	}

	private void addListeners() {
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes community.commentImg, the same list the grid adapter was built
				// from, and the chosen URL goes to ImageViewActivity as the "url" extra.
				startActivity(new Intent(HuaTiActivity.this, ImageViewActivity.class).putExtra("url", community.commentImg.get(position)));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Lets BaseActivity see the click before the two buttons handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_img_left:
			this.onBackPressed();
			break;
		case R.id.btn_send:
			// Only empty text is rejected; whitespace-only text is still sent, since isEmpty does
			// not trim.
			if (TextUtils.isEmpty(etContent.getText().toString())) {
				Toast.makeText(HuaTiActivity.this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			} else
				doSend();
			break;
		}
	}

	private void doSend() {
		JSONObject obj = new JSONObject();
		try {
			// Falls back to the given default when no user id is stored; the request is sent
			// either way.
			obj.put("userId", PreferencesUtils.getString(HuaTiActivity.this, Constants.USER_ID, ""));
			obj.put("id", id);
			obj.put("centent", etContent.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> data = new HashMap<String, String>();
		// The same 1034 is passed to getRetCode below, so request and parsing name the same
		// operation.
		data.put("code", String.valueOf(1034));
		data.put("json", obj.toString());
		MarketClient.getInstance().viewCommunityInfo(new IHttpCallBack() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = "";
				// A non-200 status still reaches the parser, with the literal "server error" in
				// place of the response bytes.
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("utf-8"));
				} else {
					response = "server error";
				}
				MarketParser.getInstance().getRetCode(1034, response, new OperationCallback<DataResult>() {
					@Override
					public void onResult(DataResult result) {
						Map<String, Object> response = (Map<String, Object>) result.getData();
						// A reply without resCode shows nothing at all; 0 means failure and any
						// other value success.
						if (response.get("resCode") != null) {
							if ((Integer) response.get("resCode") == 0) {
								Toast.makeText(HuaTiActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
							} else {
								// On success the screen is closed first and the toast is raised
								// afterwards with this activity as its context.
								HuaTiActivity.this.onBackPressed();
								Toast.makeText(HuaTiActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The try/catch keeps an exception while building the toast, such as one from a
				// null responseBody, from escaping the callback.
				try {
					Toast.makeText(HuaTiActivity.this, "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, data);
	}
}
