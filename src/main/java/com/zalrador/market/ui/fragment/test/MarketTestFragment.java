/*
 * A developer screen that sends the home-page banner request (code 1003) and writes the parsed
 * reply into the text view it inherits. request() shows a waiting text, builds a parameter map
 * holding only the code, and hands a callback to MarketClient. On success the body is decoded as
 * UTF-8, or replaced by "server error" for a status other than 200. The text then goes to
 * MarketParser, whose result map decides between an error message and a listing of every banner's
 * id, image and link. A transport failure shows only the status code.
 */
package com.zalrador.market.ui.fragment.test;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.Banner;
import com.zalrador.market.model.parser.MarketParser;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * 开发测试：请求首页轮播图列表（1003）并显示解析结果
 */
public class MarketTestFragment extends TestFragment {

    public MarketTestFragment() {
        super("获取轮播图");
    }

    /**
     * The two parameters are not used; the host passes null for both.
     */
    public static MarketTestFragment newInstance(String param1, String param2) {
        return new MarketTestFragment();
    }

    /**
     * 获取轮播图，与首页相同的请求
     */
    @Override
    protected void request() {
        // The waiting text stays until one of the callbacks below overwrites it.
        mTvTest.setText("请求中...");
        Map<String, String> data = new HashMap<>();
        data.put("code", String.valueOf(1003));
        // The callback comes first and the parameter map second.
        MarketClient.getInstance().getMaketIndexBanner(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response;
                // A non-200 reply is not shown raw: "server error" is not JSON, so the parser
                // reports it like any other unreadable reply, with resCode 0.
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1003, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // resCode 0 marks a reply the parser could not read; the server's own code
                        // is passed through otherwise.
                        if ((int) response.get("resCode") == 0) {
                            mTvTest.setText("数据请求失败：" + response.get("msg"));
                            return;
                        }
                        List<Banner> banners = (List<Banner>) response.get("data");
                        // Three banners give "共3张轮播图\n", then for each one a blank line and its
                        // id, image and link lines.
                        StringBuilder text = new StringBuilder("共" + banners.size() + "张轮播图\n");
                        for (Banner banner : banners) {
                            text.append("\nid：").append(banner.id)
                                    .append("\n图片：").append(banner.img)
                                    .append("\n链接：").append(banner.url).append("\n");
                        }
                        mTvTest.setText(text.toString());
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mTvTest.setText("请求失败，statusCode=" + statusCode);
            }
        }, data);
    }
}
