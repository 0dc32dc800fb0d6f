/*
 * Turns an action number and a map of string parameters into one asynchronous HTTP call on the
 * inherited client, with replies going to the handler from getAsyncHttpResponseHandler. Order
 * detail posts to the merchant host, shop search sends a GET to hostname, and head image and
 * community posting upload files. Every other action falls through to a GET of the map to
 * hostname.
 */
package com.zalrador.market.model;

import android.content.Context;

import com.zalrador.library.http.AModel;
import com.zalrador.library.http.ErrorCode;
import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.utils.MyConfig;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

public class MarketModel extends AModel {

    /**
     * Code
     */
    public static final int USR_LOGIN = 1001;
    /**
     * Action numbers run from 1001 upward and are passed to fetch as action; only the cases named
     * in its switch act differently, the rest reach the default GET.
     */
    public static final int USR_REGISTER = 1002;
    public static final int GET_MARKET_BANNER = 1003;
    public static final int GET_MARKET_INDEX_GOODS = 1004;
    public static final int GET_SCHOOL_INFO = 1005;
    public static final int GET_3C_PRODUCT = 1006;
    public static final int GET_PRODUCT_DETAIL = 1007;
    public static final int GET_SERVICE_PRODUCT = 1008;
    public static final int GET_MAGIC_PRODUCT = 1009;
    public static final int GET_ENTER_SHOP = 1010;
    public static final int GET_SAVE_SHOP = 1011;
    public static final int GET_SAVE_PRODUCT = 1012;
    public static final int GET_ADD_TO_CART = 1013;
    public static final int GET_COMMIT_RIGHTNOW = 1014;
    public static final int GET_CONFIRM_RIGHTNOW = 1015;
    public static final int GET_ADD_ADDRESS = 1016;
    public static final int GET_MODIFY_ADDRESS = 1017;
    public static final int GET_MODIFY_ADDRESS_INFO = 1018;

    public static final int GET_FOOD_CLASS_SHOP = 1019;
    public static final int GET_PRIVATE_CLASS_SHOP = 1020;
    public static final int GET_USER_ORDER_INO = 1021;
    public static final int GET_USER_CANCEL_ORDER = 1022;
    public static final int GET_USER_DEL_ORDER = 1023;

    public static final int GET_CONFIRM_RCV_PRD = 1024;
    public static final int GET_SAVED_PRD_INFO = 1025;
    public static final int GET_SAVED_SHOP_INFO = 1026;
    public static final int GET_DEL_SAVED_PRD = 1027;
    public static final int GET_DEL_SAVED_SHOP = 1028;
    public static final int ADD_SAVED_PRD_TO_CART = 1029;
    public static final int CART_CONFIRM_ORDER = 1030;
    public static final int CART_COMMIT_ORDER = 1031;
    public static final int VIEW_COMMUNITY_INFO = 1032;
    public static final int UP_COMMUNITY_INFO = 1033;
    public static final int MARK_COMMUNITY_INFO = 1034;
    public static final int PUBLISH_COMMUNITY_INFO = 1035;
    public static final int GET_DAILY_SHOPS = 1036;
    public static final int ENTER_MAGIC_SHOPS = 1037;
    public static final int ENTER_SERVICE_SHOPS = 1038;
    public static final int ENTER_PRIVATE_SHOPS = 1039;
    public static final int ENTER_3C_SHOPS = 1040;
    public static final int ENTER_DAILY_SHOPS = 1041;
    public static final int ENTER_FOOD_SHOPS = 1042;
    public static final int FIND_BACK_PASSWD = 1043;
    public static final int GET_NEARBY_SHOPS_INFO = 1044;
    public static final int ENTER_NEARBY_SHOPS = 1045;
    public static final int GET_TODAY_6 = 1046;
    public static final int GET_CUR_USER_ADDRESS = 1047;
    public static final int GET_CART_LIST = 1048;
    public static final int SEARCH_FRIEND = 1049;
    public static final int ADD_FRIEND = 1050;
    public static final int GET_FRIEND_LIST = 1051;
    public static final int MODIFY_HEAD_IMG = 1052;
    public static final int CHANGE_PASSWD = 1053;
    public static final int DEL_CARTS_INFO = 1054;
    public static final int CHANGE_CART_SIZE = 1055;
    public static final int OEDER_ADD_COMMENT = 1056;
    public static final int DEL_ADDRESS = 1057;
    public static final int MODIFY_SCHOOL = 1058;
    public static final int MODIFY_DEFAULT_ADDRESS = 1059;
    public static final int IS_PRODUCT_SAVED = 1060;
    public static final int INDEX_SEARCH = 1061;
    public static final int HOT_KEY_WORDS = 1062;
    public static final int CANCLE_MARK_COMMUNITY = 1063;
    public static final int GET_USER_INFO = 1064;
    public static final int MODIFY_USER_INFO = 1065;
    public static final int GET_SHOP_HASFA = 1066;
    public static final int MODIFY_ORDER_AFTERPAY = 1067;//modify order
    /**
     * msg
     */
    public static final int GET_ORDER_DETAIL = 10090;
    /**
     * These two sit in a separate range, so they cannot collide with the 1001 to 1067 codes in the
     * switch.
     */
    public static final int SEARCH_IN_SHOP = 10100;


    public MarketModel(IHttpCallBack callBack) {
        super(callBack);
    }

    /**
     * This model sets no request headers of its own.
     */
    @Override
    public void defineHeaders() {

    }

    @Override
    public void fetch(int action, Context context, Map<String, String> data) {
        // The failure reports code 0 and the ErrorCode's string form as bytes; if no callback is
        // registered, a null map is dropped without any report.
        ErrorCode errorCode = new ErrorCode(0, "no request data");
        if (data == null) {
            if (super.getCallBack() != null) {
                getCallBack().onFailure(errorCode.getCode(), null, errorCode.toString().getBytes(), null);
            }
            return;
        }
        // Built from the map before any case changes it; the order-detail and shop-search cases
        // write into data and then build fresh RequestParams so their added code entry goes out,
        // while the upload cases add parts straight to this object.
        RequestParams params = new RequestParams(data);
        switch (action) {
            case GET_ORDER_DETAIL:
                // Writes into the caller's map, so a reused map keeps code set to 1009 afterwards.
                data.put("code", "1009");
                asyncHttpClient.post(context, MyConfig.getConfig("merchantHost"), new RequestParams(data), getAsyncHttpResponseHandler());
                break;
            case SEARCH_IN_SHOP:
                // The shop id becomes the code value; if shopId is absent, code is put as null.
                data.put("code", data.get("shopId"));
                asyncHttpClient.get(MyConfig.getConfig("hostname"), new RequestParams(data), getAsyncHttpResponseHandler());
                break;
            case MODIFY_HEAD_IMG:
                // data must hold head as a file path; a null value makes the File constructor
                // throw NullPointerException, which is not caught here.
                File mFile = new File(data.get("head"));
                try {
                    params.put("head", mFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The userId is joined directly after the headImgHost value, so a userId of 42
                // yields headImgHost followed by 42 with no separator added.
                asyncHttpClient.post(context, MyConfig.getConfig("headImgHost") + data.get("userId"), params, getAsyncHttpResponseHandler());
                break;
            case PUBLISH_COMMUNITY_INFO:
                // The action's own number goes out as code, so the server receives the string
                // 1035.
                params.put("code", String.valueOf(PUBLISH_COMMUNITY_INFO));
                params.put("json", data.get("json"));
                // Attach up to six image files stored under the keys "0".."5"
                for (int i = 0; i < 6; i++) {
                    try {
                        // Keys are checked one by one, so gaps are allowed: keys 0 and 2 attach
                        // two images while key 1 is skipped, and keys past 5 are never read.
                        if (data.containsKey(String.valueOf(i)))
                            params.put(String.valueOf(i), new File(data.get(String.valueOf(i))));

                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                asyncHttpClient.post(context, MyConfig.getConfig("hostname"), params, getAsyncHttpResponseHandler());
                break;
            default:
                // Every other action sends the unchanged map as query parameters of a GET to
                // hostname.
                asyncHttpClient.get(MyConfig.getConfig("hostname"), params, getAsyncHttpResponseHandler());
                break;
        }
    }
}
