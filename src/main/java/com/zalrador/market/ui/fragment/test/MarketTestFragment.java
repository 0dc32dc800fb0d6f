package com.zalrador.market.ui.fragment.test;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.Banner;
import com.zalrador.market.model.parser.MarketParser;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 开发测试：请求首页轮播图列表（1003）并显示解析结果
 */
public class MarketTestFragment extends Fragment implements View.OnClickListener {

    private Button mBtnMarketTest;
    private TextView mTvMarketTest;

    public MarketTestFragment() {
    }

    /**
     * The two parameters are not used; the host passes null for both.
     */
    public static MarketTestFragment newInstance(String param1, String param2) {
        return new MarketTestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_market_test, container, false);
        initView(rootView);
        addLisener();
        return rootView;
    }

    private void initView(View rootView) {
        mBtnMarketTest = (Button) rootView.findViewById(R.id.btnMarketTest);
        mTvMarketTest = (TextView) rootView.findViewById(R.id.tvMarketTest);
    }

    private void addLisener() {
        mBtnMarketTest.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMarketTest:
                getBanner();
                break;
        }
    }

    /**
     * 获取轮播图，与首页相同的请求
     */
    private void getBanner() {
        mTvMarketTest.setText("请求中...");
        Map<String, String> data = new HashMap<>();
        data.put("code", String.valueOf(1003));
        MarketClient.getInstance().getMaketIndexBanner(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                if (statusCode == 200) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1003, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        if ((int) response.get("resCode") == 0) {
                            mTvMarketTest.setText("数据请求失败：" + response.get("msg"));
                            return;
                        }
                        List<Banner> banners = (List<Banner>) response.get("data");
                        StringBuilder text = new StringBuilder("共" + banners.size() + "张轮播图\n");
                        for (Banner banner : banners) {
                            text.append("\nid：").append(banner.id)
                                    .append("\n图片：").append(banner.img)
                                    .append("\n链接：").append(banner.url).append("\n");
                        }
                        mTvMarketTest.setText(text.toString());
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mTvMarketTest.setText("请求失败，statusCode=" + statusCode);
            }
        }, data);
    }

    /**
     * 宿主页面须实现的交互接口
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
