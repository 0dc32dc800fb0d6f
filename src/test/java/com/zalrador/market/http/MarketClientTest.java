package com.zalrador.market.http;

import android.os.Looper;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.library.utils.MyConfig;
import com.zalrador.market.model.User;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.model.parser.RongCloudParser;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import marketserver.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's request path as it is joined: MarketClient → MarketModel → loopj → the backend
 * replacement (stubs/server, started in-process on a free port) → MarketParser.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketClientTest {

    private MarketServer server;
    private String base;
    // MyConfig is static and outlives a test, so the keys are put back afterwards.
    private Map<String, String> saved;
    private String body;
    private int status;
    private Map<String, Object> parsed;

    @Before
    public void startServer() throws Exception {
        server = MarketServer.start(0);
        base = "http://127.0.0.1:" + server.port();
        MyConfig.init(RuntimeEnvironment.getApplication());
        saved = new HashMap<>(MyConfig.getConfigMap());
        MyConfig.setSelfDefineKV("hostname", base + "/index.php/Api/Index/index.html");
        MyConfig.setSelfDefineKV("merchantHost", base + "/index.php/Api/Merchant/index.html");
        MyConfig.setSelfDefineKV("headImgHost", base + "/index.php/Api/Index/index/code/1052/userId/");
        MyConfig.setSelfDefineKV("rongCloudHost", base);
    }

    @After
    public void stopServer() {
        server.stop();
        MyConfig.getConfigMap().clear();
        MyConfig.getConfigMap().putAll(saved);
    }

    @Test
    public void doUserLoginComesBackAsTheUser() {
        MarketClient.getInstance().doUserLogin(callback(), request("1001", "{\"phone\":\"13800000001\",\"password\":\"123456\"}"));
        awaitReply(1001);

        assertEquals(1, parsed.get("resCode"));
        User user = (User) parsed.get("data");
        assertEquals("1", user.getId());
        assertEquals("13800000001", user.getUser_phone());
        assertEquals("张小明", user.getUser_name());
        assertEquals(base + "/img/user-1.png", user.getIcon());
        assertTrue(server.received().contains("GET /index.php/Api/Index/index.html code=1001 files=[]"));
    }

    @Test
    public void doUserLoginWithAWrongPasswordFails() {
        MarketClient.getInstance().doUserLogin(callback(), request("1001", "{\"phone\":\"13800000001\",\"password\":\"654321\"}"));
        awaitReply(1001);

        assertEquals(0, parsed.get("resCode"));
        assertEquals("手机号或密码错误", parsed.get("msg"));
    }

    @Test
    public void getOrderDetailPostsCode1009ToMerchantHost() {
        Map<String, String> data = new HashMap<>();
        data.put("json", "{\"userId\":\"1\",\"orderId\":\"3\"}");
        MarketClient.getInstance().getOrderDetail(callback(), data);
        awaitReply(10090);

        assertEquals(1, parsed.get("resCode"));
        assertNotNull(parsed.get("data"));
        assertTrue(server.received().contains("POST /index.php/Api/Merchant/index.html code=1009 files=[]"));
    }

    @Test
    public void modifyUserImgUploadsTheHeadToHeadImgHost() throws Exception {
        File head = File.createTempFile("head", ".png");
        Files.write(head.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Map<String, String> data = new HashMap<>();
        data.put("code", "1052");
        data.put("userId", "2");
        data.put("head", head.getPath());
        MarketClient.getInstance().modifyUserImg(callback(), data);
        awaitReply(1052);

        assertEquals(1, parsed.get("resCode"));
        assertTrue(server.received().contains("POST /index.php/Api/Index/index/code/1052/userId/2 code=1052 files=[head]"));
        // The stored avatar is what the next login answers.
        MarketClient.getInstance().doUserLogin(callback(), request("1001", "{\"phone\":\"13800000002\",\"password\":\"654321\"}"));
        awaitReply(1001);
        assertTrue(((User) parsed.get("data")).getIcon().startsWith(base + "/files/"));
    }

    @Test
    public void publishCommunityInfoPostsThePicturesToHostname() throws Exception {
        File picture = File.createTempFile("picture", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Map<String, String> data = request("1035", "{\"userId\":\"2\",\"title\":\"周末约球\",\"centent\":\"体育馆见\"}");
        data.put("0", picture.getPath());
        MarketClient.getInstance().publishCommunityInfo(callback(), data);
        awaitReply(1035);

        assertEquals(1, parsed.get("resCode"));
        assertTrue(server.received().contains("POST /index.php/Api/Index/index.html code=1035 files=[0]"));
    }

    @Test
    public void imTokenComesBackForTheSignedRequest() {
        Map<String, String> data = new HashMap<>();
        data.put("userId", "u1");
        data.put("name", "张小明");
        data.put("portraitUri", base + "/img/user-1.png");
        RongcloudClient.getInstance().getRongclodToken(callback(), data);
        awaitBody();
        assertEquals(body, 200, status);

        RongCloudParser.getInstance().getRetCode(10, body, new OperationCallback<DataResult>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResult(DataResult result) {
                parsed = (Map<String, Object>) result.getData();
            }
        });
        assertEquals(200, ((Number) parsed.get("code")).intValue());
        assertEquals("u1", parsed.get("userId"));
        assertNotNull(parsed.get("token"));
    }

    @Test
    public void imTokenIsRefusedWithAnotherSecret() {
        MyConfig.setSelfDefineKV("Secret", "not-the-secret");
        Map<String, String> data = new HashMap<>();
        data.put("userId", "u1");
        RongcloudClient.getInstance().getRongclodToken(callback(), data);
        awaitBody();

        assertEquals(401, status);
    }

    private static Map<String, String> request(String code, String json) {
        Map<String, String> data = new HashMap<>();
        data.put("code", code);
        data.put("json", json);
        return data;
    }

    private IHttpCallBack callback() {
        body = null;
        status = 0;
        return new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                status = statusCode;
                body = new String(responseBody, StandardCharsets.UTF_8);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                status = statusCode;
                body = "failure " + statusCode + " " + error;
            }
        };
    }

    /** Waits for the reply, then parses it as the screens do. */
    @SuppressWarnings("unchecked")
    private void awaitReply(int parserId) {
        awaitBody();
        assertEquals(body, 200, status);
        parsed = null;
        MarketParser.getInstance().getRetCode(parserId, body, new OperationCallback<DataResult>() {
            @Override
            public void onResult(DataResult result) {
                parsed = (Map<String, Object>) result.getData();
            }
        });
        assertNotNull(parsed);
    }

    /** loopj answers on its own thread and posts to the main looper: let that looper run, bounded. */
    private void awaitBody() {
        long end = System.currentTimeMillis() + 10000;
        while (body == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (body == null) {
            fail("no reply within 10 s");
        }
    }
}
