/*
 * Shows the community screen: a rotating banner pager above a paged list of Community posts inside
 * a pull-to-refresh scroll view, plus a button that opens PublicCommunityActivity. onCreateView
 * finds the views, creates the adapters and the banner timer task, and then requests banners.
 * onResume reloads page 0 of the post list every time the fragment resumes. Banners start rotating
 * every 3 seconds, but only after a non-empty banner response. Pull-down reloads page 0 and
 * pull-up requests the next page, giving the page number back when that request fails or brings
 * nothing.
 */
package com.zalrador.market.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.Banner;
import com.zalrador.market.model.Community;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.activity.PublicCommunityActivity;
import com.zalrador.market.ui.adapter.BannerAdapter;
import com.zalrador.market.ui.adapter.CommunityAdapter;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.wedigets.CircleIndicator;
import com.zalrador.market.ui.common.wedigets.NoScrollListView;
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
 * 基地社区
 */
public class CommunityFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    /**
     * Current page of the post list. It is reset to 0 on resume and on pull-down, incremented
     * before a pull-up, and decremented when a pull-up fails or comes back empty.
     */
    private int pageNum = 0;
    private NoScrollListView listView;
    private List<Community> dataList;
    private CommunityAdapter communityAdapter;

    /**
     * Shared instance returned by newInstance. It stays in this static field until onDestroy sets
     * it back to null, and the next call then creates a new fragment.
     */
    private static CommunityFragment fragment;

    public static CommunityFragment newInstance() {
        if (fragment == null)
            fragment = new CommunityFragment();
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // The layout is inflated against container for its layout parameters, but it is not
       // attached; the fragment manager adds the returned view.
       rootView = inflater.inflate(R.layout.fragment_community, container, false);
        initView();
        initData();
        addLisener();
        return rootView;
    }

    private ViewPager mViewPager;                                  // 广告轮播窗口
    private CircleIndicator mIndicator;                            // 广告轮播指示标记
    private ArrayList<Banner> banners;                           //  广告条
    private TimerTask task;
    private Timer timer;
    private int bannerCount = 0;
    private BannerAdapter mbannerAdapter;
    private ImageView btnAdd;
    private PullToRefreshScrollView pullToRefreshScrollView;

    private void initView() {
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        mIndicator = (CircleIndicator) rootView.findViewById(R.id.indicator);
        listView = (NoScrollListView)rootView.findViewById(R.id.list_community);
        btnAdd = (ImageView) rootView.findViewById(R.id.btn_img_right);
        pullToRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.scroll_view);
        // Mode BOTH enables both pull-down and pull-up, which the listener set in addLisener
        // relies on.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

    }

    private void initData() {
        banners = new ArrayList<>();
        dataList = new ArrayList<>();

        // The adapter is given dataList itself, so clear and addAll on dataList followed by
        // notifyDataSetChanged update the list on screen.
        communityAdapter = new CommunityAdapter(getActivity(), dataList);
        listView.setAdapter(communityAdapter);
        // setBanner must run before getBanner, because it creates the timer and task that the
        // banner response schedules.
        setBanner();
        getBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first one after onCreateView, reloads from page 0 with flag
        // "0". Coming back from PublicCommunityActivity therefore refreshes the posts.
        pageNum = 0;
        getCommunityList("0");

    }

    private void addLisener() {
        btnAdd.setOnClickListener(this);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                pageNum = 0;
                getCommunityList("1");
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // 加载下一页
                pageNum ++;
                // pageNum was raised just above, and flag "2" tells getCommunityList to undo that
                // if the page brings no rows. For example, pageNum goes from 1 to 2 and back to 1.
                getCommunityList("2");
            }

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the banner timer together with the view. The timer is created in setBanner, so
        // onCreateView must have run first.
        timer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_img_right://添加按钮
                startActivity(new Intent(getActivity(), PublicCommunityActivity.class));
                break;
            default:
                break;

        }
    }

    public void setBanner(){

        // The Handler is created on the main thread, so handleMessage moves the pager there. The
        // TimerTask runs on the Timer's own thread and only posts messages with what = 1.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        //切换轮播广告
                        mViewPager.setCurrentItem(bannerCount);
                        break;
                }
                super.handleMessage(msg);
            }
        };

        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // While there are no banners, a tick does nothing. Otherwise bannerCount wraps:
                // with 3 banners it steps 0, 1, 2, 0.
                if(banners.size()==0) return;
                if(bannerCount != banners.size()-1){
                    bannerCount++;
                }else{
                    bannerCount = 0;
                }
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };

    }

    /**
     * 获取广告banner
     */
    public void getBanner(){

        // Clearing the list first keeps the addAll below from stacking new banners on top of
        // earlier ones.
        if (banners != null ){
            banners.clear();
        }

        Map<String, String> data = new HashMap<String, String>();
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
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(DataResult result) {
                        if (getActivity() == null) {
                            return;
                        }
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // A resCode of 0 shows a failure toast. Otherwise a non-empty list is
                        // appended, a new BannerAdapter is set, and the indicator is bound to the
                        // pager.
                        if((int)response.get("resCode") == 0){
                            Toast.makeText(getActivity(), "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }else{
                            ArrayList<Banner> resultList = (ArrayList<Banner>) response.get("data");
                            if(resultList != null && resultList.size() > 0) {
                                banners.addAll(resultList);
                                mbannerAdapter = new BannerAdapter(getActivity(), banners);
                                mViewPager.setAdapter(mbannerAdapter);
                                mIndicator.setViewPager(mViewPager);
                                // The pager starts at item 0. The timer then ticks once after 3
                                // seconds and every 3 seconds after that.
                                mViewPager.setCurrentItem(0);

                                //开始轮播广告
                                timer.schedule(task, 3000, 3000);
                            }
                        }

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try{
                    // A null responseBody or missing context throws inside the try block and is
                    // only logged.
                    Toast.makeText(getContext(),"statusCOde="+statusCode+",reponseBody="+responseBody.toString(),Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, data);
    }

    //获取基地社区内容列表
    private void getCommunityList(final String flag){
        // Request code 1032 carries the userId, the page number and upDownFlag, where "0" is the
        // resume load, "1" is pull-down and "2" is pull-up.
        Map<String, String> data = new HashMap<String, String>();
        data.put("code", String.valueOf(1032));

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", PreferencesUtils.getString(getActivity(), Constants.USER_ID, ""));
            jsonObject.put("page",pageNum );
            jsonObject.put("upDownFlag", flag);
            data.put("json", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MarketClient.getInstance().viewCommunityInfo(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The refresh indicator is closed before parsing, whatever the reply holds.
                pullToRefreshScrollView.onRefreshComplete();
                String response;
                if (statusCode == HttpStatus.SC_OK){
                    response = new String(responseBody, Charset.forName("utf-8"));
                }else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1032, response, new OperationCallback<DataResult>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(DataResult result) {
                        if (getActivity() == null) {
                            return;
                        }
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // When resCode is missing, the whole block is skipped, leaving both the
                        // list and pageNum as they were.
                        if ( response.get("resCode")!=null){
                            if((int)response.get("resCode") == 0){
                                if ("2".equals(flag)) {
                                    pageNum--;
                                }
                                Toast.makeText(getActivity(), "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }else{
                                // The rows sit under data and then under the key "centent". Only a
                                // pull-up appends. A resume load or pull-down clears the list
                                // first, but only when the new page is non-empty, so an empty
                                // reply leaves the old rows in place.
                                List<Community> resultList = (List<Community>) ((HashMap<String, Object>)response.get("data")).get("centent");
                                if(resultList != null && resultList.size() > 0) {
                                    if (!"2".equals(flag)) {
                                        dataList.clear();
                                    }
                                    dataList.addAll(resultList);
                                    communityAdapter.notifyDataSetChanged();
                                } else if ("2".equals(flag)) {
                                    pageNum--;
                                }
                            }
                        }


                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                pullToRefreshScrollView.onRefreshComplete();
                // Only a pull-up raised pageNum before the request, so only flag "2" is rolled
                // back when the request fails.
                if ("2".equals(flag)) {
                    pageNum--;
                }
                try{
                    Toast.makeText(getContext(),"statusCOde="+statusCode+",reponseBody="+responseBody.toString(),Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },data);
    }
}
