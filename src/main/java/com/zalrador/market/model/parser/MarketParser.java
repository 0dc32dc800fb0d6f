/*
 * Turns the JSON text of a server response into a DataResult for one request id and hands it to
 * the caller's callback. getRetCode first parses the envelope and reads resCode and resMsg. It
 * then branches on the id to decode resData into a model object, a list, a small map or nothing,
 * and stores that payload with the code and message in one map. Any JSONException along the way
 * becomes a FAILURE result; otherwise the result is marked SUCCESS whatever resCode holds.
 * getInstance lazily creates one shared instance, and that instance keeps no per-call state,
 * because every map and parser is local to the call.
 */
package com.zalrador.market.model.parser;

import com.zalrador.library.http.IHttpResponseHandler;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.library.http.callback.OperationError;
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
import com.zalrador.market.model.ShoppingCartResult;
import com.zalrador.market.model.User;
import com.zalrador.market.model.UserProfile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketParser implements IHttpResponseHandler {
    /**
     * The single shared instance, created on the first getInstance call. The class has no other
     * fields, so sharing this object carries no request data from one call to the next.
     */
    private static MarketParser instance = null;
    /**
     * Returns the shared parser, creating it on the first call; every later call returns that same
     * object.
     */
    public static MarketParser getInstance() {
        if (instance == null) {
            instance = new MarketParser();
        }
        return instance;
    }

    /**
     * Parses the response of the given request and passes the result to the callback.
     *
     * @param response Json string.
     * @return An empty string, or null for an unknown request id.
     */
    @Override
    public String getRetCode(int id, String response, OperationCallback<DataResult> callback) {

        // Carries the result map, a description and an OperationError to the callback. It is
        // filled only at the very end, by either the catch path or the success path, and each of
        // those two paths calls onResult once. The default branch returns before either path runs.
        DataResult<Map<String, Object>> dataResult = new DataResult<>();
        // Result map handed to callers. "msg" holds resMsg, "data" holds the decoded payload
        // (null, or "" on failure), "resCode" holds the server code, and id 1010 also adds
        // "data1". Some ids leave out "data" or "resCode" when resData is empty, so callers
        // reading the map must allow for a missing key.
        Map<String, Object> data = new HashMap<>();
        // Parsing the body is kept apart from the field reads. A malformed body is therefore only
        // printed here, and the FAILURE result with its callback is built by the catch of the next
        // try block.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These are placeholders. The success path reaches the end only after both have been
        // overwritten from the response, and the catch path uses literals instead of them, so
        // neither placeholder reaches the callback as a message or code.
        String resMsg = "";
        int resCode = 0;
        try {
            // Both fields are read before the switch, so a response that lacks "resCode" or
            // "resMsg", or is not JSON at all (left as the empty object), jumps straight to the
            // catch block. There every id reports FAILURE with resCode 0, whatever resData holds.
            resCode = jsonObject.getInt("resCode");
            resMsg = jsonObject.getString("resMsg");
            // Stored before the switch, so that a result built by the catch block after a case
            // fails still carries the server message under "msg".
            data.put("msg", resMsg);

            // Each id selects how resData is decoded. Many cases first set "data" to null and fill
            // it only when resData's text is not empty, so an empty resData gives SUCCESS with
            // null data rather than a parse failure. Cases that read resData without that check
            // need it present and of the expected JSON type; otherwise org.json throws and the
            // catch path reports FAILURE.
            switch (id) {
                case 1001:  //登录
                    // Takes resData's text and parses it again as an object, then Gson maps it
                    // onto User. Text that is not a JSON object throws JSONException and ends in
                    // the catch path.
                    JSONObject jsonObjectUserLogin = new JSONObject(jsonObject.getString("resData"));
                    Gson gsonUserLogin = new Gson();
                    User resultUserLogin = gsonUserLogin.fromJson(jsonObjectUserLogin.toString(), User.class);
                    data.put("data", resultUserLogin);
                    data.put("resCode", resCode);
                    break;
                case 1002:  //登出
                    // Acknowledgement-only reply: resData is never read, so its absence or content
                    // has no effect, and callers get null data together with the server code.
                    // Every other case that puts only null and resCode behaves the same way.
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1003:  //商城获取所有轮播图片列表
                    // getJSONArray requires resData to be a JSON array; an object, a string or a
                    // missing key throws JSONException. The array is turned back into text for
                    // Gson to bind. The anonymous TypeToken subclass keeps the List<Banner>
                    // element type that erasure would otherwise lose.
                    JSONArray jsonObjectGetAllCarlist = jsonObject.getJSONArray("resData");
                    Gson gsonBanner = new Gson();
                    List<Banner> listBanner = gsonBanner.fromJson(jsonObjectGetAllCarlist.toString(), new TypeToken<List<Banner>>() {
                    }.getType());
                    data.put("data", listBanner);
                    data.put("resCode", resCode);
                    break;
                case 1004://商城获取所有限时抢购商品列表
                    resCode = jsonObject.getInt("resCode");
                    resMsg = jsonObject.getString("resMsg");
                    // Uses the same array-to-list decoding as 1003, with ProductInfo elements. An
                    // empty JSON array gives an empty list, not null.
                    JSONArray jsonObjectGetTimeLimitedPanicPurchase = jsonObject.getJSONArray("resData");
                    Gson gsonPanicPurchase = new Gson();
                    List<ProductInfo> listPanicPurchase = gsonPanicPurchase.fromJson(jsonObjectGetTimeLimitedPanicPurchase.toString(), new TypeToken<List<ProductInfo>>() {
                    }.getType());
                    data.put("data", listPanicPurchase);
                    data.put("resCode", resCode);
                    break;
                case 1005://商城获取首页所有成熟的区域列表
                    resCode = jsonObject.getInt("resCode");
                    resMsg = jsonObject.getString("resMsg");
                    // Decodes resData as a list of AreaInfo. Gson matches JSON fields to AreaInfo
                    // fields by name and ignores JSON fields that have no match.
                    JSONArray jsonObjectGetAllMatureDistrict = jsonObject.getJSONArray("resData");
                    Gson gsonGetAllMatureDistrict = new Gson();
                    List<AreaInfo> listGetAllMatureDistrict = gsonGetAllMatureDistrict.fromJson(jsonObjectGetAllMatureDistrict.toString(), new TypeToken<List<AreaInfo>>() {
                    }.getType());
                    data.put("data", listGetAllMatureDistrict);
                    data.put("resCode", resCode);
                    break;
                case 1006://商城获取首页某个区域所有商家列表1-获取店铺列表
                    resCode = jsonObject.getInt("resCode");
                    resMsg = jsonObject.getString("resMsg");
                    JSONArray jsonObjectGetAllBusinessInProvinceList = jsonObject.getJSONArray("resData");
                    Gson gsonGetAllBusinessInProvinceList = new Gson();
                    List<ShopInfo> listGetAllBusinessInProvinceList = gsonGetAllBusinessInProvinceList.fromJson(jsonObjectGetAllBusinessInProvinceList.toString(), new TypeToken<List<ShopInfo>>() {
                    }.getType());
                    data.put("data", listGetAllBusinessInProvinceList);
                    data.put("resCode", resCode);
                    break;
                case 1007://商城获取平台推荐商家某个商家的所有商品
                    resCode = jsonObject.getInt("resCode");
                    resMsg = jsonObject.getString("resMsg");
                    // Unlike the list cases around it, this case needs resData to be a single JSON
                    // object, decoded into one ProductInfo. An array in its place throws
                    // JSONException.
                    JSONObject jsonObjectGetAllProductB = jsonObject.getJSONObject("resData");
                    Gson gsonGetAllProductB = new Gson();
                    ProductInfo productInfo = gsonGetAllProductB.fromJson(jsonObjectGetAllProductB.toString(), ProductInfo.class);
                    data.put("data", productInfo);
                    data.put("resCode", resCode);

                    break;
                case 1008://商城获取商城新品列表
                    // Decoded into ShopInfo elements. This is the same list element type used by
                    // 1006, 1009, 1019, 1020, 1026, 1036 and 1044, so a change to ShopInfo's
                    // fields affects all of these replies.
                    JSONArray jsonObjectGetAllRecommendedBusinessInformationS = jsonObject.getJSONArray("resData");
                    Gson gsonGetAllRecommendedBusinessInformationS = new Gson();
                    List<ShopInfo> listGetAllRecommendedBusinessInformationS = gsonGetAllRecommendedBusinessInformationS.fromJson(jsonObjectGetAllRecommendedBusinessInformationS.toString(), new TypeToken<List<ShopInfo>>() {
                    }.getType());
                    data.put("data", listGetAllRecommendedBusinessInformationS);
                    data.put("resCode", resCode);

                    break;
                case 1009://商城获取平台推荐商家列表
                    JSONArray jsonObjectGetAllRecommendedBusinessInformationSShop = jsonObject.getJSONArray("resData");
                    Gson gsonGetAllRecommendedBusinessInformationSShop = new Gson();
                    List<ShopInfo> listGetAllRecommendedBusinessInformationSShop = gsonGetAllRecommendedBusinessInformationSShop.fromJson(jsonObjectGetAllRecommendedBusinessInformationSShop.toString(), new TypeToken<List<ShopInfo>>() {
                    }.getType());
                    data.put("data", listGetAllRecommendedBusinessInformationSShop);
                    data.put("resCode", resCode);
                    break;
                case 1010://商城获取商城所有感兴趣商家产品列表
                    // Here resData is an object whose keys mix two plain entries, shopName and
                    // logo, with one nested object per product. Each key is tested while the keys
                    // are iterated, so the product keys need no fixed names.
                    JSONObject jsonObjectGetAllTheProductsOfInterestedBusinesses = jsonObject.getJSONObject("resData");
                    Map<String,String> mapGetAllTheProductsOfInterestedBusinesses = new HashMap<>();
                    List<ProductInfo> listGetAllTheProductsOfInterestedBusinesses = new ArrayList<>();
                    Gson gsonGetAllTheProductsOfInterestedBusinesses = new Gson();
                    Iterator<String> keys = jsonObjectGetAllTheProductsOfInterestedBusinesses.keys();
                    String key = null;
                    while (keys.hasNext()) {
                        key = keys.next();
                        // The two plain keys are kept out of the product loop because
                        // getJSONObject would throw on their non-object values. The map stores
                        // each key name under itself, so data1 only records which of the two keys
                        // appeared.
                        if("shopName".equals(key) || "logo".equals(key)){
                            mapGetAllTheProductsOfInterestedBusinesses.put(key, key);
                            continue;
                        }
                        // Every other key must hold a JSON object; a number or a string there
                        // throws JSONException and sends the whole reply to the catch path.
                        // Example: keys shopName, logo, p1 and p2 give a product list of two items
                        // and data1 {shopName=shopName, logo=logo}.
                        ProductInfo resultGetAllTheProductsOfInterestedBusinesses = gsonGetAllTheProductsOfInterestedBusinesses.fromJson(jsonObjectGetAllTheProductsOfInterestedBusinesses.getJSONObject(key).toString(), ProductInfo.class);
                        listGetAllTheProductsOfInterestedBusinesses.add(resultGetAllTheProductsOfInterestedBusinesses);
                    }
                    data.put("data", listGetAllTheProductsOfInterestedBusinesses);
                    data.put("data1", mapGetAllTheProductsOfInterestedBusinesses);
                    data.put("resCode", resCode);
                    break;
                case 1011:
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1012://用户根据key查询店铺及商品信息
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1013://商城获取配送方式表
                    data.put("data", null);
                    data.put("resCode", resCode);
                    // "data" is preset to null, so an empty resData text leaves SUCCESS with null
                    // data. A non-empty text is rewritten before it is parsed as an array.
                    if (!jsonObject.getString("resData").isEmpty()) {
                        String resDataBuyNow = jsonObject.getString("resData");
                        // adjacent objects are merged into a single element
                        resDataBuyNow = resDataBuyNow.replace("},{", ",");
                        JSONArray jsonArrayBuyNow = new JSONArray(resDataBuyNow);
                        Gson gsonBuyNow = new Gson();
                        // Example: [{"a":1},{"b":2}] becomes [{"a":1,"b":2}], so Gson yields a
                        // single BuyNowSubmitResult holding both fields.
                        List<BuyNowSubmitResult> listBuyNow = gsonBuyNow.fromJson(jsonArrayBuyNow.toString(), new TypeToken<List<BuyNowSubmitResult>>() {
                        }.getType());
                        data.put("resCode", resCode);
                        data.put("data", listBuyNow);
                    }
                    break;
                case 1014://用户购物车添加商品
                    data.put("data", null);
                    data.put("resCode", resCode);
                    // The whole resData text is stored as the id value without being parsed. A
                    // reply whose resData is the string abc gives the map {id=abc}.
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Map<String, String> map =new HashMap<>();
                        map.put("id",jsonObject.getString("resData"));
                        data.put("data", map);
                    }
                    break;
                case 1015://修改用户购物车商品购买属性（数量、质量规格）
                    // No defaults are put in this case. An empty resData text therefore leaves the
                    // map holding only "msg", and callers find neither "data" nor "resCode". A
                    // non-empty reply is merged and decoded exactly as in 1013.
                    if (!jsonObject.getString("resData").isEmpty()) {
                        String resDataBuyNow = jsonObject.getString("resData");
                        // adjacent objects are merged into a single element
                        resDataBuyNow = resDataBuyNow.replace("},{", ",");
                        JSONArray jsonArrayBuyNow = new JSONArray(resDataBuyNow);
                        Gson gsonBuyNow = new Gson();
                        List<BuyNowSubmitResult> listBuyNow = gsonBuyNow.fromJson(jsonArrayBuyNow.toString(), new TypeToken<List<BuyNowSubmitResult>>() {
                        }.getType());
                        data.put("resCode", resCode);
                        data.put("data", listBuyNow);
                    }
                    break;
                case 1016://商城删除购物车商品
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                // Plain acknowledgement like 1016: resData is not read, and callers receive null
                // data with the code.
                case 1017://创建订单
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1018://创建订单
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1019://商城根据查询字符串查询商品
                    JSONArray jsonObjectGetAllTheProductsOfInstitutionsThatCareAbout = jsonObject.getJSONArray("resData");
                    Gson gsonGetAllTheProductsOfInstitutionsThatCareAbout = new Gson();
                    List<ShopInfo> listGetAllTheProductsOfInstitutionsThatCareAbout = gsonGetAllTheProductsOfInstitutionsThatCareAbout.fromJson(jsonObjectGetAllTheProductsOfInstitutionsThatCareAbout.toString(), new TypeToken<List<ShopInfo>>() {
                    }.getType());
                    data.put("data", listGetAllTheProductsOfInstitutionsThatCareAbout);
                    data.put("resCode", resCode);
                    break;
                case 1020://根据选择的条件、排序、区域范围选择商品
                    JSONArray jsonObjectGetAllTheProductsOfInstitutionsThatCareAboutSearch = jsonObject.getJSONArray("resData");
                    Gson gsonGetAllTheProductsOfInstitutionsThatCareAboutSearch = new Gson();
                    List<ShopInfo> listGetAllTheProductsOfInstitutionsThatCareAboutSearch = gsonGetAllTheProductsOfInstitutionsThatCareAboutSearch.fromJson(jsonObjectGetAllTheProductsOfInstitutionsThatCareAboutSearch.toString(), new TypeToken<List<ShopInfo>>() {
                    }.getType());
                    data.put("data", listGetAllTheProductsOfInstitutionsThatCareAboutSearch);
                    data.put("resCode", resCode);
                    break;
                case 1021: //用户获取所有订单列表
                    JSONArray jsonObjectGetOrderList = jsonObject.getJSONArray("resData");
                    Gson gsonGetOrderList = new Gson();
                    // Gson builds an ArrayList for a requested List type, which is why the result
                    // can be held in an ArrayList variable here.
                    ArrayList<OrderInfo> listOrderList = gsonGetOrderList.fromJson(jsonObjectGetOrderList.toString(), new TypeToken<List<OrderInfo>>() {
                    }.getType());
                    data.put("data", listOrderList);
                    data.put("resCode", resCode);
                    break;
                case 1022://删除用户的订单
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1023://取消订单
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1024://确认收货
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1025: //用户查询自己收藏的商品
                    // Decoded into ProductInfo elements, the same element type as 1004 and 1046. A
                    // missing or non-array resData ends in the catch path.
                    JSONArray jsonObjectGetcollectedProductsList = jsonObject.getJSONArray("resData");
                    Gson gsonGetcollectedProductsList = new Gson();
                    List<ProductInfo> listcollectedProductsList = gsonGetcollectedProductsList.fromJson(jsonObjectGetcollectedProductsList.toString(), new TypeToken<List<ProductInfo>>() {
                    }.getType());
                    data.put("data", listcollectedProductsList);
                    data.put("resCode", resCode);
                    break;
                case 1026://用户查询自己收藏的店铺
                    JSONArray jsonObjectGetcollectedShopList = jsonObject.getJSONArray("resData");
                    Gson gsonGetcollectedShopList = new Gson();
                    List<ShopInfo> listcollectedShopList = gsonGetcollectedShopList.fromJson(jsonObjectGetcollectedShopList.toString(), new TypeToken<List<ShopInfo>>() {
                    }.getType());
                    data.put("data", listcollectedShopList);
                    data.put("resCode", resCode);
                    break;
                case 1027://删除自己收藏的商品
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1028://取消收藏商品
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1029: //收藏商品
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1030: //从购物车获取订单
                    // resCode is put unconditionally, but "data" is written only when resData's
                    // text is non-empty. An empty reply therefore carries "resCode" with no "data"
                    // key at all.
                    data.put("resCode", resCode);
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Gson gsonCartToOrder = new Gson();
                        // resData must then be an object holding a product array and an address
                        // object. Both are required, and a missing one throws JSONException. One
                        // Gson instance decodes both parts.
                        JSONObject resDataCartToOrder=jsonObject.getJSONObject("resData");
                        JSONArray jsonArrayCartToOrder = resDataCartToOrder.getJSONArray("product");
                        JSONObject jsonAddressCartToOrder =resDataCartToOrder.getJSONObject("address");
                        List<CargoInfo> listCartToOrder = gsonCartToOrder.fromJson(jsonArrayCartToOrder.toString(), new TypeToken<List<CargoInfo>>() {
                        }.getType());
                        Address address= gsonCartToOrder.fromJson(jsonAddressCartToOrder.toString(),Address.class);
                        // The result keys differ from the reply's: product becomes products, while
                        // address keeps its name and holds a single Address.
                        Map<String,Object> mapResult=new HashMap<>();
                        mapResult.put("products",listCartToOrder);
                        mapResult.put("address",address);
                        data.put("data", mapResult);
                    }
                    break;

                case 1031: // 计算当前收货地址的运费和税费
                    resMsg = jsonObject.getString("resMsg");
                    data.put("data", null);
                    data.put("resCode", resCode);
                    // Same handling as 1014: resData's raw text becomes the id value, and an empty
                    // text leaves "data" null.
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Map<String, String> map =new HashMap<>();
                        map.put("id",jsonObject.getString("resData"));
                        data.put("data", map);
                    }
                    break;
                case 1032: // 社区中心
                    data.put("data", null);
                    data.put("resCode", resCode);
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Gson gsonCommunity = new Gson();
                        // resData must be an object with both a centent array and an ad array. The
                        // ad entries are decoded with the same Banner type as id 1003. The result
                        // map renames ad to ads and keeps centent as it is.
                        JSONObject resDataCommunity= jsonObject.getJSONObject("resData");
                        JSONArray centent=resDataCommunity.getJSONArray("centent");
                        JSONArray ad=resDataCommunity.getJSONArray("ad");
                        List<Community> communities = gsonCommunity.fromJson(centent.toString(), new TypeToken<List<Community>>() {}.getType());
                        List<Banner> ads = gsonCommunity.fromJson(ad.toString(), new TypeToken<List<Banner>>() {}.getType());
                        Map<String, Object> map =new HashMap<>();
                        map.put("centent",communities);
                        map.put("ads",ads);
                        data.put("data", map);
                        data.put("resCode", resCode);
                    }
                    break;
                case 1033: // 获取支付相关参数，如key、id等
                    // There is no emptiness check here, so resData must be an object. Each of
                    // userId and id is read only if present, and a missing one becomes the empty
                    // string instead of throwing. When this case completes, the map therefore
                    // holds both keys.
                    JSONObject resDataPayment= jsonObject.getJSONObject("resData");
                    Map<String, String> mapPayment =new HashMap<>();
                    mapPayment.put("userId",resDataPayment.has("userId")? resDataPayment.getString("userId") :"");
                    mapPayment.put("id",resDataPayment.has("id")? resDataPayment.getString("id"): "");
                    data.put("data", mapPayment);
                    data.put("resCode", resCode);
                    break;
                case 1034: // 支付宝支付
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1035: // 微信支付
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1036: //商城获取首页某区域所有商家
                    // Decoded the same way as the other ShopInfo lists; an empty array gives an
                    // empty list.
                    JSONArray jsonObjectGetmShopsListByCity = jsonObject.getJSONArray("resData");
                    Gson gsonGetmShopsListByCity = new Gson();
                    List<ShopInfo> listmShopsListByCity = gsonGetmShopsListByCity.fromJson(jsonObjectGetmShopsListByCity.toString(), new TypeToken<List<ShopInfo>>() {
                    }.getType());
                    data.put("data", listmShopsListByCity);
                    data.put("resCode", resCode);

                    break;
                case 1037: //获取商家下所有商品信息
                    data.put("data", null);
                    data.put("resCode", resCode);
                    // resData must be an object holding a Product array and a shopInfo object. The
                    // products are decoded into ProductInfo and the shop into one ShopInfo, and
                    // both are returned together under products and shopInfo. The same block is
                    // repeated for 1038 through 1042, so a change to this reply shape has to be
                    // made in each copy.
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Gson gsonMerchantProducts = new Gson();
                        JSONObject jsonObjectSHopProducts = jsonObject.getJSONObject("resData");
                        JSONArray jsonArrayProduct = jsonObjectSHopProducts.getJSONArray("Product");
                        JSONObject jsonObjecShopInfo=jsonObjectSHopProducts.getJSONObject("shopInfo");
                        List<ProductInfo> listProductInfo = gsonMerchantProducts.fromJson(jsonArrayProduct.toString(), new TypeToken<List<ProductInfo>>() {}.getType());
                        ShopInfo shopInfo=gsonMerchantProducts.fromJson(jsonObjecShopInfo.toString(),ShopInfo.class);
                        Map<String,Object> mapMerchantProducts=new HashMap<>();
                        mapMerchantProducts.put("products",listProductInfo);
                        mapMerchantProducts.put("shopInfo",shopInfo);
                        data.put("data", mapMerchantProducts);
                        data.put("resCode", resCode);
                    }
                    break;
                case 1038: //根据商品名称
                    data.put("data", null);
                    data.put("resCode", resCode);
                    // Identical to 1037. The key read from the reply is Product with a capital P,
                    // while the key written for callers is lower-case products.
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Gson gsonMerchantProducts = new Gson();
                        JSONObject jsonObjectSHopProducts = jsonObject.getJSONObject("resData");
                        JSONArray jsonArrayProduct = jsonObjectSHopProducts.getJSONArray("Product");
                        JSONObject jsonObjecShopInfo=jsonObjectSHopProducts.getJSONObject("shopInfo");
                        List<ProductInfo> listProductInfo = gsonMerchantProducts.fromJson(jsonArrayProduct.toString(), new TypeToken<List<ProductInfo>>() {}.getType());
                        ShopInfo shopInfo=gsonMerchantProducts.fromJson(jsonObjecShopInfo.toString(),ShopInfo.class);
                        Map<String,Object> mapMerchantProducts=new HashMap<>();
                        mapMerchantProducts.put("products",listProductInfo);
                        mapMerchantProducts.put("shopInfo",shopInfo);
                        data.put("data", mapMerchantProducts);
                        data.put("resCode", resCode);
                    }
                    break;
                case 1039: //产品搜索
                    data.put("data", null);
                    data.put("resCode", resCode);
                    // Same decoding as 1037. An empty resData text leaves "data" null rather than
                    // giving an empty products list.
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Gson gsonMerchantProducts = new Gson();
                        JSONObject jsonObjectSHopProducts = jsonObject.getJSONObject("resData");
                        JSONArray jsonArrayProduct = jsonObjectSHopProducts.getJSONArray("Product");
                        JSONObject jsonObjecShopInfo=jsonObjectSHopProducts.getJSONObject("shopInfo");
                        List<ProductInfo> listProductInfo = gsonMerchantProducts.fromJson(jsonArrayProduct.toString(), new TypeToken<List<ProductInfo>>() {}.getType());
                        ShopInfo shopInfo=gsonMerchantProducts.fromJson(jsonObjecShopInfo.toString(),ShopInfo.class);
                        Map<String,Object> mapMerchantProducts=new HashMap<>();
                        mapMerchantProducts.put("products",listProductInfo);
                        mapMerchantProducts.put("shopInfo",shopInfo);
                        data.put("data", mapMerchantProducts);
                        data.put("resCode", resCode);
                    }
                    break;
                case 1040: //店铺搜索
                    data.put("data", null);
                    data.put("resCode", resCode);
                    // Decoded to the same products/shopInfo map. A reply without a shopInfo object
                    // fails the whole call through the catch path.
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Gson gsonMerchantProducts = new Gson();
                        JSONObject jsonObjectSHopProducts = jsonObject.getJSONObject("resData");
                        JSONArray jsonArrayProduct = jsonObjectSHopProducts.getJSONArray("Product");
                        JSONObject jsonObjecShopInfo=jsonObjectSHopProducts.getJSONObject("shopInfo");
                        List<ProductInfo> listProductInfo = gsonMerchantProducts.fromJson(jsonArrayProduct.toString(), new TypeToken<List<ProductInfo>>() {}.getType());
                        ShopInfo shopInfo=gsonMerchantProducts.fromJson(jsonObjecShopInfo.toString(),ShopInfo.class);
                        Map<String,Object> mapMerchantProducts=new HashMap<>();
                        mapMerchantProducts.put("products",listProductInfo);
                        mapMerchantProducts.put("shopInfo",shopInfo);
                        data.put("data", mapMerchantProducts);
                        data.put("resCode", resCode);
                    }
                    break;
                case 1041: //商品查询满足范围
                    data.put("data", null);
                    data.put("resCode", resCode);
                    // Same products/shopInfo decoding. An empty Product array still succeeds and
                    // gives an empty products list.
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Gson gsonMerchantProducts = new Gson();
                        JSONObject jsonObjectSHopProducts = jsonObject.getJSONObject("resData");
                        JSONArray jsonArrayProduct = jsonObjectSHopProducts.getJSONArray("Product");
                        JSONObject jsonObjecShopInfo=jsonObjectSHopProducts.getJSONObject("shopInfo");
                        List<ProductInfo> listProductInfo = gsonMerchantProducts.fromJson(jsonArrayProduct.toString(), new TypeToken<List<ProductInfo>>() {}.getType());
                        ShopInfo shopInfo=gsonMerchantProducts.fromJson(jsonObjecShopInfo.toString(),ShopInfo.class);
                        Map<String,Object> mapMerchantProducts=new HashMap<>();
                        mapMerchantProducts.put("products",listProductInfo);
                        mapMerchantProducts.put("shopInfo",shopInfo);
                        data.put("data", mapMerchantProducts);
                        data.put("resCode", resCode);
                    }
                    break;
                case 1042: //店铺查询满足范围
                    data.put("data", null);
                    data.put("resCode", resCode);
                    // Same products/shopInfo decoding as the five ids before it.
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Gson gsonMerchantProducts = new Gson();
                        JSONObject jsonObjectSHopProducts = jsonObject.getJSONObject("resData");
                        JSONArray jsonArrayProduct = jsonObjectSHopProducts.getJSONArray("Product");
                        JSONObject jsonObjecShopInfo=jsonObjectSHopProducts.getJSONObject("shopInfo");
                        List<ProductInfo> listProductInfo = gsonMerchantProducts.fromJson(jsonArrayProduct.toString(), new TypeToken<List<ProductInfo>>() {}.getType());
                        ShopInfo shopInfo=gsonMerchantProducts.fromJson(jsonObjecShopInfo.toString(),ShopInfo.class);
                        Map<String,Object> mapMerchantProducts=new HashMap<>();
                        mapMerchantProducts.put("products",listProductInfo);
                        mapMerchantProducts.put("shopInfo",shopInfo);
                        data.put("data", mapMerchantProducts);
                        data.put("resCode", resCode);
                    }
                    break;
                case 1043://商品被收藏次数
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1044://获取商品所有的广告规则信息
                    data.put("data", null);
                    data.put("resCode", resCode);
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Gson gsonMerchantProducts = new Gson();
                        // The text check comes first, then resData is read again as an array.
                        // Non-empty text that is not an array throws JSONException and ends in the
                        // catch path.
                        List<ShopInfo> listShopInfo = gsonMerchantProducts.fromJson(jsonObject.getJSONArray("resData").toString(), new TypeToken<List<ShopInfo>>() {}.getType());
                        data.put("data", listShopInfo);
                        data.put("resCode", resCode);
                    }
                    break;
                case 1045://商家的排行榜
                    data.put("data", null);
                    data.put("resCode", resCode);
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Gson gsonMerchantProducts = new Gson();
                        // Same Product/shopInfo reply shape as 1037, written under the same
                        // products and shopInfo keys.
                        JSONObject resData=jsonObject.getJSONObject("resData");
                        JSONArray productInfoJsonArray=resData.getJSONArray("Product");
                        JSONObject shopInfoJson=resData.getJSONObject("shopInfo");
                        List<ProductInfo> productInfos = gsonMerchantProducts.fromJson(productInfoJsonArray.toString(),new TypeToken<List<ProductInfo>>(){}.getType());
                        ShopInfo shopInfoR=gsonMerchantProducts.fromJson(shopInfoJson.toString(),ShopInfo.class);
                        Map<String,Object> map=new HashMap<>();
                        map.put("products",productInfos);
                        map.put("shopInfo",shopInfoR);
                        data.put("data", map);
                        data.put("resCode", resCode);
                    }
                    break;
                case 1046://商品的排行榜
                    data.put("data", null);
                    data.put("resCode", resCode);
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Gson gsonMerchantProducts = new Gson();
                        // Here resData itself is the ProductInfo array, unlike 1061, which reads
                        // the list from a nested Product key.
                        List<ProductInfo> productInfos = gsonMerchantProducts.fromJson(jsonObject.getJSONArray("resData").toString(),new TypeToken<List<ProductInfo>>(){}.getType());
                        data.put("data", productInfos);
                        data.put("resCode", resCode);
                    }
                    break;
                case 1047://用户查询定制化地址
                    data.put("data", null);
                    data.put("resCode", resCode);
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Gson gsonAddress = new Gson();
                        // Each element becomes an Address, the same type that 1030 uses for the
                        // single address in a cart order.
                        List<Address> listAddress = gsonAddress.fromJson(jsonObject.getJSONArray("resData").toString(), new TypeToken<List<Address>>() {}.getType());
                        data.put("data", listAddress);
                        data.put("resCode", resCode);
                    }
                    break;
                // This case is placed before 1048, but the order of case labels in a switch has no
                // effect on which one runs.
                case 1053://保存用户定制化地址
                    data.put("data", null);
                    data.put("resCode", resCode);

                    break;
                case 1048: //用户购物车获取商品
                    // There are no defaults here, so an empty resData text leaves neither "data"
                    // nor "resCode" set. Otherwise the whole response, not just resData, is handed
                    // to Gson as a ShoppingCartResult, and its resData collection is copied into a
                    // fresh list.
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Gson gsonShoppingCar = new Gson();
                        List<CargoInfo> listShopCargoInfo=new ArrayList<>();
                        ShoppingCartResult resToCart= gsonShoppingCar.fromJson(jsonObject.toString(),ShoppingCartResult.class);
                        // Because of the null checks, a response that Gson reads as null, or whose
                        // resData is null, still gives an empty list rather than null data.
                        if(resToCart!=null && resToCart.getResData()!=null) {
                            listShopCargoInfo.addAll(resToCart.getResData());
                        }
                        data.put("data", listShopCargoInfo);
                        data.put("resCode", resCode);
                    }
                    break;
                case 1049://查询好友
                    data.put("data", null);
                    data.put("resCode", resCode);
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Gson gsonFriendInfo = new Gson();
                        // resData must be an array; each element becomes a FriendInfo.
                        List<FriendInfo> resFriendInfo= gsonFriendInfo.fromJson(jsonObject.getJSONArray("resData").toString(),new TypeToken<List<FriendInfo>>(){}.getType());
                        data.put("data", resFriendInfo);
                        data.put("resCode", resCode);
                    }
                    break;
                case 1050://加好友
                    data.put("data", null);
                    data.put("resCode", resCode);

                    break;
                case 1051://获取好友列表
                    data.put("data", null);
                    data.put("resCode", resCode);
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Gson gsonFriendInfo = new Gson();
                        // The reply is an array of arrays, and the grouping is kept. Example:
                        // [[{..},{..}],[{..}]] gives an outer list with two inner lists, one of
                        // two friends and one of one friend.
                        List<List<FriendInfo>> resFriendInfo= gsonFriendInfo.fromJson(jsonObject.getJSONArray("resData").toString(), new TypeToken<List<List<FriendInfo>>>(){}.getType());
                        data.put("data", resFriendInfo);
                        data.put("resCode", resCode);
                    }
                    break;
                case 1052//删除好友列表
                        :
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1054://修改用户定制化地址
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1055://查询用户默认地址
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1056://删除用户默认地址
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1057://修改用户默认地址
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1058://保存用户默认地址
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1059://修改用户信息
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1060://提交立即购买
                    data.put("data", null);
                    data.put("resCode", resCode);
                    if (!jsonObject.getString("resData").isEmpty()) {
                        // resData must be an object with an id field. A missing id throws
                        // JSONException, so the reply becomes FAILURE even though it was read.
                        // Unlike 1014, the id comes from inside resData, not from its raw text.
                        JSONObject resData = jsonObject.getJSONObject("resData");
                        Map<String, String> map =new HashMap<>();
                        map.put("id",resData.getString("id"));
                        data.put("data", map);

                    }
                    break;
                case 1061://获取首页热销产品
                    data.put("data", null);
                    data.put("resCode", resCode);
                    if (!jsonObject.getString("resData").isEmpty()) {
                        JSONObject resData = jsonObject.getJSONObject("resData");
                        // There are two levels of emptiness checks: an empty resData text or an
                        // empty Product text both leave "data" null. Product is decoded as a
                        // ProductInfo list only when both are non-empty. A resData object with no
                        // Product key throws JSONException.
                        if (!resData.getString("Product").isEmpty()) {
                            Gson gsonProducts = new Gson();
                            List<ProductInfo> products = gsonProducts.fromJson(resData.getJSONArray("Product").toString(), new TypeToken<List<ProductInfo>>(){}.getType());
                            data.put("data", products);
                            data.put("resCode", resCode);
                        }
                    }
                    break;
                case 1062://获取搜索热词
                    data.put("data", null);
                    data.put("resCode", resCode);
                    if (!jsonObject.getString("resData").isEmpty()) {
                        JSONArray jsonObjectHotSearchWords = jsonObject.getJSONArray("resData");
                        Gson gsonHotSearchWords = new Gson();
                        // Each array element is bound as a plain string, and an empty array gives
                        // an empty list.
                        List<String> listHotSearchWords = gsonHotSearchWords.fromJson(jsonObjectHotSearchWords.toString(), new TypeToken<List<String>>() {
                        }.getType());
                        data.put("data", listHotSearchWords);
                        data.put("resCode", resCode);
                    }
                    break;
                case 1063://获取用户信息
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 1064://获取用户信息
                    data.put("data", null);
                    data.put("resCode", resCode);
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Gson gsonUserInfo = new Gson();
                        // Gson reads resData's text directly, with no org.json parse step first.
                        // "resCode" is put only once, above the check.
                        UserProfile user = gsonUserInfo.fromJson(jsonObject.getString("resData"), UserProfile.class);
                        data.put("data", user);
                    }
                    break;
                case 1065://用户支付信息,余额、奖章等
                    data.put("data", null);
                    data.put("resCode", resCode);
                    if (!jsonObject.getString("resData").isEmpty()) {
                        Gson gsonUserInfo = new Gson();
                        // Decoded exactly like 1064 into UserProfile, so both replies must fit
                        // UserProfile's fields.
                        UserProfile user = gsonUserInfo.fromJson(jsonObject.getString("resData"), UserProfile.class);
                        data.put("data", user);
                    }
                    break;
                case 1066:
                    data.put("data", null);
                    data.put("resCode", resCode);
                    if (!jsonObject.getString("resData").isEmpty()) {
                        JSONObject resData = jsonObject.getJSONObject("resData");
                        Map<String, String> map =new HashMap<>();
                        // Same as 1060: id is taken from inside the resData object, and a missing
                        // id ends in the catch path.
                        map.put("id", resData.getString("id"));
                        data.put("data", map);
                    }
                    break;
                case 1067:
                    data.put("data", null);
                    data.put("resCode", resCode);
                    break;
                case 10090: //查询用户订单详情
                    // Same re-parse as 1001: resData's text is parsed into an object and then
                    // mapped onto OrderDetailBean.
                    JSONObject jsonObjectGetOrderDetail = new JSONObject(jsonObject.getString("resData"));
                    Gson gsonGetOrderDetail = new Gson();
                    OrderDetailBean orderDetailBean = gsonGetOrderDetail.fromJson(jsonObjectGetOrderDetail.toString(), OrderDetailBean.class);
                    data.put("data", orderDetailBean);
                    data.put("resCode", resCode);
                    break;

                case 10100:
                    resCode = jsonObject.getInt("resCode");
                    resMsg = jsonObject.getString("resMsg");
                    // Same single-object decoding as 1007; resData must be a JSON object.
                    JSONObject jsonObjectGetAllProductBS = jsonObject.getJSONObject("resData");
                    Gson gsonGetAllProductBS = new Gson();
                    ProductInfo productInfoS = gsonGetAllProductBS.fromJson(jsonObjectGetAllProductBS.toString(), ProductInfo.class);
                    data.put("data", productInfoS);
                    data.put("resCode", resCode);
                    break;

                default:
                    // An unknown id returns null at once, before any result is built, so the
                    // callback is never called for it. This holds only when resCode and resMsg
                    // were read successfully. A broken reply with an unknown id still goes to the
                    // catch path, gets a FAILURE callback and returns the empty string.
                    return null;

            }

        } catch (JSONException e) {
            // Whichever case failed, the result is reduced to "" data and resCode 0, with a fixed
            // description in place of resMsg. "msg" stays in the map if it was read before the
            // failure.
            e.printStackTrace();
            data.put("data", "");
            data.put("resCode", 0);
            dataResult.setData(data);
            dataResult.setDesc("获取数据异常...");
            dataResult.setError(OperationError.FAILURE);
            callback.onResult(dataResult);
            // Both paths return the empty string, so success and failure can only be told apart
            // through the OperationError passed to the callback.
            return "";
        }

        // Reached by every known id whose decoding did not throw. The error is SUCCESS for any
        // resCode value, so callers must check "resCode" in the map to learn the server's own
        // outcome. The description is the server's resMsg.
        dataResult.setData(data);
        dataResult.setError(OperationError.SUCCESS);
        dataResult.setDesc(resMsg);
        callback.onResult(dataResult);
        return "";
    }

    /**
     * Not used by this parser.
     *
     * @param jsonString Json string.
     * @return Always null.
     */
    @Override
    public Map<String, Object> convertJSON2Map(int id, String jsonString) {
        return null;
    }
}
