/*
 * Hosts the main screen, where a RadioGroup tab bar picks which fragment fills layoutContent. Each
 * tab's fragment is created on first selection and then kept; updateFragment hides the visible one
 * and adds or shows the target, so switching back reuses it. The address, cart and me tabs need
 * the stored login flag and send the user to LoginActivity otherwise. On create, a saved session
 * is renewed by logging in again with the stored phone and password.
 */
package com.zalrador.market.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.LocationBean;
import com.zalrador.market.model.User;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.activity.LoginActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.ACache;
import com.zalrador.market.ui.common.util.IntentUtil;
import com.zalrador.market.ui.fragment.CommunityFragment;
import com.zalrador.market.ui.fragment.ContactsFragment;
import com.zalrador.market.ui.fragment.FristPageFragment;
import com.zalrador.market.ui.fragment.MineFragment;
import com.zalrador.market.ui.fragment.ShoppingCartFragment;
import com.zalrador.market.utils.PreferencesUtils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class TabsActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private static String TAG = TabsActivity.class.getSimpleName();
	
	/**
	 * Static so other classes can reach it; it holds the button of the most recently created
	 * instance of this activity. Checking it from code fires onCheckedChanged if it was not
	 * already checked.
	 */
	public static RadioButton mBtnMenuHome;
	private RadioButton mBtnMenuAddress,mBtnMenuCart, mBtnMenuCom, mBtnMenuMe;
	public static RadioGroup mRgMenu;
	private LinearLayout mLayoutMenu;
	private RelativeLayout mLayoutContent;

	private FragmentManager mManager;

	private Fragment homeFragment, communityFragment, contactfragment,shoppingCartFragment,mineFragment,fristPageFragment;
	/**
	 * Null until the first updateFragment call, which is how that method recognises the first
	 * load.
	 */
	private Fragment currentFragment; // 当前的fragment
	
	private LocationBean locationBean;
	

	/**
	 * initView must run before addLisener, because the listener is set on mRgMenu, which initView
	 * looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initView();
		addLisener();
		initData();
	}

	private void initView() {

		mBtnMenuHome = (RadioButton) findViewById(R.id.btnMenuHome);
		mBtnMenuAddress = (RadioButton) findViewById(R.id.btnMenuAddress);
		mBtnMenuCart = (RadioButton) findViewById(R.id.btnMenuCart);
		mBtnMenuCom = (RadioButton) findViewById(R.id.btnMenuCom);
		mBtnMenuMe = (RadioButton) findViewById(R.id.btnMenuMe);
		mRgMenu = (RadioGroup) findViewById(R.id.rgMenu);
		mLayoutMenu = (LinearLayout) findViewById(R.id.layoutMenu);
		mLayoutContent = (RelativeLayout) findViewById(R.id.layoutContent);

		mManager = getSupportFragmentManager();

		if (homeFragment == null) {
			homeFragment = FristPageFragment.newInstance();
		}
		// 默认执行首页
		updateFragment(homeFragment); 
	}

	private void addLisener() {
		mRgMenu.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 切换fragment
	 * 
	 * @param toFragment
	 */
	private void updateFragment(Fragment toFragment) {
		
		// Picking the tab already shown does nothing, so no empty transaction is made.
		if (currentFragment != toFragment) {
			FragmentTransaction transaction = mManager.beginTransaction();
			if (currentFragment == null) {
				// 首次加载
				transaction.add(R.id.layoutContent, toFragment).commit();
			} else if (!toFragment.isAdded()) {
				// First visit to this fragment: hide the current one and add the new one to
				// layoutContent. Example: going from home to cart adds cart; going back to home
				// later takes the show branch below, so fragments keep their state instead of
				// being recreated.
				transaction.hide(currentFragment).add(R.id.layoutContent,
						toFragment).commit();
			} else {
				transaction.hide(currentFragment).show(toFragment).commit();
			}
			// Set right after commit, which only schedules the transaction, so the new fragment
			// may not be attached yet at this point.
			currentFragment = toFragment;
		}
	}

	private void initData() {
		// Logs in again in the background only when a previous session left the login flag set,
		// using the saved phone and password.
		if(PreferencesUtils.getBoolean(this, Constants.IS_LOGIN)){
			HashMap<String, String> map = new HashMap<String, String>();
			String username = PreferencesUtils.getString(this, Constants.LOGIN_NAME);
			String pwd = PreferencesUtils.getString(this, Constants.LOGIN_PWD);
			JSONObject obj = new JSONObject();
			try {
				obj.put("phone", username);
				obj.put("password", pwd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String data = obj.toString();
			// Request code 1001 is also the id given to MarketParser below, so the two must match.
			map.put("code", String.valueOf(1001));
			map.put("json", data);
			MarketClient.getInstance().doUserLogin(new IHttpCallBack() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String response;
					// A non-200 reply is replaced by the text "server error", which is still
					// handed to the parser.
					if (statusCode == HttpStatus.SC_OK)
						response = new String(responseBody,
								Charset.forName("UTF-8"));
					else
						response = "server error";
					
					MarketParser.getInstance().
									getRetCode(
											1001, 
											response, 
											new OperationCallback<DataResult>(){

						@Override
						public void onResult(DataResult result) {
							Map<String, Object> response = (Map<String, Object>) result.getData();
							// A non-zero resCode means the login succeeded; the User in data is
							// cached, and the stored phone and login flag are refreshed.
							if ((Integer)response.get("resCode")!= 0) {
								User userInfo = (User) response.get("data");
								if(userInfo != null){
									ACache.get(TabsActivity.this).put(Constants.ACache_Code_Login,userInfo);
									PreferencesUtils.putString(TabsActivity.this, Constants.LOGIN_NAME, userInfo.getUser_phone());
									PreferencesUtils.putBoolean(TabsActivity.this, Constants.IS_LOGIN, true);
								}
							} 
						}
						
					});
				}

				// Network failures are ignored; the stored login state stays as it was.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					
				}
				
			},
			map);
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.btnMenuHome:
			if (fristPageFragment == null) {
				fristPageFragment = FristPageFragment.newInstance();
			}
			updateFragment(fristPageFragment);
			break;
		case R.id.btnMenuAddress:
			// The address, cart and me tabs all need the stored login flag. Without it, the home
			// button is checked again, which re-enters this method on the home case, and the login
			// screen opens.
			if(PreferencesUtils.getBoolean(this, Constants.IS_LOGIN)){
				if (contactfragment == null) {
					contactfragment = ContactsFragment.newInstance();
				}
				updateFragment(contactfragment);
			}else{
				mBtnMenuHome.setChecked(true);
				IntentUtil.gotoActivity(this, LoginActivity.class);
			}
			break;
		case R.id.btnMenuCart:
			if(PreferencesUtils.getBoolean(this, Constants.IS_LOGIN)){
				if (shoppingCartFragment == null) {
					shoppingCartFragment = ShoppingCartFragment.newInstance();
				}
				updateFragment(shoppingCartFragment);
			}else{
				mBtnMenuHome.setChecked(true);
				IntentUtil.gotoActivity(this, LoginActivity.class);
			}
			break;
		case R.id.btnMenuCom:
			if (communityFragment == null) {
				communityFragment = CommunityFragment.newInstance();
			}
			updateFragment(communityFragment);
			break;
		case R.id.btnMenuMe:
			if(PreferencesUtils.getBoolean(this, Constants.IS_LOGIN)){
				if(mineFragment == null){
					mineFragment = MineFragment.newInstance();
				}
				updateFragment(mineFragment);
				
			}else{
				mBtnMenuHome.setChecked(true);
				IntentUtil.gotoActivity(this, LoginActivity.class);
			}
			break;
		}
	}

}
