/*
 * Shows one shop's page: the name and round logo come from intent extras, and a goods list
 * fragment sits in fram_goods and is swapped by three radio tabs. The search box sends its text to
 * whichever fragment was last loaded. A toggle label saves or unsaves the shop. At startup
 * jdugeHasShop asks the server whether the shop is already saved and stores isSelect and the saved
 * record's id. The unsave request needs that id, so after a save the same query runs again to
 * fetch it.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.ShopInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.common.wedigets.CircleBitmapDisplayer;
import com.zalrador.market.ui.fragment.DaliyShopDFragment;
import com.zalrador.market.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

//每日商城 商铺界面
public class DaliyShopDetailActivity extends BaseActivity {

	private RadioGroup mRgDetail;
	private RadioButton mRbDetailall;
	private RadioButton mRbevaluateTime;
	private RadioButton mRbevaluateSW;
	/**
	 * Indicator buttons checked together with the matching tab in mRgDetail, so the line under the
	 * active tab follows the tab.
	 */
	private RadioGroup mRgDetailline;
	private RadioButton mRballLine;
	private RadioButton mRbTIMELine;
	private RadioButton mRbSWLine;
	private LinearLayout mIv_leftimg;
	private EditText mEt_content;
	private TextView mIv_rightimg;
	private RelativeLayout mRelTitle;
	private TextView mTvShopName;
	private LinearLayout mLinFavarite;
	private ImageView mIvCommenHead;
	/**
	 * Read from the "shopId" extra. It goes into the save and status requests and into every
	 * fragment that is created.
	 */
	private String shopId;
	private ShopInfo shopInfo;
	/**
	 * True while the server reports this shop as saved for the user. It changes only inside server
	 * reply handlers and decides which request a tvShop click sends.
	 */
	boolean isSelect=false;

	/**
	 * The list fragment shown most recently; the search handler uses it. It is replaced on every
	 * tab switch and is null until initData runs.
	 */
	DaliyShopDFragment fragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopdetaildily);
		// initView must run before initData, because initData writes into the views looked up
		// here, and checking the first tab there can go through the listener installed here.
		initView();
		initData();
	}

	private void initView() {
		mRgDetail = (RadioGroup) findViewById(R.id.rgDetail);
		mRbDetailall = (RadioButton) findViewById(R.id.rbDetailall);
		mRbevaluateTime = (RadioButton) findViewById(R.id.rbevaluateTime);
		mRbevaluateSW = (RadioButton) findViewById(R.id.rbevaluateSW);
		mRgDetailline = (RadioGroup) findViewById(R.id.rgDetailline);
		mRballLine = (RadioButton) findViewById(R.id.rballLine);
		mRbTIMELine = (RadioButton) findViewById(R.id.rbTIMELine);
		mRbSWLine = (RadioButton) findViewById(R.id.rbSWLine);
		mIv_leftimg = (LinearLayout) findViewById(R.id.iv_leftimg);
		mEt_content = (EditText) findViewById(R.id.et_content);
		mIv_rightimg = (TextView) findViewById(R.id.iv_rightimg);
		mRelTitle = (RelativeLayout) findViewById(R.id.relTitle);
		mTvShopName = (TextView) findViewById(R.id.tvShopName);
		mLinFavarite = (LinearLayout) findViewById(R.id.linFavarite);
		mIvCommenHead = (ImageView) findViewById(R.id.ivCommenHead);
		mIv_leftimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DaliyShopDetailActivity.this.onBackPressed();
			}
		});
		// tvShop is declared further down beside id; it is looked up here so the click handler
		// below can use it.
		tvShop=(TextView) findViewById(R.id.tv_shop);
		mIv_rightimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(DaliyShopDetailActivity.this, TabsActivity.class));
			}
		});

		mEt_content.setImeOptions(EditorInfo.IME_ACTION_SEARCH);// 设置软键盘的搜索按钮
		mEt_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only for the search action, so other keys keep their default editor
				// handling.
				boolean sendHandle = false;
				// 修改回车键功能
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Searches inside the tab loaded last, passing the typed text and 0.
					fragment.doSearch(mEt_content.getText().toString(),0);
					sendHandle = true;
				}
				return sendHandle;
			}

		});
		
		tvShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved: send request code 1028 with the record id from the last status query. Not
				// saved: send request code 1011 with shopId. Both carry userId from preferences
				// inside the "json" string.
				if(isSelect){
					DialogUtil.showProgress(DaliyShopDetailActivity.this);
					Map<String,String> map=new HashMap<String,String>();
					map.put("code",  String.valueOf(1028));
					try {
						JSONObject jsonObject=new JSONObject();
						jsonObject.put("userId",PreferencesUtils.getString(DaliyShopDetailActivity.this,Constants.USER_ID));
						jsonObject.put("id",id);
						map.put("json", jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					MarketClient.getInstance().deleteSavedShop(new IHttpCallBack() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
							DialogUtil.dismissProgress();
							// On a non-200 status the parser receives the literal "server error"
							// instead of the body.
							String jsonData = "";
							if (statusCode == HttpStatus.SC_OK) {
								jsonData = new String(rawJsonResponse, Charset.forName("UTF-8"));
							} else {
								jsonData = "server error";
							}
							MarketParser.getInstance().getRetCode(1028, jsonData, new OperationCallback<DataResult>() {
								@Override
								public void onResult(DataResult dataResult) {
									Map<String,Object> map= (Map<String,Object>)dataResult.getData();
									
									// A resCode of 0 means failure, as the note says; the server's
									// msg is shown in both branches, but only success resets the
									// label and isSelect.
									if((int)map.get("resCode")==0){//失败
										Toast.makeText(DaliyShopDetailActivity.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(DaliyShopDetailActivity.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
										tvShop.setText("收藏店铺");
										isSelect=false;
										
									}
								}
							});
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] rawJsonData, Throwable throwable) {
							DialogUtil.dismissProgress();
							// The toast appears only when no network is available; any other
							// failure just closes the progress dialog.
							if (!NetWorkUtil.isNetWorkAvailable(DaliyShopDetailActivity.this)) {
								Toast.makeText(DaliyShopDetailActivity.this,"网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
							}
						}
					} ,map);
				}else{
				DialogUtil.showProgress(DaliyShopDetailActivity.this);
				Map<String,String> map=new HashMap<String,String>();
				map.put("code",  String.valueOf(1011));
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("userId",PreferencesUtils.getString(DaliyShopDetailActivity.this,Constants.USER_ID));
					jsonObject.put("shopId",shopId);
					map.put("json", jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
					MarketClient.getInstance().getMagicProducts(new IHttpCallBack() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
							DialogUtil.dismissProgress();
							String jsonData = "";
							if (statusCode == HttpStatus.SC_OK) {
								jsonData = new String(rawJsonResponse, Charset.forName("UTF-8"));
							} else {
								jsonData = "server error";
							}
							MarketParser.getInstance().getRetCode(1011, jsonData, new OperationCallback<DataResult>() {
								@Override
								public void onResult(DataResult dataResult) {
									Map<String,Object> map= (Map<String,Object>)dataResult.getData();
									
									if((int)map.get("resCode")==0){//失败
										Toast.makeText(DaliyShopDetailActivity.this, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
									}else{
										// On success the label and flag flip at once. jdugeHasShop
										// then runs so id holds the new record, which a later
										// unsave request sends.
										Toast.makeText(DaliyShopDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
										tvShop.setText("已收藏");
										isSelect=true;
										jdugeHasShop();
									}
								}
							});
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] rawJsonData, Throwable throwable) {
							DialogUtil.dismissProgress();
							if (!NetWorkUtil.isNetWorkAvailable(DaliyShopDetailActivity.this)) {
								Toast.makeText(DaliyShopDetailActivity.this,"网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
							}
						}
					},map);
				}
			}
		});


		mRgDetail.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab creates a new fragment with its own index (0, 1 or 2) and shopId and
				// replaces the current one in fram_goods. The earlier fragment's list and search
				// state are not kept.
				switch (checkedId) {
				case R.id.rbDetailall:
					mRbDetailall.setChecked(true);
					mRballLine.setChecked(true);
					fragment = DaliyShopDFragment.newInstance(0, shopId);
					getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
					break;
				case R.id.rbevaluateTime:
					mRbevaluateTime.setChecked(true);
					mRbTIMELine.setChecked(true);
					fragment = DaliyShopDFragment.newInstance(1, shopId);
					getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
					break;
				case R.id.rbevaluateSW:
					mRbevaluateSW.setChecked(true);
					mRbSWLine.setChecked(true);
					fragment = DaliyShopDFragment.newInstance(2, shopId);
					getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
					break;
				default:
					break;
				}

			}
		});

	}

	private void initData() {
		// If an extra is missing, the getter returns null. For a null logo the image loader falls
		// back to ic_default through showImageForEmptyUri.
		shopId = getIntent().getStringExtra("shopId");
		String shopname = getIntent().getStringExtra("shopname");
		String logo = getIntent().getStringExtra("logo");
		mTvShopName.setText(shopname);
		// 网络图片
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_default)
				.showImageForEmptyUri(R.mipmap.ic_default).showImageOnFail(R.mipmap.ic_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).displayer(new CircleBitmapDisplayer(0)).build();
		ImageLoader.getInstance().displayImage(logo, mIvCommenHead, options);
		
		// Opens on the first tab and loads fragment index 0 directly.
		mRbDetailall.setChecked(true);
		mRballLine.setChecked(true);
		fragment = DaliyShopDFragment.newInstance(0, shopId);
		getSupportFragmentManager().beginTransaction().replace(R.id.fram_goods, fragment).commit();
		
		//判断是否已经收藏
		jdugeHasShop();
	}

	/**
	 * Pager adapter with three titles. getItem builds the fragment for positions 0 to 2 and also
	 * stores it in the activity's fragment field. Any other position returns whatever that field
	 * held.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] TITLES = { "全部", "运动", "美妆" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				fragment = DaliyShopDFragment.newInstance(0, shopId);
			} else if (position == 1) {
				fragment = DaliyShopDFragment.newInstance(1, shopId);
			} else if (position == 2) {
				fragment = DaliyShopDFragment.newInstance(2, shopId);
			}
			return fragment;

		}
	}
	
	TextView tvShop;
	/**
	 * Id of the saved-shop record, taken from the data map of a successful status reply; the
	 * unsave request sends it.
	 */
	String id;
	/**
	 * Sends request code 1066 with userId and shopId and sets isSelect and the label from the
	 * reply. A failed request changes nothing, so the label keeps its layout text.
	 */
	private void jdugeHasShop() {
		Map<String,String> map=new HashMap<String,String>();
		map.put("code",  String.valueOf(1066));
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("userId",PreferencesUtils.getString(DaliyShopDetailActivity.this,Constants.USER_ID));
			jsonObject.put("shopId",shopId);
			map.put("json", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MarketClient.getInstance().getShopHasFav( new IHttpCallBack() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
				DialogUtil.dismissProgress();
				String jsonData = "";
				if (statusCode == HttpStatus.SC_OK) {
					jsonData = new String(rawJsonResponse, Charset.forName("UTF-8"));
				} else {
					jsonData = "server error";
				}
				MarketParser.getInstance().getRetCode(1066, jsonData, new OperationCallback<DataResult>() {
					@Override
					public void onResult(DataResult dataResult) {
						Map<String,Object> map= (Map<String,Object>)dataResult.getData();
						
						if((int)map.get("resCode")==0){//失败
							isSelect=false;
							tvShop.setText("收藏店铺");
						}else{
							isSelect=true;
							tvShop.setText("已收藏");
							// Expects "data" to be a HashMap whose "id" value is a String; any
							// other type fails the cast.
							id = (String)((HashMap<String,Object>)(map.get("data"))).get("id");
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] rawJsonData, Throwable throwable) {
				
			}
		}, map);
	}
}
