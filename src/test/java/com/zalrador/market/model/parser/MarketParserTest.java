/*
 * Unit tests of MarketParser.getRetCode: each case parses a reply for a request id and inspects
 * the DataResult handed to the callback. The result map carries resCode, msg and data, with data1
 * added for shop products. A parse failure is FAILURE with the description 获取数据异常..., resCode 0
 * and data "". The cases cover missing fields, wrong shapes, an unknown id, banner lists, users
 * sent as an object or as quoted text, shop product maps, rankings, and buy-now entries merged in
 * pairs.
 */
package com.zalrador.market.model.parser;

import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.library.http.callback.OperationError;
import com.zalrador.market.model.Banner;
import com.zalrador.market.model.BuyNowSubmitResult;
import com.zalrador.market.model.ProductInfo;
import com.zalrador.market.model.ShopInfo;
import com.zalrador.market.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MarketParserTest {

    /**
     * This holds the callback's last result.
     */
    private DataResult result;

    private String parse(int id, String response) {
        // Clearing it first means a missing callback shows up as null instead of the previous
        // case's result.
        result = null;
        // getRetCode's return value is passed back so tests can check it.
        return MarketParser.getInstance().getRetCode(id, response, new OperationCallback<DataResult>() {
            @Override
            public void onResult(DataResult r) {
                result = r;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> data() {
        return (Map<String, Object>) result.getData();
    }

    /**
     * These are the shared checks for every reply the parser cannot read.
     */
    private void assertParseFailure() {
        assertEquals(OperationError.FAILURE, result.getError());
        assertEquals("获取数据异常...", result.getDesc());
        assertEquals(0, data().get("resCode"));
        assertEquals("", data().get("data"));
    }

    @Test
    public void replyWithoutResCodeOrResMsgFailsWithResCodeZero() {
        // This reply has no resCode.
        parse(1002, "{\"resMsg\":\"ok\",\"resData\":\"\"}");
        assertParseFailure();

        // This reply has no resMsg.
        parse(1002, "{\"resCode\":1,\"resData\":\"\"}");
        assertParseFailure();

        // What callers hand on for a status other than 200.
        parse(1002, "server error");
        assertParseFailure();
    }

    @Test
    public void resDataOfTheWrongShapeFailsButKeepsTheServerMessage() {
        // Banners need an array, so an empty-string resData fails, yet the server's message is
        // still kept under msg.
        parse(1003, "{\"resCode\":1,\"resMsg\":\"成功\",\"resData\":\"\"}");

        assertParseFailure();
        assertEquals("成功", data().get("msg"));
    }

    @Test
    public void unknownIdGivesNoCallback() {
        // An unrecognised id returns null and never calls the callback.
        assertNull(parse(9999, "{\"resCode\":1,\"resMsg\":\"ok\",\"resData\":\"\"}"));
        assertNull(result);
    }

    @Test
    public void bannerListIsParsedAndServerCodeIsPassedOn() {
        // On success both the description and msg carry resMsg, and the server's resCode of 1 is
        // passed on.
        parse(1003, "{\"resCode\":1,\"resMsg\":\"成功\",\"resData\":["
                + "{\"id\":\"1\",\"img\":\"http://img/1.png\",\"url\":\"http://web/1\"},"
                + "{\"id\":\"2\",\"img\":\"http://img/2.png\",\"url\":\"http://web/2\"}]}");

        assertEquals(OperationError.SUCCESS, result.getError());
        assertEquals("成功", result.getDesc());
        assertEquals("成功", data().get("msg"));
        assertEquals(1, data().get("resCode"));
        List<Banner> banners = (List<Banner>) data().get("data");
        assertEquals(2, banners.size());
        assertEquals("2", banners.get(1).id);
        assertEquals("http://img/2.png", banners.get(1).img);
        assertEquals("http://web/2", banners.get(1).url);
    }

    @Test
    public void loginUserIsReadFromAnObjectOrItsText() {
        String user = "{\"id\":\"7\",\"user_phone\":\"13800000000\",\"user_name\":\"小明\",\"icon\":\"http://img/u7.png\"}";
        // Escaping each quote lets the same user go in a second time as a JSON string; both forms
        // must give the same User.
        String quoted = user.replace("\"", "\\\"");
        for (String resData : new String[]{user, "\"" + quoted + "\""}) {
            parse(1001, "{\"resCode\":1,\"resMsg\":\"登录成功\",\"resData\":" + resData + "}");

            assertEquals(OperationError.SUCCESS, result.getError());
            User u = (User) data().get("data");
            assertEquals("7", u.getId());
            assertEquals("13800000000", u.getUser_phone());
            assertEquals("小明", u.getUser_name());
            assertEquals("http://img/u7.png", u.icon);
        }
    }

    @Test
    public void shopProductsMapGivesProductsAndTheNamesOfShopKeys() {
        // The object values under "0" and "1" become products, expected in that order. The string
        // entries shopName and logo go into data1, each mapped to its own key.
        parse(1010, "{\"resCode\":1,\"resMsg\":\"ok\",\"resData\":{"
                + "\"0\":{\"id\":\"11\",\"productName\":\"笔记本\"},"
                + "\"shopName\":\"文具店\",\"logo\":\"http://img/logo.png\","
                + "\"1\":{\"id\":\"12\",\"productName\":\"钢笔\"}}}");

        assertEquals(OperationError.SUCCESS, result.getError());
        List<ProductInfo> products = (List<ProductInfo>) data().get("data");
        assertEquals(2, products.size());
        assertEquals("笔记本", products.get(0).getProductName());
        assertEquals("12", products.get(1).getId());
        Map<String, String> keys = (Map<String, String>) data().get("data1");
        assertEquals(2, keys.size());
        assertEquals("shopName", keys.get("shopName"));
        assertEquals("logo", keys.get("logo"));
    }

    @Test
    public void shopProductsWithANonObjectValueFail() {
        // A string under "count" makes the whole parse fail, while the shopName and logo strings
        // in the case above did not.
        parse(1010, "{\"resCode\":1,\"resMsg\":\"ok\",\"resData\":{\"0\":{\"id\":\"11\"},\"count\":\"1\"}}");

        assertParseFailure();
    }

    @Test
    public void rankingMapHoldsProductsAndShopInfo() {
        // The Product array and the shopInfo object land together in a nested map under "products"
        // and "shopInfo".
        parse(1045, "{\"resCode\":1,\"resMsg\":\"ok\",\"resData\":{"
                + "\"Product\":[{\"id\":\"21\",\"grade\":\"4.5\"}],"
                + "\"shopInfo\":{\"id\":\"3\",\"shopName\":\"小卖部\"}}}");

        Map<String, Object> map = (Map<String, Object>) data().get("data");
        List<ProductInfo> products = (List<ProductInfo>) map.get("products");
        assertEquals(1, products.size());
        assertEquals("4.5", products.get(0).getGrade());
        assertEquals("小卖部", ((ShopInfo) map.get("shopInfo")).getShopName());
        assertEquals(1, data().get("resCode"));
    }

    @Test
    public void adjacentBuyNowObjectsAreMergedIntoOne() {
        // resData is a string holding a JSON array: one object holds only an address and the next
        // only a product, and the pair must come out as one merged result.
        String reply = "{\"resCode\":1,\"resMsg\":\"ok\",\"resData\":\"["
                + "{\\\"address\\\":{\\\"id\\\":\\\"5\\\",\\\"consignee\\\":\\\"张三\\\"}},"
                + "{\\\"product\\\":{\\\"id\\\":\\\"31\\\",\\\"price\\\":\\\"9.5\\\",\\\"number\\\":\\\"2\\\"}}]\"}";
        // 1013 and 1015 must parse this reply in the same way.
        for (int id : new int[]{1013, 1015}) {
            parse(id, reply);

            assertEquals(OperationError.SUCCESS, result.getError());
            List<BuyNowSubmitResult> list = (List<BuyNowSubmitResult>) data().get("data");
            assertEquals(1, list.size());
            assertEquals("张三", list.get(0).getAddress().getConsignee());
            assertEquals("9.5", list.get(0).getProduct().getPrice());
            assertEquals("2", list.get(0).getProduct().getNumber());
        }
    }

    @Test
    public void emptyBuyNowResDataLeavesNullDataFor1013AndNoEntriesFor1015() {
        // For 1013 an empty resData still puts a data key holding null, with resCode 1.
        parse(1013, "{\"resCode\":1,\"resMsg\":\"ok\",\"resData\":\"\"}");
        assertTrue(data().containsKey("data"));
        assertNull(data().get("data"));
        assertEquals(1, data().get("resCode"));

        // For 1015 the same reply succeeds but leaves out both the data and the resCode keys.
        parse(1015, "{\"resCode\":1,\"resMsg\":\"ok\",\"resData\":\"\"}");
        assertEquals(OperationError.SUCCESS, result.getError());
        assertFalse(data().containsKey("data"));
        assertFalse(data().containsKey("resCode"));
    }
}
