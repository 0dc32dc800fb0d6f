/*
 * Holds app-wide string keys, payment identifiers and IM status keys, plus one lazily created
 * shared instance whose lists carry product and cargo data between screens. getUserId reads the
 * stored user id through PreferencesUtils under the USER_ID key and turns a missing value into an
 * empty string. OrderType pairs each order state's code string with its display name.
 */
package com.zalrador.market.ui.common;

import android.content.Context;

import com.zalrador.market.model.CargoInfo;
import com.zalrador.market.model.ProductInfo;
import com.zalrador.market.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 常量值
 */
public class Constants {

    /**
     * Set by the first getInstance call and then returned by every later call.
     */
    private static Constants constantPool = null;
    public static String ACache_Code_Login = "loginInfo";
    public static String LOGIN_NAME = "loginname";
    public static String LOGIN_PWD = "password";
    public static String IS_LOGIN = "isLogin";
    public static String USER_ID = "userId";
    public static String IS_FIRST = "isFirst";

    public static String USER_ADDRESS = "userAddress";
    public static String USER_ADDRESS_ID = "userAddressId";
    public static String USER_ADDRESS_lnt = "lnt";
    public static String USER_ADDRESS_lng = "lng";

    public static String USER_URL = "userUrl";
    public static String USER_PHONE = "userPhone";

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";

    /**
     * Instance lists live on the single shared object, so every caller of getInstance reads and
     * changes the same contents.
     */
    public List<ProductInfo> goodslist = new ArrayList<>();

    //保存确认订单的cargoInfo
    public ArrayList<CargoInfo> confirmOrderlist = new ArrayList<>();

    public static final String RongCloudUserId = "rong_cloud_userId";
    public static final String RongCloudToken = "rong_cloud_token";
    public static final String IM_CONNECTION_STATUS = "is_im_status_ok";


    /**
     * Creates the instance only when none exists yet, so the first call pays the construction
     * cost.
     */
    public static Constants getInstance() {
        if (constantPool == null) {
            constantPool = new Constants();
        }
        return constantPool;
    }

    /**
     * Codes run from "1" (awaiting payment) to "5" (finished), and "0" stands for all orders.
     */
    public enum OrderType {
        needPay("1", "待付款"),
        needDeliver("2", "待发货"),
        needReceive("3", "待收货"),
        needEvaluation("4", "待评价"),
        finish("5", "完成"),
        all("0", "全部");
        private String code; //编号
        private String name; //编名
        // 构造方法
        private OrderType(String code, String name) {
            this.code = code;
            this.name = name;
        }
        public String getCode() {
            return code;
        }
        /**
         * Enum constants are single shared objects, so this setter, like setName, changes the
         * value for every user of that constant.
         */
        public void setCode(String code) {
            this.code = code;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
    }

    public static String getUserId(Context mcontext) {
        // A null from the preference store becomes "", so callers can compare against an empty
        // string instead of checking for null.
        return PreferencesUtils.getString(mcontext, Constants.USER_ID) != null ? PreferencesUtils.getString(mcontext, Constants.USER_ID) : "";
    }


}
