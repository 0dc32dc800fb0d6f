/*
 * Builds a marketplace home screen: a rotating banner, the chosen school's name, category
 * shortcuts, and a paged list of recommended goods shown through a child HotGoodsFragment.
 * onCreateView reads the stored school id and shows a school picker on first run, then finds the
 * views, wires the listeners and starts loading. The banner runs through setBanner, which creates
 * the timer task, and getBanner, which fetches code 1003 and starts the timer once banners arrive.
 * Goods come from getGoodsData with code 1004; each page is appended to goodslist, published to
 * Constants.getInstance().goodslist, and drawn by hotListhandler. changeArea stores a newly picked
 * school, reloads page 0 and reports the school to the server with code 1058.
 */
package com.zalrador.market.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.AreaInfo;
import com.zalrador.market.model.Banner;
import com.zalrador.market.model.ProductInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.activity.DailyActivity;
import com.zalrador.market.ui.activity.Elec3CActivity;
import com.zalrador.market.ui.activity.FjsjtjActivity;
import com.zalrador.market.ui.activity.FoodActivity;
import com.zalrador.market.ui.activity.IndexSearchActivity;
import com.zalrador.market.ui.activity.JrzlActivity;
import com.zalrador.market.ui.activity.MagicActivity;
import com.zalrador.market.ui.activity.PrivateActivity;
import com.zalrador.market.ui.activity.ServiceActivity;
import com.zalrador.market.ui.activity.WebActivity;
import com.zalrador.market.ui.adapter.BannerAdapter;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.IntentUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.common.wedigets.CircleIndicator;
import com.zalrador.market.ui.common.wedigets.SchoolAreaHomeDialog;
import com.zalrador.market.utils.PreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every clickable view and switches on the view id.
 */
public class FristPageFragment extends Fragment implements View.OnClickListener {
	private ViewPager mViewPager;
	private CircleIndicator mIndicator;
	private ArrayList<Banner> banners;
	private BannerAdapter mbannerAdapter;
	private LocalBroadcastManager lbm;
	private ImageView mIv_leftimg;
	private TextView tvShowAddress;
	private EditText mEt_content;
	private ImageView mIv_rightimg;
	/**
	 * Static, so it keeps the activity that initView saw most recently, whichever instance set it.
	 */
	public static Context mcontext;
	private LinearLayout mLinlayMagic;
	private LinearLayout mLinlayPrivate;
	private LinearLayout mLinlayElec;
	private LinearLayout mLinlayFood;
	private LinearLayout mLinlayPartTime;
	private LinearLayout mLinlayDaily;
	private LinearLayout mLinlayHot;
	private LinearLayout mLinlayNear;
	private LinearLayout mlinlaySale;
	private LinearLayout mLinlayservice;
	private LinearLayout mLvHot;
	private PullToRefreshScrollView prsScroll;
	/**
	 * Reassigned to a new child transaction each time hotListhandler handles message 2.
	 */
	public static  FragmentTransaction fts;

	private static Fragment fragment;

	/**
	 * Returns one cached instance: the first call creates it and later calls return the same
	 * object, so fields such as page survive unless initView or initData reset them.
	 */
	public static Fragment newInstance() {
		if (fragment == null) {
			fragment = new FristPageFragment();
		}
		return fragment;
	}


	/**
	 * Both are created by setBanner, scheduled only when getBanner succeeds, and cancelled in
	 * onDestroyView.
	 */
	private Timer timer;
	private TimerTask task;

	/**
	 * Written on the timer thread and read by the main-thread handler; it wraps from the last
	 * banner back to 0, e.g. with 3 banners it goes 1, 2, 0, 1.
	 */
	private int bannerCount = 0; // 循环图片当前图片下标
	/**
	 * Zero-based page of goods last requested; pull up raises it before the request, and a failed
	 * or empty load more lowers it again.
	 */
	private int page = 0;

	/**
	 * Holds every page loaded so far and is emptied when a page-0 response arrives.
	 */
	private List<ProductInfo> goodslist;
	/**
	 * School id sent with each goods request and used by the search and part-time links; it is
	 * re-read from preferences in onCreateView, initData and changeArea.
	 */
	private String loactionSchoolId;
	private View rootView;

	@Nullable
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState
	) {
		rootView = inflater.inflate(R.layout.fragment_fristpage, container, false);

		loactionSchoolId = PreferencesUtils.getString(getActivity(), Constants.USER_ADDRESS_ID);

		// IS_FIRST defaults to true, so this picker appears until changeArea stores false.
		if (PreferencesUtils.getBoolean(getActivity(), Constants.IS_FIRST, true)) {

			SchoolAreaHomeDialog areaDialog = new SchoolAreaHomeDialog(getActivity());
			areaDialog.show(new SchoolAreaHomeDialog.OnCheckShcoolAddressistener() {
				@Override
				public void onCheckedShcoolAddress(AreaInfo location) {
					// Only the first school of the picked area is used, here and in changeArea.
					tvShowAddress.setText(location.getSchool().get(0).getSchoolname());
					changeArea(location);
				}
			});

		}
		// initView must run first, because addLisener and initData both use the views it finds.
		initView();
		addLisener();
		initData();
		return rootView;
	}

	private BroadcastReceiver receiver;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The banner timer belongs to this view; the next onCreateView starts a new one.
		timer.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After getGoodsData has assigned goodslist to the shared field, both names refer to one
		// list, so this clear empties this fragment's list too.
		Constants.getInstance().goodslist.clear();
	}

	private void initView() {
		mcontext = getActivity();
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		mIndicator = (CircleIndicator) rootView.findViewById(R.id.indicator);
		mIv_leftimg = (ImageView) rootView.findViewById(R.id.iv_leftimg);
		tvShowAddress = (TextView) rootView.findViewById(R.id.tvShowAddress);
		mEt_content = (EditText) rootView.findViewById(R.id.et_content);
		mIv_rightimg = (ImageView) rootView.findViewById(R.id.iv_rightimg);
		mLinlayMagic = (LinearLayout) rootView.findViewById(R.id.linlayMagic);
		mLinlayPrivate = (LinearLayout) rootView.findViewById(R.id.linlayPrivate);
		mLinlayElec = (LinearLayout) rootView.findViewById(R.id.linlayElec);
		mLinlayFood = (LinearLayout) rootView.findViewById(R.id.linlayFood);
		mLinlayPartTime = (LinearLayout) rootView.findViewById(R.id.linlayPartTime);
		mLinlayDaily = (LinearLayout) rootView.findViewById(R.id.linlayDaily);
		mLinlayHot = (LinearLayout) rootView.findViewById(R.id.linlayHot);
		mLinlayNear = (LinearLayout) rootView.findViewById(R.id.linlayNear);
		mlinlaySale = (LinearLayout) rootView.findViewById(R.id.linlaySale);
		mLinlayservice = (LinearLayout) rootView.findViewById(R.id.linlayService);
		mLinlayDaily = (LinearLayout) rootView.findViewById(R.id.linlayDaily);
		mLvHot = (LinearLayout) rootView.findViewById(R.id.lvHot);
		prsScroll = (PullToRefreshScrollView) rootView.findViewById(R.id.prsScroll);
		// BOTH turns on pull down, which reloads page 0 with flag 1, and pull up, which loads the
		// next page with flag 2.
		prsScroll.setMode(PullToRefreshBase.Mode.BOTH);
		// Created before getBanner fills it, since the timer task reads its size.
		banners = new ArrayList<Banner>();
		goodslist = new ArrayList<>();
	}

	private void initData() {
		// Shows the stored school name, or an empty label when none is stored.
		tvShowAddress.setText(PreferencesUtils.getString(getActivity(), Constants.USER_ADDRESS, ""));
		// setBanner has to run before getBanner, because getBanner's success schedules the task
		// that setBanner creates, and a TimerTask can be scheduled only once.
		setBanner();
		getBanner();
		loactionSchoolId = PreferencesUtils.getString(getActivity(), Constants.USER_ADDRESS_ID);
		// Page 0 with flag 0 is the default first load.
		page = 0;
		getGoodsData(page, 0, loactionSchoolId);
	}

	private void addLisener() {
		tvShowAddress.setOnClickListener(this);
		mLinlayMagic.setOnClickListener(this);
		mLinlayPrivate.setOnClickListener(this);
		mLinlayElec.setOnClickListener(this);
		mLinlayFood.setOnClickListener(this);
		mLinlayPartTime.setOnClickListener(this);
		mLinlayDaily.setOnClickListener(this);
		mLinlayHot.setOnClickListener(this);
		mLinlayNear.setOnClickListener(this);
		mLinlayservice.setOnClickListener(this);
		mLinlayDaily.setOnClickListener(this);
		mIv_leftimg.setOnClickListener(this);
		mIv_rightimg.setOnClickListener(this);
		mLinlayNear.setOnClickListener(this);
		mlinlaySale.setOnClickListener(this);
		prsScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The shared list is cleared at once; goodslist itself is cleared when the page-0
				// response arrives.
				page = 0;
				Constants.getInstance().goodslist.clear();
				getGoodsData(page, 1, loactionSchoolId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Page is incremented before the call, so a pull up from page 0 requests page 1
				// with flag 2 (load more); a failed or empty load more takes it back.
				getGoodsData(++page, 2, loactionSchoolId);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_leftimg:

				SchoolAreaHomeDialog areaDialog = new SchoolAreaHomeDialog(getActivity());
				areaDialog.show(new SchoolAreaHomeDialog.OnCheckShcoolAddressistener() {
					@Override
					public void onCheckedShcoolAddress(AreaInfo location) {
						tvShowAddress.setText(location.getSchool().get(0).getSchoolname());
						// The id is also written inside changeArea, with the same value.
						PreferencesUtils.putString(getActivity(), Constants.USER_ADDRESS_ID, location.getSchool().get(0).getId());
						changeArea(location);
					}
				});

				break;
			case R.id.iv_rightimg:
				// The search screen receives the current school id under "schoolId".
				startActivity(new Intent(getActivity(), IndexSearchActivity.class)
						.putExtra("schoolId", loactionSchoolId)
				);
				break;
			case R.id.tvShowAddress:

				SchoolAreaHomeDialog addressDialog = new SchoolAreaHomeDialog(getActivity());
				addressDialog.show(new SchoolAreaHomeDialog.OnCheckShcoolAddressistener() {
					@Override
					public void onCheckedShcoolAddress(AreaInfo location) {
						tvShowAddress.setText(location.getSchool().get(0).getSchoolname());
						changeArea(location);
					}
				});

				break;

			case R.id.linlayMagic: //魔法屋
				IntentUtil.gotoActivity(getActivity(), MagicActivity.class);
				break;

			case R.id.linlayPrivate: //私人定制

				IntentUtil.gotoActivity(getActivity(), PrivateActivity.class);
				break;

			case R.id.linlayElec: //数码
				IntentUtil.gotoActivity(getActivity(), Elec3CActivity.class);
				break;

			case R.id.linlayDaily: //日常
				IntentUtil.gotoActivity(getActivity(), DailyActivity.class);
				break;

			case R.id.linlayFood://美食
				IntentUtil.gotoActivity(getActivity(), FoodActivity.class);
				break;

			case R.id.linlayPartTime: //兼职
				// The part-time page is a web view whose address ends with the current school id.
				startActivity(new Intent(getActivity(), WebActivity.class)
						.putExtra("title", "兼职")
						.putExtra("url", "http://www.campus-shop.example/index.php/Home/PratTime/index/school/" + loactionSchoolId)
				);
				break;

			case R.id.linlaySale: //二手
				DialogUtil.alertDialog(getActivity(), "此功能正在开发中...", false);
				break;

			case R.id.linlayService: //服务
				IntentUtil.gotoActivity(getActivity(), ServiceActivity.class);
				break;

			case R.id.linlayHot: //今日狂欢
				IntentUtil.gotoActivity(getActivity(), JrzlActivity.class);
				break;

			case R.id.linlayNear:	//附近热卖   --探店
				IntentUtil.gotoActivity(getActivity(), FjsjtjActivity.class);
				break;

			default:
				break;
		}
	}

	//修改区域
	private void changeArea(AreaInfo location) {
		// IS_FIRST becomes false so the first-run picker is not shown again; then the first
		// school's name, id, longitude and latitude are stored.
		PreferencesUtils.putBoolean(getActivity(), Constants.IS_FIRST, false);
		PreferencesUtils.putString(getActivity(), Constants.USER_ADDRESS, location.getSchool().get(0).getSchoolname());
		PreferencesUtils.putString(getActivity(), Constants.USER_ADDRESS_ID, location.getSchool().get(0).getId());
		PreferencesUtils.putString(getActivity(), Constants.USER_ADDRESS_lng, location.getSchool().get(0).getLng());
		PreferencesUtils.putString(getActivity(), Constants.USER_ADDRESS_lnt, location.getSchool().get(0).getLnt());
		// The id is read back from preferences, so it matches the value just written.
		loactionSchoolId = PreferencesUtils.getString(getActivity(), Constants.USER_ADDRESS_ID);
		Constants.getInstance().goodslist.clear();
		page = 0;
		// Requests page 0 with flag 0 for the new school; the page-0 response also clears
		// goodslist.
		getGoodsData(page, 0, loactionSchoolId);
		//更改到服务器当前切换的学校的标志符
		final Map<String, String> data = new HashMap<>();
		// Sent through the same client call as getBanner, but carrying code 1058 and a json
		// payload.
		data.put("code", String.valueOf(1058));  //修改区域的code
		try {
			JSONObject object = new JSONObject();
			object.put("userId", PreferencesUtils.getString(getActivity(), Constants.USER_ID));
			object.put("schoolId", PreferencesUtils.getString(getActivity(), Constants.USER_ADDRESS_ID));
			data.put("json", object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MarketClient.getInstance().getMaketIndexBanner(new IHttpCallBack() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response;
				if (statusCode == HttpStatus.SC_OK) {
					// Any status other than 200 is replaced by the text "server error" and passed
					// to the parser like a body.
					response = new String(responseBody, Charset.forName("UTF-8"));
				} else {
					response = "server error";
				}
				MarketParser.getInstance().getRetCode(1058, response, new OperationCallback<DataResult>() {
							@Override
							public void onResult(DataResult result) {
								Map<String, Object> response = (Map<String, Object>) result.getData();
								int resCode = (int) response.get("resCode");
								// A non-zero resCode counts as success here, as in the other
								// callbacks, where 0 means no data.
								if (resCode != 0) {
									Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
								}
							}
						});

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		}, data);
	}


	public void setBanner() {
		// A Handler built with no arguments uses the current thread's Looper, so when this runs on
		// the main thread handleMessage runs there, while the TimerTask runs on the Timer's own
		// thread and only posts messages.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						mViewPager.setCurrentItem(bannerCount);
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}

		};

		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {

				// With no banners the index does not move and no message is sent.
				if (banners.size() != 0) {
					if (bannerCount != banners.size() - 1) {
						bannerCount++;
					} else {
						bannerCount = 0;
					}
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		};

	}

	/**
	 * 展示广告栏
	 */
	public void getBanner() {
		// The list is cleared before fetching, so a repeat call does not append the same banners
		// twice.
		if (banners != null) {
			banners.clear();
		}
		final Map<String, String> data = new HashMap<>();
		data.put("code", String.valueOf(1003));
		MarketClient.getInstance().getMaketIndexBanner(new IHttpCallBack() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response;
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("UTF-8"));
				} else {
					response = "server error";
				}
				MarketParser.getInstance().getRetCode(1003, response, new OperationCallback<DataResult>() {
							@Override
							public void onResult(DataResult result) {
								// Stops when the fragment is no longer attached, since the steps
								// below need the activity.
								if (getActivity() == null) {
									return;
								}
								Map<String, Object> response = (Map<String, Object>) result.getData();
								int resCode = (int) response.get("resCode");
								if (resCode != 0) {
									ArrayList<Banner> resultList = (ArrayList<Banner>) response.get("data");
									// The adapter, the indicator and the timer are set up only
									// when banners came back; an empty result leaves the pager
									// empty and the timer unscheduled.
									if (resultList != null && resultList.size() > 0) {
										//通知数据更新
										banners.addAll(resultList);
										mbannerAdapter = new BannerAdapter(getActivity(), banners);
										mViewPager.setAdapter(mbannerAdapter);
										mIndicator.setViewPager(mViewPager);
										mViewPager.setCurrentItem(0);
										// Waits 3000 ms, then moves to the next banner every 3000
										// ms; because the task can be scheduled once, each success
										// needs a fresh setBanner first.
										timer.schedule(task, 3000, 3000);
									}
								}
							}
						});

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Wrapped in a try so that a detached fragment or a null body does not throw out
				// of the callback.
				try {
					Toast.makeText(getContext(), "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, data);
	}


	/**
	 * 推荐商品--今日狂欢
	 *
	 * @param page         当前页码
	 * @param downFlag     下拉刷新的标示       0默认，1下拉刷新，2加载更多，
	 * @param schoolId     学校id
	 */
	public void getGoodsData(final int page, final int downFlag, String schoolId) {

		// Sends code 1004 with page, upDownFlag and schoolId; the response is merged into
		// goodslist according to downFlag.
		final Map<String, String> data = new HashMap<>();
		data.put("code", String.valueOf(1004));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("page", page);
			jsonObject.put("upDownFlag", downFlag);
			jsonObject.put("schoolId", schoolId);
			/**
			 * page int
			 * upDownFlag    下拉刷新的标示	0默认，1下拉刷新，2加载更多
			 * schoolId  学校ID
			 */
			String json = jsonObject.toString();
			data.put("json", json);
			Log.i("---推荐商品--请求json-》", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MarketClient.getInstance().getMarketIndexGoods(new IHttpCallBack() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Ends the pull-to-refresh spinner on every response, before parsing.
				prsScroll.onRefreshComplete();
				String response;
				if (statusCode == HttpStatus.SC_OK) {
					response = new String(responseBody, Charset.forName("UTF-8"));
				} else {
					response = "server error";
				}
				// This is the page parameter, not the field; a page-0 response empties both lists
				// before parsing, so a page 0 with no goods leaves them empty.
				if (page == 0){
					goodslist.clear();
					Constants.getInstance().goodslist.clear();
				}
				Log.i("---推荐商品结果--》",response);
				MarketParser.getInstance().getRetCode(1004, response, new OperationCallback<DataResult>() {
							@Override
							public void onResult(DataResult result) {
								if (getActivity() == null) {
									return;
								}
								Map<String, Object> response = (Map<String, Object>) result.getData();
								int resCode = (int) response.get("resCode");
								// resCode 0 means no goods: HotGoodsFragment is cleared and
								// redrawn empty, except after a load more, which keeps the pages
								// already shown and takes its page back.
								if (resCode == 0) { //没有数据
									Toast.makeText(getActivity(), "暂无产品信息", Toast.LENGTH_SHORT).show();
									if (downFlag == 2) {
										// The field is meant here, because the parameter hides it:
										// a pull up from page 0 sets the field to 1, and an empty
										// answer brings it back to 0.
										FristPageFragment.this.page--;
									} else {
										HotGoodsFragment.getInstance().clearData();
										hotListhandler.sendEmptyMessage(2);
									}
								} else {
									List<ProductInfo> productInfoList = (List<ProductInfo>) response.get("data");
									if (productInfoList != null && productInfoList.size() > 0) {
										//通知数据更新
										goodslist.addAll(productInfoList);
										// From here on the shared field and goodslist are one
										// list, so clearing either empties both.
										Constants.getInstance().goodslist=goodslist;
										hotListhandler.sendEmptyMessage(2);
									} else if (downFlag == 2) {
										FristPageFragment.this.page--;
									}
								}
							}
						});

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Checks that the fragment is attached before touching the views or showing a
				// toast.
				if (getActivity() == null) {
					return;
				}
				prsScroll.onRefreshComplete();
				DialogUtil.dismissProgress();
				if (downFlag == 2) {
					FristPageFragment.this.page--;
				}
				// A toast appears only when no network is available; other failures show nothing
				// beyond ending the spinner.
				if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
					Toast.makeText(getActivity(), "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		}, data);
	}



	/**
	 * Created when the fragment object is built; message 2 puts the shared HotGoodsFragment into
	 * the lvHot container and asks it to refresh.
	 */
	public final Handler hotListhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case 2:
					fts = getChildFragmentManager().beginTransaction();
					// commitAllowingStateLoss does not throw if the activity state has already
					// been saved.
					fts.replace(R.id.lvHot, HotGoodsFragment.getInstance()).commitAllowingStateLoss();
					HotGoodsFragment.getInstance().refresh();
					break;
			}
			super.handleMessage(msg);
		}

	};


}
