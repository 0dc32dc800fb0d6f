/*
 * Turns each named request into a MarketModel fetch: every method wraps the caller's callback in a
 * fresh MarketModel and passes an integer request code, the stored Context and the caller's map
 * unchanged. One shared instance lives in a static field. init(Context) has to run before the
 * first getInstance() for requests to carry a Context: getInstance() otherwise creates an instance
 * with a null Context, and init then keeps that instance. The methods return nothing, so any
 * result has to come back through the callback.
 */
package com.zalrador.market.http;

import android.content.Context;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.market.model.MarketModel;

import java.util.Map;

public class MarketClient {
    /**
     * Created by the first call to init or getInstance and never replaced afterwards.
     */
    private static MarketClient instance = null;
    /**
     * Passed to every fetch; stays null when the instance came from the no-argument constructor.
     */
    private Context context = null;

    /**
     * Leaves context null; getInstance uses this when init has not run.
     */
    public MarketClient(){

    }

    /**
     * Used by init; the given context is kept for every later request.
     */
    public MarketClient(Context context){
        this.context = context;
    }

    /**
     * Only the first creation counts: a later init with another Context, or one after getInstance
     * already built a context-free instance, leaves the existing instance unchanged.
     */
    public static void init(Context context) {
        if (instance == null)
            instance = new MarketClient(context);
    }

    /**
     * Falls back to a context-free instance, so calling this before init leaves context null for
     * as long as the static field holds that instance.
     */
    public static MarketClient getInstance() {
        if (instance == null)
            instance = new MarketClient();
        return instance;
    }

    //用户登录
    public void doUserLogin(IHttpCallBack callback, Map<String, String> data) {
        // A new MarketModel per call ties this request to its own callback; here and in every
        // method below, the data map goes to fetch unchanged.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.USR_LOGIN, context, data);
    }

    //用户注册
    public void doUserRegister(IHttpCallBack callback, Map<String, String> data) {
        // Same shape as login; only the USR_REGISTER code differs.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.USR_REGISTER, context, data);
    }

    //获取首页轮播Banner
    public void getMaketIndexBanner(IHttpCallBack callback, Map<String, String> data) {
        // Banner data is requested with GET_MARKET_BANNER and whatever keys the caller put in
        // data.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_MARKET_BANNER, context, data);
    }

    //获取首页Goods
    public void getMarketIndexGoods(IHttpCallBack callback, Map<String, String> data) {
        // Index goods use their own code, separate from the banner request, and get their own
        // model and callback.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_MARKET_INDEX_GOODS, context, data);
    }

    //获取school信息
    public void getSchoolInfo(IHttpCallBack callback, Map<String, String> data) {
        // School details come back through the callback given here, not as a return value.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_SCHOOL_INFO, context, data);
    }

    //获取Goods信息
    public void getGoodsInfo(IHttpCallBack callback, Map<String, String> data) {
        // Passes the literal code 1019 instead of a MarketModel constant, so renumbering the
        // constants does not change it.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(1019, context, data);
    }

    //获取数码产品Goods信息
    public void get3CProduct(IHttpCallBack callback, Map<String, String> data) {
        // Request code GET_3C_PRODUCT; the caller supplies every parameter through data.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_3C_PRODUCT, context, data);
    }

    //根据id获取product信息
    public void getProductDetail(IHttpCallBack callback, Map<String, String> data) {
        // Any product id must already be in data, because this method adds no parameters.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_PRODUCT_DETAIL, context, data);
    }

    //获取服务信息
    public void getServiceProducts(IHttpCallBack callback, Map<String, String> data) {
        // Uses GET_SERVICE_PRODUCT, distinct from the ENTER_SERVICE_SHOPS code sent by
        // enterServiceShops.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_SERVICE_PRODUCT, context, data);
    }

    //获取商户信息
    public void genEnerShopInfos(IHttpCallBack callback, Map<String, String> data) {
        // Sends GET_ENTER_SHOP; the ENTER_*_SHOPS codes further down are separate requests.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_ENTER_SHOP, context, data);
    }

    //获取精品信息
    public void getMagicProducts(IHttpCallBack callback, Map<String, String> data) {
        // GET_MAGIC_PRODUCT here differs from ENTER_MAGIC_SHOPS, which enterMagicShops uses.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_MAGIC_PRODUCT, context, data);
    }

    //用户收藏的商铺
    public void getSavedShops(IHttpCallBack callback, Map<String, String> data) {
        // Literal code 1028 rather than a named constant; getSavedShopInfo uses
        // GET_SAVED_SHOP_INFO instead.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(1028, context, data);
    }

    //用户收藏的产品
    public void getSavedProduct(IHttpCallBack callback, Map<String, String> data) {
        // Sends GET_SAVE_PRODUCT; details of a saved product go through getSavedProductInfo with
        // GET_SAVED_PRD_INFO.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_SAVE_PRODUCT, context, data);
    }

    //添加到购物车
    public void addProductToCart(IHttpCallBack callback, Map<String, String> data) {
        // Code GET_ADD_TO_CART; addSavedProductToCart carries the same comment but sends
        // ADD_SAVED_PRD_TO_CART.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_ADD_TO_CART, context, data);
    }

    /**
     * Confirming and committing an immediate order use two codes, GET_CONFIRM_RIGHTNOW and
     * GET_COMMIT_RIGHTNOW, and this class imposes no order between the two calls.
     */
    public void confirmOrderRightNow(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_CONFIRM_RIGHTNOW, context, data);
    }

    /**
     * Shares no state with confirmOrderRightNow, so anything needed from the confirm response has
     * to travel in data.
     */
    public void commitOrderRightNow(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_COMMIT_RIGHTNOW, context, data);
    }

    /**
     * Sends GET_ADD_ADDRESS; the Context given to fetch is null unless init ran first.
     */
    public void addAddress(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_ADD_ADDRESS, context, data);
    }

    /**
     * GET_MODIFY_ADDRESS differs from GET_MODIFY_ADDRESS_INFO in modifyAddressInfo and from
     * MODIFY_DEFAULT_ADDRESS in modifyDefaultAddress.
     */
    public void modifyAddress(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_MODIFY_ADDRESS, context, data);
    }

    //修改地址信息
    public void modifyAddressInfo(IHttpCallBack callback, Map<String, String> data) {
        // Uses the separate code GET_MODIFY_ADDRESS_INFO, so moving a caller between the two
        // address edits changes the request sent.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_MODIFY_ADDRESS_INFO, context, data);
    }


    //获取美食类店铺
    public void getFoodClassShop(IHttpCallBack callback, Map<String, String> data) {
        // Sends GET_FOOD_CLASS_SHOP; enterFoodShops below sends ENTER_FOOD_SHOPS instead.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_FOOD_CLASS_SHOP, context, data);
    }

    //获取私人订制店铺
    public void getPrivateClassShop(IHttpCallBack callback, Map<String, String> data) {
        // Carries the same comment as enterPrivateShops but sends GET_PRIVATE_CLASS_SHOP rather
        // than ENTER_PRIVATE_SHOPS.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_PRIVATE_CLASS_SHOP, context, data);
    }


    //用户主动提交订单
    public void getUserOrderInfo(IHttpCallBack callback, Map<String, String> data) {
        // Sends the literal code 1014 rather than a named constant.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(1014, context, data);
    }


    //用户取消订单
    public void userCancleOrder(IHttpCallBack callback, Map<String, String> data) {
        // Cancel uses GET_USER_CANCEL_ORDER, while delete below uses GET_USER_DEL_ORDER, so they
        // are separate requests.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_USER_CANCEL_ORDER, context, data);
    }


    //用户删除订单
    public void userDeleteOrder(IHttpCallBack callback, Map<String, String> data) {
        // Delete shares nothing with cancel here, and calling one never issues the other.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_USER_DEL_ORDER, context, data);
    }

    //获取订单详细信息
    public void getOrderDetail(IHttpCallBack callback, Map<String, String> data){
        // Sends GET_ORDER_DETAIL; the order identifier has to come in data.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_ORDER_DETAIL, context, data);
    }


    //用户确认订单
    public void confirmReceivedOrder(IHttpCallBack callback, Map<String, String> data) {
        // GET_CONFIRM_RCV_PRD is separate from the confirm codes used when placing orders.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_CONFIRM_RCV_PRD, context, data);
    }


    //获取保存的商品详细信息
    public void getSavedProductInfo(IHttpCallBack callback, Map<String, String> data) {
        // Details for a saved product come from GET_SAVED_PRD_INFO, distinct from
        // getSavedProduct's code.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_SAVED_PRD_INFO, context, data);
    }

    //获取保存的店铺详细信息
    public void getSavedShopInfo(IHttpCallBack callback, Map<String, String> data) {
        // Saved-shop details use GET_SAVED_SHOP_INFO, while the saved-shop call above uses the
        // literal 1028.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_SAVED_SHOP_INFO, context, data);
    }

    //删除收藏的商品信息
    public void deleteSavedProduct(IHttpCallBack callback, Map<String, String> data) {
        // Sends GET_DEL_SAVED_PRD; nothing held locally is updated, because this client keeps no
        // saved list.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_DEL_SAVED_PRD, context, data);
    }

    //删除收藏的店铺信息
    public void deleteSavedShop(IHttpCallBack callback, Map<String, String> data) {
        // Sends GET_DEL_SAVED_SHOP; the method returns nothing, so any outcome has to come through
        // the callback handed to MarketModel.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_DEL_SAVED_SHOP, context, data);
    }

    //添加到购物车
    public void addSavedProductToCart(IHttpCallBack callback, Map<String, String> data) {
        // Sends ADD_SAVED_PRD_TO_CART, not the GET_ADD_TO_CART code used by addProductToCart.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.ADD_SAVED_PRD_TO_CART, context, data);
    }

    //用户确认订单(购物车物品)
    public void confirmCartOrder(IHttpCallBack callback, Map<String, String> data) {
        // Confirms a cart order with CART_CONFIRM_ORDER, parallel to the immediate-order pair
        // above.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.CART_CONFIRM_ORDER, context, data);

    }

    //UserCommitCartOrder(购物车物品)
    public void commitCartOrder(IHttpCallBack callback, Map<String, String> data) {
        // Sends CART_COMMIT_ORDER; no cart or confirm state is kept between this call and
        // confirmCartOrder.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.CART_COMMIT_ORDER, context, data);
    }

    //查看社区信息
    public void viewCommunityInfo(IHttpCallBack callback, Map<String, String> data) {
        // Sends VIEW_COMMUNITY_INFO; each community call below sends its own code and handles the
        // map the same way.
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.VIEW_COMMUNITY_INFO, context, data);
    }

    //用户给社区点赞
    public void upCommunityInfo(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Each call builds a new model and sends another UP_COMMUNITY_INFO request, and nothing
        // here stops repeats.
        marketModel.fetch(MarketModel.UP_COMMUNITY_INFO, context, data);
    }

    //用户收藏社区
    public void markCommunityInfo(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends MARK_COMMUNITY_INFO, paired with cancelCommunityMark below.
        marketModel.fetch(MarketModel.MARK_COMMUNITY_INFO, context, data);
    }

    //取消收藏社区
    public void cancelCommunityMark(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends CANCLE_MARK_COMMUNITY, the counterpart code to MARK_COMMUNITY_INFO.
        marketModel.fetch(MarketModel.CANCLE_MARK_COMMUNITY, context, data);
    }

    //用户发布社区信息
    public void publishCommunityInfo(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // The content to publish must already be in data, since no fields are added here.
        marketModel.fetch(MarketModel.PUBLISH_COMMUNITY_INFO, context, data);
    }

    //获取日用品店铺
    public void getDailyShops(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends GET_DAILY_SHOPS, while enterDailyShops sends the separate ENTER_DAILY_SHOPS.
        marketModel.fetch(MarketModel.GET_DAILY_SHOPS, context, data);
    }

    //获取精品页面信息
    public void enterMagicShops(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends ENTER_MAGIC_SHOPS with the caller's map.
        marketModel.fetch(MarketModel.ENTER_MAGIC_SHOPS, context, data);
    }

    //获取上门服务店铺
    public void enterServiceShops(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends ENTER_SERVICE_SHOPS, distinct from getServiceProducts' GET_SERVICE_PRODUCT.
        marketModel.fetch(MarketModel.ENTER_SERVICE_SHOPS, context, data);
    }

    //获取私人订制店铺
    public void enterPrivateShops(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends ENTER_PRIVATE_SHOPS, not the GET_PRIVATE_CLASS_SHOP code.
        marketModel.fetch(MarketModel.ENTER_PRIVATE_SHOPS, context, data);
    }

    //获取3C数码
    public void enter3cShops(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends ENTER_3C_SHOPS, separate from get3CProduct's request.
        marketModel.fetch(MarketModel.ENTER_3C_SHOPS, context, data);
    }

    /**
     * Counterpart of getDailyShops that sends ENTER_DAILY_SHOPS.
     */
    public void enterDailyShops(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.ENTER_DAILY_SHOPS, context, data);
    }

    //获取美食店铺
    public void enterFoodShops(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends ENTER_FOOD_SHOPS, separate from getFoodClassShop.
        marketModel.fetch(MarketModel.ENTER_FOOD_SHOPS, context, data);
    }

    //找回密码
    public void findBackPasswd(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends FIND_BACK_PASSWD; this client holds no login state, so every identifying field
        // comes from data.
        marketModel.fetch(MarketModel.FIND_BACK_PASSWD, context, data);
    }

    //附近店铺
    public void getNearByShopInfos(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends GET_NEARBY_SHOPS_INFO; any location values must be supplied in data.
        marketModel.fetch(MarketModel.GET_NEARBY_SHOPS_INFO, context, data);
    }


    /**
     * Sends ENTER_NEARBY_SHOPS, separate from GET_NEARBY_SHOPS_INFO above.
     */
    public void enterNearByShops(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.ENTER_NEARBY_SHOPS, context, data);

    }

    //获取今日推荐店铺
    public void getTody6(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends GET_TODAY_6 with the caller's map.
        marketModel.fetch(MarketModel.GET_TODAY_6, context, data);
    }

    //获取用户地址
    public void getCurUserAddress(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends GET_CUR_USER_ADDRESS; the user has to be identified through data, because no user
        // is stored here.
        marketModel.fetch(MarketModel.GET_CUR_USER_ADDRESS, context, data);
    }

    //得到购物车Info
    public void getCartList(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // This client caches nothing, so every call to getCartList sends a new GET_CART_LIST
        // request.
        marketModel.fetch(MarketModel.GET_CART_LIST, context, data);
    }

    //搜索朋友
    public void searchFriend(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends SEARCH_FRIEND, with the search terms taken from data.
        marketModel.fetch(MarketModel.SEARCH_FRIEND, context, data);
    }

    //添加好友
    public void addFriend(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends ADD_FRIEND; the friend list is not refreshed here.
        marketModel.fetch(MarketModel.ADD_FRIEND, context, data);

    }

    //得到好友列表
    public void getFriendList(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends GET_FRIEND_LIST with the caller's map.
        marketModel.fetch(MarketModel.GET_FRIEND_LIST, context, data);
    }

    //修改用户头像
    public void modifyUserImg(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // The map holds only Strings, so the caller must encode any image data as text.
        marketModel.fetch(MarketModel.MODIFY_HEAD_IMG, context, data);
    }

    //修改用户密码
    public void changePasswd(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends CHANGE_PASSWD; old and new values have to be in data.
        marketModel.fetch(MarketModel.CHANGE_PASSWD, context, data);
    }

    //删除购物车物品
    public void deleteCartsInfo(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends DEL_CARTS_INFO; getCartList must be called again to see the change.
        marketModel.fetch(MarketModel.DEL_CARTS_INFO, context, data);

    }

    //修改购物车尺寸信息
    public void changeCartSize(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends CHANGE_CART_SIZE with the caller's map.
        marketModel.fetch(MarketModel.CHANGE_CART_SIZE, context, data);

    }

    //修改订单备注
    public void addOrderComment(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends OEDER_ADD_COMMENT; the order and the comment text both come from data.
        marketModel.fetch(MarketModel.OEDER_ADD_COMMENT, context, data);
    }

    //删除地址
    public void deleteAddress(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        // Sends DEL_ADDRESS with the caller's map.
        marketModel.fetch(MarketModel.DEL_ADDRESS, context, data);

    }

    /**
     * Sends MODIFY_SCHOOL, distinct from the GET_SCHOOL_INFO request.
     */
    public void modifySchool(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.MODIFY_SCHOOL, context, data);
    }

    /**
     * Sends MODIFY_DEFAULT_ADDRESS, separate from the two address-edit codes above.
     */
    public void modifyDefaultAddress(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.MODIFY_DEFAULT_ADDRESS, context, data);
    }

    /**
     * Sends IS_PRODUCT_SAVED; the method is void, so the answer can only arrive through the
     * callback.
     */
    public void isProductSaved(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.IS_PRODUCT_SAVED, context, data);
    }

    /**
     * Sends INDEX_SEARCH, separate from searchInshop's SEARCH_IN_SHOP.
     */
    public void indexSearch(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.INDEX_SEARCH, context, data);
    }

    /**
     * Sends SEARCH_IN_SHOP; the shop has to be named in data.
     */
    public void searchInshop(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.SEARCH_IN_SHOP, context, data);
    }

    /**
     * Sends HOT_KEY_WORDS with the caller's map.
     */
    public void hotKeyWords(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.HOT_KEY_WORDS, context, data);
    }

    /**
     * Sends GET_SHOP_HASFA with the caller's map.
     */
    public void getShopHasFav(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_SHOP_HASFA, context, data);
    }

    /**
     * Sends GET_USER_INFO, while modifyUserInfo below sends MODIFY_USER_INFO.
     */
    public void getUserInfo(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.GET_USER_INFO, context, data);
    }

    /**
     * Sends MODIFY_USER_INFO; the user info is not re-read here after the change.
     */
    public void modifyUserInfo(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(MarketModel.MODIFY_USER_INFO, context, data);
    }

    /**
     * Uses the literal code 1067 rather than a named MarketModel constant.
     */
    public void modifyOrderAfterPay(IHttpCallBack callback, Map<String, String> data) {
        MarketModel marketModel = new MarketModel(callback);
        marketModel.fetch(1067, context, data);
    }
}
