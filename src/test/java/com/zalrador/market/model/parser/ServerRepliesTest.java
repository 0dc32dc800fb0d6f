package com.zalrador.market.model.parser;

import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.model.Address;
import com.zalrador.market.model.AreaInfo;
import com.zalrador.market.model.Banner;
import com.zalrador.market.model.BuyNowSubmitResult;
import com.zalrador.market.model.CargoInfo;
import com.zalrador.market.model.Community;
import com.zalrador.market.model.FriendInfo;
import com.zalrador.market.model.OrderDetailBean;
import com.zalrador.market.model.OrderInfo;
import com.zalrador.market.model.ProductInfo;
import com.zalrador.market.model.ShopInfo;
import com.zalrador.market.model.User;
import com.zalrador.market.model.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import marketserver.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every request code the screens send, with the json they send, is answered by the backend
 * replacement in the shape MarketParser reads for that code (resCode 1 and the expected data).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRepliesTest {

    private MarketServer server;
    private Map<String, Object> parsed;

    @Before
    public void startServer() throws Exception {
        server = MarketServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void accountAndHomeCodes() throws Exception {
        assertTrue(data(1001, "{\"phone\":\"13800000001\",\"password\":\"123456\"}") instanceof User);
        assertEquals(Banner.class, first(1003, ""));
        assertEquals(ProductInfo.class, first(1004, "{\"page\":0,\"upDownFlag\":0,\"schoolId\":\"1\"}"));
        assertEquals(AreaInfo.class, first(1005, "{\"lng\":\"0.0\",\"lnt\":\"0.0\"}"));
        assertEquals(ProductInfo.class, first(1046, "{\"page\":\"0\",\"upDownFlag\":\"0\"}"));
        assertEquals(ShopInfo.class, first(1044, "{\"lng\":\"114.36\",\"lnt\":\"30.52\",\"page\":\"0\",\"upDownFlag\":\"0\"}"));
        assertEquals(ProductInfo.class, first(1061, "{\"schoolId\":\"1\",\"page\":0,\"search\":\"耳机\",\"upDownFlag\":\"0\"}"));
        assertEquals(String.class, first(1062, ""));
        ok(1058, "{\"userId\":\"1\",\"schoolId\":\"2\"}");
        assertTrue(data(1064, "{\"userId\":\"1\"}") instanceof UserProfile);
        assertTrue(data(1065, "{\"userId\":\"1\",\"type\":\"4\",\"centent\":\"女\"}") instanceof UserProfile);
        ok(1053, "{\"oldPwd\":\"123456\",\"password\":\"abcdef\",\"userId\":\"1\"}");
        ok(1002, "{\"phone\":\"13800000009\",\"password\":\"999999\"}");
        ok(1043, "{\"phone\":\"13800000009\",\"password\":\"888888\"}");
    }

    @Test
    public void shopCodes() throws Exception {
        for (int code : new int[]{1006, 1008, 1009, 1019, 1020, 1036}) {
            assertEquals(ShopInfo.class, first(code, "{\"schoolId\":\"1\",\"type\":0,\"search\":\"\",\"page\":\"0\",\"upDownFlag\":\"0\"}"));
        }
        String[] shops = {"1", "11", "3", "5", "7", "9", "10"};
        int[] codes = {1037, 1038, 1039, 1040, 1041, 1042, 1045};
        for (int n = 0; n < codes.length; n++) {
            Map<?, ?> products = (Map<?, ?>) data(codes[n], "{\"type\":0,\"shopId\":\"" + shops[n] + "\",\"search\":\"\",\"page\":\"0\",\"upDownFlag\":\"0\"}");
            assertEquals(ProductInfo.class, ((List<?>) products.get("products")).get(0).getClass());
            assertTrue(products.get("shopInfo") instanceof ShopInfo);
        }
        assertEquals(ProductInfo.class, ((List<?>) data(1010, "{\"schoolId\":\"1\",\"page\":0,\"search\":\"薯\",\"upDownFlag\":\"0\",\"shopId\":\"9\"}")).get(0).getClass());
        ok(1011, "{\"userId\":\"2\",\"shopId\":\"5\"}");
        String favourite = (String) ((Map<?, ?>) data(1066, "{\"userId\":\"2\",\"shopId\":\"5\"}")).get("id");
        assertEquals(ShopInfo.class, first(1026, "{\"page\":\"0\",\"userId\":\"2\",\"upDownFlag\":\"0\"}"));
        ok(1028, "{\"userId\":\"2\",\"id\":\"" + favourite + "\"}");
    }

    @Test
    public void productCartAndOrderCodes() throws Exception {
        ProductInfo product = (ProductInfo) data(1007, "{\"id\":\"18\"}");
        assertEquals(2, product.getDepict().size());
        assertEquals(2, product.getRecommend().size());
        assertEquals(2, product.getComment().size());
        ok(1012, "{\"userId\":\"2\",\"productId\":\"9\"}");
        String favourite = (String) ((Map<?, ?>) data(1060, "{\"productId\":\"9\",\"userId\":\"2\"}")).get("id");
        assertEquals(ProductInfo.class, first(1025, "{\"page\":\"0\",\"userId\":\"2\",\"upDownFlag\":\"0\"}"));
        ok(1027, "{\"userId\":\"2\",\"id\":\"" + favourite + "\"}");
        ok(1029, "{\"productId\":\"1,2\",\"userId\":\"1\"}");
        ok(1013, "{\"productId\":\"9\",\"userId\":\"1\"}");
        assertEquals(CargoInfo.class, first(1048, "{\"userId\":\"1\"}"));
        ok(1055, "{\"cartId\":\"1\",\"type\":1}");
        ok(1054, "{\"cartId\":\"2\"}");
        BuyNowSubmitResult buyNow = (BuyNowSubmitResult) ((List<?>) data(1015, "{\"userId\":\"1\",\"productId\":\"12\"}")).get(0);
        assertEquals("1", buyNow.getAddress().getId());
        assertEquals("12", buyNow.getProduct().getId());
        assertEquals("6", ((Map<?, ?>) data(1014, "{\"userId\":\"1\",\"productId\":\"12\",\"addressId\":\"1\"}")).get("id"));
        Map<?, ?> preview = (Map<?, ?>) data(1030, "{\"userId\":\"1\",\"cartId\":\"1,3\"}");
        assertTrue(preview.get("address") instanceof Address);
        assertEquals(CargoInfo.class, ((List<?>) preview.get("products")).get(0).getClass());
        assertEquals("7", ((Map<?, ?>) data(1031, "{\"userId\":\"1\",\"cartId\":\"1,3\",\"addressId\":\"1\"}")).get("id"));
        assertEquals(OrderInfo.class, first(1021, "{\"userId\":\"1\",\"type\":\"1\",\"page\":\"0\",\"upDownFlag\":\"0\"}"));
        ok(1022, "{\"userId\":\"1\",\"orderId\":\"6\"}");
        ok(1067, "{\"userId\":\"1\",\"ids\":\"7\"}");
        ok(1024, "{\"userId\":\"1\",\"orderId\":\"3\"}");
        ok(1056, "{\"userId\":\"1\",\"orderId\":\"3\",\"content\":\"很好\",\"grade\":8.0}");
        assertTrue(merchantData("{\"userId\":\"1\",\"orderId\":\"3\"}") instanceof OrderDetailBean);
    }

    @Test
    public void addressFriendAndCommunityCodes() throws Exception {
        assertEquals(Address.class, first(1047, "{\"userId\":\"1\"}"));
        ok(1016, "{\"consignee\":\"张小明\",\"phone\":\"13800000001\",\"default\":\"0\",\"address\":\"一食堂\",\"school_address\":\"东湖大学\",\"userId\":\"1\"}");
        ok(1018, "{\"consignee\":\"张小明\",\"phone\":\"13800000001\",\"default\":\"1\",\"address\":\"二食堂\",\"school_address\":\"东湖大学\",\"addressId\":\"4\",\"userId\":\"1\"}");
        ok(1059, "{\"userId\":\"1\",\"addressId\":\"1\"}");
        ok(1057, "{\"id\":\"4\"}");
        assertEquals(FriendInfo.class, first(1049, "{\"keyword\":\"大力\"}"));
        ok(1050, "{\"id\":\"2\",\"userId\":\"u3\"}");
        List<?> groups = (List<?>) data(1051, "{\"userId\":\"2\"}");
        assertEquals(FriendInfo.class, ((List<?>) groups.get(0)).get(0).getClass());
        Map<?, ?> feed = (Map<?, ?>) data(1032, "{\"userId\":\"2\",\"page\":0,\"upDownFlag\":\"0\"}");
        assertEquals(Community.class, ((List<?>) feed.get("centent")).get(0).getClass());
        assertEquals(Banner.class, ((List<?>) feed.get("ads")).get(0).getClass());
        assertEquals("3", ((Map<?, ?>) data(1033, "{\"userId\":\"2\",\"id\":\"3\"}")).get("id"));
        ok(1063, "{\"userId\":\"2\",\"id\":\"3\"}");
        ok(1034, "{\"userId\":\"2\",\"id\":\"3\",\"centent\":\"是我的\"}");
    }

    /** The class of the first element of the list the parser returns. */
    private Class<?> first(int code, String json) throws Exception {
        return ((List<?>) data(code, json)).get(0).getClass();
    }

    private void ok(int code, String json) throws Exception {
        parse(code, get(code, json));
    }

    private Object data(int code, String json) throws Exception {
        parse(code, get(code, json));
        return parsed.get("data");
    }

    private Object merchantData(String json) throws Exception {
        parse(10090, post("/index.php/Api/Merchant/index.html", "code=1009&json=" + URLEncoder.encode(json, "UTF-8")));
        return parsed.get("data");
    }

    @SuppressWarnings("unchecked")
    private void parse(int id, String reply) {
        parsed = null;
        MarketParser.getInstance().getRetCode(id, reply, new OperationCallback<DataResult>() {
            @Override
            public void onResult(DataResult result) {
                parsed = (Map<String, Object>) result.getData();
            }
        });
        assertEquals(id + ": " + reply, 1, parsed.get("resCode"));
    }

    private String get(int code, String json) throws Exception {
        String query = "code=" + code + (json.isEmpty() ? "" : "&json=" + URLEncoder.encode(json, "UTF-8"));
        return read((HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/index.php/Api/Index/index.html?" + query).openConnection());
    }

    private String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return read(connection);
    }

    private static String read(HttpURLConnection connection) throws Exception {
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
