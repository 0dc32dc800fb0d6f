// Stand-in for the campus market backend (the PHP API behind MarketClient): the in-memory state
// loaded from stubs/server/seed.json and the work behind every request code the app sends.
package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.zalrador.market.ui.common.util.StringUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Market state and one answer per request code. Every reply is {"resCode", "resMsg", "resData"}
 * in the shape MarketParser reads for that code: resCode 1 on success, 0 on failure. Picture
 * paths stay relative ("/img/...", "/files/...") here; MarketServer makes them absolute.
 */
public class Market {
    static final int PAGE_SIZE = 4;

    private final JsonArray areas;
    private final JsonArray banners;
    private final JsonArray hotWords;
    private final List<JsonObject> users;
    private final List<JsonObject> shops;
    private final List<JsonObject> products;
    private final List<JsonObject> posts;
    private final List<JsonObject> addresses;
    private final List<JsonObject> cart;
    private final List<JsonObject> orders;
    private final List<JsonObject> productFavs;
    private final List<JsonObject> shopFavs;
    private final List<String[]> friends = new ArrayList<>();
    /** Uploaded pictures (avatars, post pictures) by name, served under /files/. */
    final Map<String, byte[]> files = new HashMap<>();

    public Market(Path seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        areas = seed.getAsJsonArray("areas");
        banners = seed.getAsJsonArray("banners");
        hotWords = seed.getAsJsonArray("hotWords");
        users = rows(seed, "users");
        shops = rows(seed, "shops");
        products = rows(seed, "products");
        posts = rows(seed, "posts");
        addresses = rows(seed, "addresses");
        cart = rows(seed, "cart");
        orders = rows(seed, "orders");
        productFavs = rows(seed, "productFavs");
        shopFavs = rows(seed, "shopFavs");
        for (JsonElement pair : seed.getAsJsonArray("friends")) {
            friends.add(new String[]{pair.getAsJsonArray().get(0).getAsString(), pair.getAsJsonArray().get(1).getAsString()});
        }
    }

    /** Answers a request to the main endpoint (Api/Index). */
    public JsonObject answer(String code, JsonObject json, Map<String, String> fields, Map<String, byte[]> uploads) {
        switch (code) {
            // account
            case "1001": return login(json);
            case "1002": return register(json);
            case "1043": return resetPassword(json);
            case "1053": return changePassword(json);
            case "1052": return uploadAvatar(fields, uploads);
            case "1064": return profile(json);
            case "1065": return updateProfile(json);
            case "1058": return changeSchool(json);
            // home, schools, search
            case "1003": return ok("", banners.deepCopy());
            case "1004": return schoolGoods(json);
            case "1005": return ok("", areas.deepCopy());
            case "1046": return today6(json);
            case "1044": return nearbyShops(json);
            case "1061": return indexSearch(json);
            case "1062": return ok("", hotWords.deepCopy());
            // category shop lists
            case "1009": return shopList("magic", json);
            case "1020": return shopList("private", json);
            case "1006": return shopList("3c", json);
            case "1036": return shopList("daily", json);
            case "1019": return shopList("food", json);
            case "1008": return shopList("service", json);
            // shop pages
            case "1037": case "1038": case "1039": case "1040": case "1041": case "1042": case "1045":
                return shopProducts(json);
            case "1010": return searchInShop(json);
            case "1066": return favourite(shopFavs, "shopId", json);
            case "1011": return addFavourite(shopFavs, "shopId", shops, "店铺不存在", json);
            case "1028": return removeFavourites(shopFavs, json);
            case "1026": return shopFavourites(json);
            // product page, favourites, cart
            case "1007": return productDetail(json);
            case "1060": return favourite(productFavs, "productId", json);
            case "1012": return addFavourite(productFavs, "productId", products, "商品不存在", json);
            case "1027": return removeFavourites(productFavs, json);
            case "1025": return productFavourites(json);
            case "1029": return addToCart(json, "收藏商品已加入购物车");
            case "1013": return addToCart(json, "加入购物车成功");
            case "1048": return cartList(json);
            case "1054": return deleteCartLine(json);
            case "1055": return changeCartLine(json);
            // checkout and orders
            case "1015": return buyNowPreview(json);
            case "1014": return buyNow(json);
            case "1030": return cartPreview(json);
            case "1031": return cartOrder(json);
            case "1021": return orderList(json);
            case "1022": return moveOrder(s(json, "userId"), s(json, "orderId"), "0", "5", "取消成功");
            case "1024": return moveOrder(s(json, "userId"), s(json, "orderId"), "2", "3", "收货成功");
            case "1056": return review(json);
            case "1067": return afterPay(json);
            // addresses
            case "1047": return addressList(json);
            case "1016": return saveAddress(json, new JsonObject());
            case "1018": return saveAddress(json, find(addresses, s(json, "addressId")));
            case "1057": return deleteAddress(json);
            case "1059": return defaultAddress(json);
            // friends
            case "1049": return searchUsers(json);
            case "1050": return addFriend(json);
            case "1051": return friendList(json);
            // community
            case "1032": return feed(json);
            case "1033": return like(json, true);
            case "1063": return like(json, false);
            case "1034": return commentPost(json);
            case "1035": return publish(json, uploads);
            default: return fail("未知的请求: " + code);
        }
    }

    /** Answers a request to the merchant endpoint (Api/Merchant): 1009 there is the order detail. */
    public JsonObject answerMerchant(String code, JsonObject json) {
        if (!"1009".equals(code)) {
            return fail("未知的请求: " + code);
        }
        JsonObject order = find(orders, s(json, "orderId"));
        if (order == null || (json.has("userId") && !s(order, "userId").equals(s(json, "userId")))) {
            return fail("订单不存在");
        }
        JsonObject detail = orderInfo(order);
        JsonObject address = find(addresses, s(order, "addressId"));
        detail.add("address", address == null ? new JsonObject() : addressInfo(address));
        detail.addProperty("total", money(total(order)));
        detail.addProperty("time", s(order, "time"));
        return ok("", detail);
    }

    // ---------------------------------------------------------------- account

    private JsonObject login(JsonObject json) {
        JsonObject user = first(users, u -> s(u, "phone").equals(s(json, "phone")));
        if (user == null || !s(user, "password").equals(s(json, "password"))) {
            return fail("手机号或密码错误");
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", s(user, "id"));
        info.addProperty("user_phone", s(user, "phone"));
        info.addProperty("user_name", s(user, "user_name"));
        info.addProperty("icon", s(user, "icon"));
        return ok("登录成功", info);
    }

    private JsonObject register(JsonObject json) {
        String phone = s(json, "phone");
        if (phone.isEmpty() || s(json, "password").isEmpty()) {
            return fail("请填写手机号和密码");
        }
        if (first(users, u -> s(u, "phone").equals(phone)) != null) {
            return fail("该手机号已注册");
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", newId(users));
        user.addProperty("phone", phone);
        user.addProperty("password", s(json, "password"));
        user.addProperty("user_name", "");
        user.addProperty("nickname", phone);
        user.addProperty("icon", "/img/user-" + s(user, "id") + ".png");
        user.addProperty("sex", "1");
        users.add(user);
        return ok("注册成功", "");
    }

    private JsonObject resetPassword(JsonObject json) {
        JsonObject user = first(users, u -> s(u, "phone").equals(s(json, "phone")));
        if (user == null) {
            return fail("该手机号未注册");
        }
        if (s(json, "password").isEmpty()) {
            return fail("请填写新密码");
        }
        user.addProperty("password", s(json, "password"));
        return ok("密码已重置", "");
    }

    private JsonObject changePassword(JsonObject json) {
        JsonObject user = user(json, "userId");
        if (user == null) {
            return fail("请先登录");
        }
        if (!s(user, "password").equals(s(json, "oldPwd"))) {
            return fail("原密码错误");
        }
        if (s(json, "password").isEmpty()) {
            return fail("请填写新密码");
        }
        user.addProperty("password", s(json, "password"));
        return ok("修改成功", "");
    }

    private JsonObject uploadAvatar(Map<String, String> fields, Map<String, byte[]> uploads) {
        JsonObject user = user(fields.getOrDefault("userId", ""));
        if (user == null) {
            return fail("请先登录");
        }
        byte[] head = uploads.get("head");
        if (head == null || head.length == 0) {
            return fail("没有收到头像图片");
        }
        user.addProperty("icon", store("head" + s(user, "id"), head));
        return ok("头像修改成功", "");
    }

    private JsonObject profile(JsonObject json) {
        JsonObject user = user(json, "userId");
        return user == null ? fail("请先登录") : ok("", userProfile(user));
    }

    private JsonObject updateProfile(JsonObject json) {
        JsonObject user = user(json, "userId");
        if (user == null) {
            return fail("请先登录");
        }
        String value = s(json, "centent");
        switch (s(json, "type")) {
            case "1": user.addProperty("qq", value); break;
            case "2": user.addProperty("nickname", value); break;
            case "3": user.addProperty("sign", value); break;
            case "4": user.addProperty("sex", "1".equals(value) ? "1" : "0"); break;
            default: return fail("未知的修改类型");
        }
        return ok("修改成功", userProfile(user));
    }

    private JsonObject changeSchool(JsonObject json) {
        if (findSchool(s(json, "schoolId")) == null) {
            return fail("学校不存在");
        }
        JsonObject user = user(json, "userId");
        if (user != null) {
            user.addProperty("schoolId", s(json, "schoolId"));
        }
        return ok("修改成功", "");
    }

    // ---------------------------------------------------------------- home, schools, search

    private JsonObject schoolGoods(JsonObject json) {
        List<JsonObject> list = filter(products, p -> atSchool(shopOf(p), s(json, "schoolId")));
        return pageReply(list, json, "暂无产品信息", this::productInfo);
    }

    private JsonObject today6(JsonObject json) {
        List<JsonObject> list = new ArrayList<>(products);
        list.sort(Comparator.comparingInt((JsonObject p) -> i(p, "sales")).reversed());
        list = list.subList(0, Math.min(6, list.size()));
        JsonArray out = new JsonArray();
        if (i(json, "page") == 0) {
            list.forEach(p -> out.add(productInfo(p)));
        }
        return ok("", out);
    }

    private JsonObject nearbyShops(JsonObject json) {
        // SearchActivity's 附近商家推荐 sends a key as "search"; FjsjtjActivity sends none.
        String word = s(json, "search");
        List<JsonObject> list = filter(shops, shop -> s(shop, "shopName").contains(word) || s(shop, "depict").contains(word));
        if (!s(json, "lng").isEmpty() && !s(json, "lnt").isEmpty()) {
            double lng = d(json, "lng");
            double lnt = d(json, "lnt");
            list.sort(Comparator.comparingDouble(shop -> Math.hypot(d(shop, "lng") - lng, d(shop, "lnt") - lnt)));
        } else {
            list.sort(Comparator.comparingInt((JsonObject shop) -> i(shopInfo(shop), "sales")).reversed());
        }
        return pageReply(list, json, "暂无数据", this::shopInfo);
    }

    private JsonObject indexSearch(JsonObject json) {
        String word = s(json, "search");
        List<JsonObject> list = filter(products, p -> atSchool(shopOf(p), s(json, "schoolId")) && s(p, "productName").contains(word));
        List<JsonObject> page = page(list, json);
        if (page.isEmpty() && i(json, "page") == 0) {
            return fail("没有找到相关商品");
        }
        JsonObject data = new JsonObject();
        data.add("Product", array(page, this::productInfo));
        return ok("", data);
    }

    // ---------------------------------------------------------------- shops

    private JsonObject shopList(String category, JsonObject json) {
        int type = i(json, "type");
        String word = s(json, "search");
        List<JsonObject> list = filter(shops, shop -> s(shop, "category").equals(category)
                && atSchool(shop, s(json, "schoolId"))
                && (type == 0 || i(shop, "type") == type)
                && (s(shop, "shopName").contains(word) || s(shop, "depict").contains(word)));
        return pageReply(list, json, "暂无数据", this::shopInfo);
    }

    private JsonObject shopProducts(JsonObject json) {
        JsonObject shop = find(shops, s(json, "shopId"));
        if (shop == null) {
            return fail("店铺不存在");
        }
        int type = i(json, "type");
        String word = s(json, "search");
        List<JsonObject> list = filter(products, p -> s(p, "shopId").equals(s(shop, "id"))
                && (type == 0 || i(p, "type") == type) && s(p, "productName").contains(word));
        List<JsonObject> page = page(list, json);
        if (page.isEmpty() && i(json, "page") == 0) {
            return fail("暂无商品");
        }
        JsonObject data = new JsonObject();
        data.add("Product", array(page, this::productInfo));
        data.add("shopInfo", shopInfo(shop));
        return ok("", data);
    }

    private JsonObject searchInShop(JsonObject json) {
        JsonObject shop = find(shops, s(json, "shopId"));
        if (shop == null) {
            return fail("店铺不存在");
        }
        List<JsonObject> page = page(filter(products, p -> s(p, "shopId").equals(s(shop, "id"))
                && s(p, "productName").contains(s(json, "search"))), json);
        if (page.isEmpty()) {
            return fail("没有找到相关商品");
        }
        // One object: each product under its index, plus the shop's name and logo.
        JsonObject data = new JsonObject();
        for (int n = 0; n < page.size(); n++) {
            data.add(String.valueOf(n), productInfo(page.get(n)));
        }
        data.addProperty("shopName", s(shop, "shopName"));
        data.addProperty("logo", s(shop, "logo"));
        return ok("", data);
    }

    private JsonObject shopFavourites(JsonObject json) {
        return ok("", array(page(filter(shopFavs, f -> s(f, "userId").equals(s(json, "userId"))), json), fav -> {
            JsonObject shop = shopInfo(find(shops, s(fav, "shopId")));
            shop.addProperty("id", s(fav, "id"));
            return shop;
        }));
    }

    // ---------------------------------------------------------------- products, favourites, cart

    private JsonObject productDetail(JsonObject json) {
        JsonObject p = find(products, s(json, "id"));
        if (p == null) {
            return fail("商品不存在");
        }
        JsonObject info = productInfo(p);
        JsonArray depict = new JsonArray();
        JsonArray texts = arr(p, "depict");
        for (int n = 0; n < texts.size(); n++) {
            JsonObject d = new JsonObject();
            d.addProperty("img", s(p, "img").replace(".png", "-" + (n + 1) + ".png"));
            d.addProperty("depict", texts.get(n).getAsString());
            depict.add(d);
        }
        info.add("depict", depict);
        JsonArray recommend = new JsonArray();
        for (JsonElement id : arr(p, "recommend")) {
            JsonObject r = find(products, id.getAsString());
            if (r != null) {
                recommend.add(productInfo(r));
            }
        }
        info.add("recommend", recommend);
        JsonArray comments = new JsonArray();
        for (JsonElement c : arr(p, "comment")) {
            comments.add(commentInfo(c.getAsJsonObject(), s(shopOf(p), "logo")));
        }
        info.add("comment", comments);
        return ok("", info);
    }

    private JsonObject productFavourites(JsonObject json) {
        return ok("", array(page(filter(productFavs, f -> s(f, "userId").equals(s(json, "userId"))), json), fav -> {
            JsonObject info = productInfo(find(products, s(fav, "productId")));
            info.addProperty("id", s(fav, "id"));
            info.addProperty("productId", s(fav, "productId"));
            return info;
        }));
    }

    /** 1066 and 1060: the user's favourite record of json[key] (shopId or productId). */
    private JsonObject favourite(List<JsonObject> favs, String key, JsonObject json) {
        JsonObject fav = first(favs, f -> s(f, "userId").equals(s(json, "userId")) && s(f, key).equals(s(json, key)));
        return fav == null ? fail("未收藏") : ok("已收藏", idObject(s(fav, "id")));
    }

    /** 1011 and 1012: records json[key], an id in targets (shops or products), as the user's favourite. */
    private JsonObject addFavourite(List<JsonObject> favs, String key, List<JsonObject> targets, String missing, JsonObject json) {
        JsonObject user = user(json, "userId");
        if (user == null) {
            return fail("请先登录");
        }
        if (find(targets, s(json, key)) == null) {
            return fail(missing);
        }
        if (first(favs, f -> s(f, "userId").equals(s(user, "id")) && s(f, key).equals(s(json, key))) == null) {
            JsonObject fav = new JsonObject();
            fav.addProperty("id", newId(favs));
            fav.addProperty("userId", s(user, "id"));
            fav.addProperty(key, s(json, key));
            favs.add(fav);
        }
        return ok("收藏成功", "");
    }

    /** 1027 and 1028: id is one favourite record id or a comma list of them. */
    private JsonObject removeFavourites(List<JsonObject> favs, JsonObject json) {
        List<String> ids = Arrays.asList(s(json, "id").split(","));
        int before = favs.size();
        favs.removeIf(f -> ids.contains(s(f, "id")) && (!json.has("userId") || s(f, "userId").equals(s(json, "userId"))));
        return favs.size() < before ? ok("取消收藏成功", "") : fail("收藏记录不存在");
    }

    /** 1013 and 1029: productId is one product id or a comma list of them. */
    private JsonObject addToCart(JsonObject json, String message) {
        JsonObject user = user(json, "userId");
        if (user == null) {
            return fail("请先登录");
        }
        int added = 0;
        for (String productId : s(json, "productId").split(",")) {
            if (find(products, productId) == null) {
                continue;
            }
            JsonObject line = first(cart, c -> s(c, "userId").equals(s(user, "id")) && s(c, "productId").equals(productId));
            if (line == null) {
                line = new JsonObject();
                line.addProperty("id", newId(cart));
                line.addProperty("userId", s(user, "id"));
                line.addProperty("productId", productId);
                line.addProperty("number", "0");
                cart.add(line);
            }
            line.addProperty("number", String.valueOf(i(line, "number") + 1));
            added++;
        }
        return added > 0 ? ok(message, "") : fail("商品不存在");
    }

    private JsonObject cartList(JsonObject json) {
        return ok("", cargo(filter(cart, c -> s(c, "userId").equals(s(json, "userId")))));
    }

    private JsonObject deleteCartLine(JsonObject json) {
        return cart.removeIf(c -> s(c, "id").equals(s(json, "cartId"))) ? ok("删除成功", "") : fail("购物车中没有该商品");
    }

    private JsonObject changeCartLine(JsonObject json) {
        JsonObject line = find(cart, s(json, "cartId"));
        if (line == null) {
            return fail("购物车中没有该商品");
        }
        int number = i(line, "number") + (i(json, "type") == 1 ? 1 : -1);
        if (number < 1) {
            return fail("数量不能少于1");
        }
        line.addProperty("number", String.valueOf(number));
        return ok("修改成功", "");
    }

    // ---------------------------------------------------------------- checkout and orders

    private JsonObject buyNowPreview(JsonObject json) {
        JsonObject p = find(products, s(json, "productId"));
        if (p == null) {
            return fail("商品不存在");
        }
        JsonObject product = productInfo(p);
        product.addProperty("number", "1");
        JsonObject address = defaultAddressOf(s(json, "userId"));
        // One object in an array; the product carries no nested lists (MarketParser merges "},{").
        JsonObject item = new JsonObject();
        item.add("address", address == null ? null : addressInfo(address));
        item.add("product", product);
        JsonArray data = new JsonArray();
        data.add(item);
        return ok("", data);
    }

    private JsonObject buyNow(JsonObject json) {
        JsonObject user = user(json, "userId");
        JsonObject p = find(products, s(json, "productId"));
        if (user == null) {
            return fail("请先登录");
        }
        if (p == null) {
            return fail("商品不存在");
        }
        if (ownAddress(user, s(json, "addressId")) == null) {
            return fail("请选择收货地址");
        }
        if (i(p, "repertory") < 1) {
            return fail("库存不足");
        }
        JsonObject order = newOrder(user, s(p, "shopId"), s(json, "addressId"));
        addLine(order, p, 1);
        return ok("下单成功", s(order, "id"));
    }

    private JsonObject cartPreview(JsonObject json) {
        List<JsonObject> lines = cartLines(json);
        if (lines.isEmpty()) {
            return fail("请选择要结算的商品");
        }
        JsonObject address = defaultAddressOf(s(json, "userId"));
        JsonObject data = new JsonObject();
        data.add("product", cargo(lines));
        data.add("address", address == null ? new JsonObject() : addressInfo(address));
        return ok("", data);
    }

    private JsonObject cartOrder(JsonObject json) {
        JsonObject user = user(json, "userId");
        if (user == null) {
            return fail("请先登录");
        }
        List<JsonObject> lines = cartLines(json);
        if (lines.isEmpty()) {
            return fail("请选择要结算的商品");
        }
        if (ownAddress(user, s(json, "addressId")) == null) {
            return fail("请选择收货地址");
        }
        for (JsonObject line : lines) {
            JsonObject p = find(products, s(line, "productId"));
            if (i(p, "repertory") < i(line, "number")) {
                return fail("库存不足: " + s(p, "productName"));
            }
        }
        // One order per shop, in the order the shops first appear.
        Map<String, JsonObject> byShop = new LinkedHashMap<>();
        for (JsonObject line : lines) {
            JsonObject p = find(products, s(line, "productId"));
            JsonObject order = byShop.computeIfAbsent(s(p, "shopId"), shopId -> newOrder(user, shopId, s(json, "addressId")));
            addLine(order, p, i(line, "number"));
            cart.remove(line);
        }
        List<String> ids = new ArrayList<>();
        byShop.values().forEach(o -> ids.add(s(o, "id")));
        return ok("下单成功", String.join(",", ids));
    }

    private JsonObject orderList(JsonObject json) {
        int type = i(json, "type");
        List<JsonObject> list = filter(orders, o -> s(o, "userId").equals(s(json, "userId"))
                && (type == 0 || s(o, "status").equals(String.valueOf(type - 1))));
        list.sort(Comparator.comparingInt((JsonObject o) -> i(o, "id")).reversed());
        return ok("", array(page(list, json), this::orderInfo));
    }

    /**
     * Moves the user's order from status {@code from} to {@code to}: cancelling ("5") puts the
     * stock back, paying ("1") counts the sales.
     */
    private JsonObject moveOrder(String userId, String orderId, String from, String to, String message) {
        JsonObject order = find(orders, orderId);
        if (order == null || !s(order, "userId").equals(userId)) {
            return fail("订单不存在");
        }
        if (!s(order, "status").equals(from)) {
            return fail("订单状态不允许该操作");
        }
        order.addProperty("status", to);
        for (JsonElement l : arr(order, "lines")) {
            JsonObject line = l.getAsJsonObject();
            JsonObject p = find(products, s(line, "productId"));
            if (p == null) {
                continue;
            }
            if ("5".equals(to)) {
                p.addProperty("repertory", String.valueOf(i(p, "repertory") + i(line, "number")));
            } else if ("1".equals(to)) {
                p.addProperty("sales", String.valueOf(i(p, "sales") + i(line, "number")));
            }
        }
        return ok(message, "");
    }

    private JsonObject review(JsonObject json) {
        JsonObject order = find(orders, s(json, "orderId"));
        JsonObject result = moveOrder(s(json, "userId"), s(json, "orderId"), "3", "4", "评价成功");
        if (result.get("resCode").getAsInt() == 0) {
            return result;
        }
        String time = now();
        for (JsonElement l : arr(order, "lines")) {
            JsonObject p = find(products, s(l.getAsJsonObject(), "productId"));
            if (p == null) {
                continue;
            }
            JsonObject c = new JsonObject();
            c.addProperty("userId", s(json, "userId"));
            c.addProperty("time", time);
            c.addProperty("grade", String.valueOf(Math.round(d(json, "grade"))));
            c.addProperty("centent", s(json, "content"));
            c.addProperty("replyContent", "");
            arr(p, "comment").add(c);
        }
        return result;
    }

    /** 1067: ids is one order id or a comma list; each goes from 待付款 to 待发货. */
    private JsonObject afterPay(JsonObject json) {
        for (String id : s(json, "ids").split(",")) {
            JsonObject result = moveOrder(s(json, "userId"), id, "0", "1", "支付成功");
            if (result.get("resCode").getAsInt() == 0) {
                return result;
            }
        }
        return ok("支付成功", "");
    }

    // ---------------------------------------------------------------- addresses

    private JsonObject addressList(JsonObject json) {
        List<JsonObject> list = filter(addresses, a -> s(a, "userId").equals(s(json, "userId")));
        return list.isEmpty() ? fail("请添加收货地址") : ok("", array(list, this::addressInfo));
    }

    /** 1016 adds (address is a new object), 1018 edits the address found by addressId. */
    private JsonObject saveAddress(JsonObject json, JsonObject address) {
        JsonObject user = user(json, "userId");
        if (user == null) {
            return fail("请先登录");
        }
        if (address == null || (address.has("userId") && !s(address, "userId").equals(s(user, "id")))) {
            return fail("地址不存在");
        }
        if (!address.has("id")) {
            address.addProperty("id", newId(addresses));
            address.addProperty("userId", s(user, "id"));
            addresses.add(address);
        }
        for (String key : new String[]{"consignee", "phone", "address", "school_address"}) {
            address.addProperty(key, s(json, key));
        }
        boolean isDefault = "1".equals(s(json, "default")) || defaultAddressOf(s(user, "id")) == null;
        if (isDefault) {
            makeDefault(address);
        } else {
            address.addProperty("patientia", "0");
        }
        return ok(json.has("addressId") ? "修改成功" : "添加成功", "");
    }

    private JsonObject deleteAddress(JsonObject json) {
        JsonObject address = find(addresses, s(json, "id"));
        if (address == null) {
            return fail("地址不存在");
        }
        addresses.remove(address);
        return ok("删除成功", "");
    }

    private JsonObject defaultAddress(JsonObject json) {
        JsonObject address = find(addresses, s(json, "addressId"));
        if (address == null || !s(address, "userId").equals(s(json, "userId"))) {
            return fail("地址不存在");
        }
        makeDefault(address);
        return ok("设置成功", "");
    }

    // ---------------------------------------------------------------- friends

    private JsonObject searchUsers(JsonObject json) {
        String word = s(json, "keyword");
        if (word.isEmpty()) {
            return fail("请输入手机号或昵称");
        }
        List<JsonObject> list = filter(users, u -> s(u, "phone").contains(word) || s(u, "nickname").contains(word));
        return list.isEmpty() ? fail("没有找到该用户") : ok("", array(list, this::friendInfo));
    }

    private JsonObject addFriend(JsonObject json) {
        JsonObject me = user(json, "id");
        JsonObject other = user(json, "userId");
        if (me == null) {
            return fail("请先登录");
        }
        if (other == null || other == me) {
            return fail("该用户不存在");
        }
        if (!friendsOf(s(me, "id")).contains(s(other, "id"))) {
            friends.add(new String[]{s(me, "id"), s(other, "id")});
            return ok("添加好友成功", "");
        }
        return fail("你们已经是好友了");
    }

    private JsonObject friendList(JsonObject json) {
        // Grouped by the nickname's first letter (a Chinese name's pinyin initial), groups in letter order.
        Map<String, JsonArray> groups = new TreeMap<>();
        for (String id : friendsOf(s(json, "userId"))) {
            JsonObject friend = user(id);
            String letter = StringUtils.getStrFirstLetter(s(friend, "nickname"));
            groups.computeIfAbsent(letter, k -> new JsonArray()).add(friendInfo(friend));
        }
        JsonArray out = new JsonArray();
        groups.values().forEach(out::add);
        return ok("", out);
    }

    // ---------------------------------------------------------------- community

    private JsonObject feed(JsonObject json) {
        List<JsonObject> list = new ArrayList<>(posts);
        list.sort(Comparator.comparingInt((JsonObject post) -> i(post, "id")).reversed());
        JsonArray content = new JsonArray();
        for (JsonObject post : page(list, json)) {
            JsonObject author = user(s(post, "userId"));
            JsonObject c = new JsonObject();
            c.addProperty("id", s(post, "id"));
            c.addProperty("userName", s(author, "nickname"));
            c.addProperty("icon", s(author, "icon"));
            c.addProperty("title", s(post, "title"));
            c.addProperty("centent", s(post, "centent"));
            c.addProperty("time", s(post, "time"));
            c.addProperty("praise", String.valueOf(arr(post, "likes").size()));
            c.addProperty("praise_status", arr(post, "likes").contains(new JsonPrimitive(s(json, "userId"))) ? "1" : "0");
            c.addProperty("comment", String.valueOf(arr(post, "comments").size()));
            c.add("commentImg", arr(post, "img").deepCopy());
            JsonArray comments = new JsonArray();
            for (JsonElement e : arr(post, "comments")) {
                comments.add(commentInfo(e.getAsJsonObject(), ""));
            }
            c.add("commentContent", comments);
            content.add(c);
        }
        JsonObject data = new JsonObject();
        data.add("centent", content);
        data.add("ad", banners.deepCopy());
        return ok("", data);
    }

    private JsonObject like(JsonObject json, boolean on) {
        JsonObject user = user(json, "userId");
        JsonObject post = find(posts, s(json, "id"));
        if (user == null) {
            return fail("请先登录");
        }
        if (post == null) {
            return fail("帖子不存在");
        }
        JsonPrimitive me = new JsonPrimitive(s(user, "id"));
        JsonArray likes = arr(post, "likes");
        if (on == likes.contains(me)) {
            return fail(on ? "已经赞过了" : "还没有赞过");
        }
        if (on) {
            likes.add(me);
        } else {
            likes.remove(me);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", s(post, "id"));
        data.addProperty("userId", s(user, "id"));
        return ok(on ? "点赞成功" : "已取消赞", data);
    }

    private JsonObject commentPost(JsonObject json) {
        JsonObject user = user(json, "userId");
        JsonObject post = find(posts, s(json, "id"));
        if (user == null) {
            return fail("请先登录");
        }
        if (post == null) {
            return fail("帖子不存在");
        }
        if (s(json, "centent").trim().isEmpty()) {
            return fail("请输入评论内容");
        }
        JsonObject c = new JsonObject();
        c.addProperty("userId", s(user, "id"));
        c.addProperty("time", now());
        c.addProperty("centent", s(json, "centent"));
        arr(post, "comments").add(c);
        return ok("评论成功", "");
    }

    private JsonObject publish(JsonObject json, Map<String, byte[]> uploads) {
        JsonObject user = user(json, "userId");
        if (user == null) {
            return fail("请先登录");
        }
        if (s(json, "title").trim().isEmpty() && s(json, "centent").trim().isEmpty()) {
            return fail("请输入标题或内容");
        }
        JsonObject post = new JsonObject();
        post.addProperty("id", newId(posts));
        post.addProperty("userId", s(user, "id"));
        post.addProperty("title", s(json, "title"));
        post.addProperty("centent", s(json, "centent"));
        post.addProperty("time", now());
        JsonArray img = new JsonArray();
        for (int n = 0; n < 6; n++) {
            byte[] picture = uploads.get(String.valueOf(n));
            if (picture != null && picture.length > 0) {
                img.add(store("post" + s(post, "id") + "-" + n, picture));
            }
        }
        post.add("img", img);
        post.add("likes", new JsonArray());
        post.add("comments", new JsonArray());
        posts.add(post);
        return ok("发布成功", "");
    }

    // ---------------------------------------------------------------- model shapes

    private JsonObject productInfo(JsonObject p) {
        JsonObject info = new JsonObject();
        info.addProperty("id", s(p, "id"));
        info.addProperty("productName", s(p, "productName"));
        info.addProperty("thumbUrl", s(p, "img"));
        info.addProperty("img", s(p, "img"));
        info.addProperty("productImg", s(p, "img"));
        info.addProperty("price", s(p, "price"));
        info.addProperty("grade", s(p, "grade"));
        info.addProperty("commentNum", String.valueOf(arr(p, "comment").size()));
        info.addProperty("sales", s(p, "sales"));
        info.addProperty("repertory", s(p, "repertory"));
        info.addProperty("merchantName", s(shopOf(p), "shopName"));
        return info;
    }

    private JsonObject shopInfo(JsonObject shop) {
        int sales = 0;
        int comments = 0;
        for (JsonObject p : products) {
            if (s(p, "shopId").equals(s(shop, "id"))) {
                sales += i(p, "sales");
                comments += arr(p, "comment").size();
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", s(shop, "id"));
        info.addProperty("shopName", s(shop, "shopName"));
        info.addProperty("logo", s(shop, "logo"));
        info.addProperty("depict", s(shop, "depict"));
        info.addProperty("sales", String.valueOf(sales));
        info.addProperty("grade", s(shop, "grade"));
        info.addProperty("commentNum", String.valueOf(comments));
        return info;
    }

    private JsonObject commentInfo(JsonObject c, String replyIcon) {
        JsonObject author = user(s(c, "userId"));
        JsonObject info = new JsonObject();
        info.addProperty("userIcon", s(author, "icon"));
        info.addProperty("userName", s(author, "nickname"));
        info.addProperty("time", s(c, "time"));
        info.addProperty("grade", c.has("grade") ? s(c, "grade") : "0");
        info.addProperty("centent", s(c, "centent"));
        info.addProperty("replyContent", s(c, "replyContent"));
        info.addProperty("icon", s(c, "replyContent").isEmpty() ? "" : replyIcon);
        return info;
    }

    private JsonObject orderInfo(JsonObject order) {
        JsonObject info = new JsonObject();
        info.addProperty("id", s(order, "id"));
        info.addProperty("shopName", s(find(shops, s(order, "shopId")), "shopName"));
        info.addProperty("status", s(order, "status"));
        JsonArray lines = new JsonArray();
        for (JsonElement l : arr(order, "lines")) {
            JsonObject line = l.getAsJsonObject();
            JsonObject goods = new JsonObject();
            goods.addProperty("productImg", s(line, "img"));
            goods.addProperty("productName", s(line, "productName"));
            goods.addProperty("number", s(line, "number"));
            goods.addProperty("price", s(line, "price"));
            lines.add(goods);
        }
        info.add("info", lines);
        return info;
    }

    private JsonObject addressInfo(JsonObject a) {
        JsonObject info = new JsonObject();
        info.addProperty("id", s(a, "id"));
        info.addProperty("consignee", s(a, "consignee"));
        info.addProperty("phone", s(a, "phone"));
        info.addProperty("school_address", s(a, "school_address"));
        info.addProperty("schoolAddress", s(a, "school_address"));
        info.addProperty("address", s(a, "address"));
        info.addProperty("patientia", s(a, "patientia"));
        info.addProperty("status", "1");
        info.addProperty("user_id", s(a, "userId"));
        return info;
    }

    private JsonObject userProfile(JsonObject user) {
        JsonObject info = new JsonObject();
        info.addProperty("userId", s(user, "id"));
        info.addProperty("username", s(user, "phone"));
        info.addProperty("nickname", s(user, "nickname"));
        info.addProperty("icon", s(user, "icon"));
        info.addProperty("sex", s(user, "sex"));
        info.addProperty("qq", s(user, "qq"));
        info.addProperty("sign", s(user, "sign"));
        info.addProperty("type", "1");
        info.addProperty("centent", "");
        return info;
    }

    private JsonObject friendInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        info.addProperty("id", "u" + s(user, "id"));
        info.addProperty("name", s(user, "user_name"));
        info.addProperty("nickname", s(user, "nickname"));
        info.addProperty("icon", s(user, "icon"));
        return info;
    }

    /** Cart lines grouped by shop as CargoInfo {shopId, shopName, cart: [Shoppinginfo]}. */
    private JsonArray cargo(List<JsonObject> lines) {
        Map<String, JsonObject> byShop = new LinkedHashMap<>();
        for (JsonObject line : lines) {
            JsonObject p = find(products, s(line, "productId"));
            JsonObject shop = shopOf(p);
            JsonObject group = byShop.computeIfAbsent(s(shop, "id"), id -> {
                JsonObject g = new JsonObject();
                g.addProperty("shopId", id);
                g.addProperty("shopName", s(shop, "shopName"));
                g.add("cart", new JsonArray());
                return g;
            });
            JsonObject item = new JsonObject();
            item.addProperty("id", s(line, "id"));
            item.addProperty("productName", s(p, "productName"));
            item.addProperty("number", s(line, "number"));
            item.addProperty("price", s(p, "price"));
            item.addProperty("img", s(p, "img"));
            group.getAsJsonArray("cart").add(item);
        }
        JsonArray out = new JsonArray();
        byShop.values().forEach(out::add);
        return out;
    }

    // ---------------------------------------------------------------- state helpers

    /** The page json asks for, each shaped by shape; emptyMessage fails an empty first page. */
    private JsonObject pageReply(List<JsonObject> list, JsonObject json, String emptyMessage, Function<JsonObject, JsonObject> shape) {
        List<JsonObject> page = page(list, json);
        if (page.isEmpty() && i(json, "page") == 0) {
            return fail(emptyMessage);
        }
        return ok("", array(page, shape));
    }

    private JsonObject newOrder(JsonObject user, String shopId, String addressId) {
        JsonObject order = new JsonObject();
        order.addProperty("id", newId(orders));
        order.addProperty("userId", s(user, "id"));
        order.addProperty("shopId", shopId);
        order.addProperty("addressId", addressId);
        order.addProperty("status", "0");
        order.addProperty("time", now());
        order.add("lines", new JsonArray());
        orders.add(order);
        return order;
    }

    /** Adds a line to the order and takes the number from the product's stock. */
    private void addLine(JsonObject order, JsonObject p, int number) {
        JsonObject line = new JsonObject();
        line.addProperty("productId", s(p, "id"));
        line.addProperty("productName", s(p, "productName"));
        line.addProperty("img", s(p, "img"));
        line.addProperty("price", s(p, "price"));
        line.addProperty("number", String.valueOf(number));
        arr(order, "lines").add(line);
        p.addProperty("repertory", String.valueOf(i(p, "repertory") - number));
    }

    private double total(JsonObject order) {
        double sum = 0;
        for (JsonElement l : arr(order, "lines")) {
            sum += d(l.getAsJsonObject(), "price") * i(l.getAsJsonObject(), "number");
        }
        return sum;
    }

    private List<JsonObject> cartLines(JsonObject json) {
        List<String> ids = Arrays.asList(s(json, "cartId").split(","));
        return filter(cart, c -> s(c, "userId").equals(s(json, "userId")) && ids.contains(s(c, "id")));
    }

    private JsonObject defaultAddressOf(String userId) {
        return first(addresses, a -> s(a, "userId").equals(userId) && "1".equals(s(a, "patientia")));
    }

    private JsonObject ownAddress(JsonObject user, String addressId) {
        JsonObject address = find(addresses, addressId);
        return address != null && s(address, "userId").equals(s(user, "id")) ? address : null;
    }

    private void makeDefault(JsonObject address) {
        for (JsonObject a : addresses) {
            if (s(a, "userId").equals(s(address, "userId"))) {
                a.addProperty("patientia", "0");
            }
        }
        address.addProperty("patientia", "1");
    }

    private List<String> friendsOf(String userId) {
        List<String> out = new ArrayList<>();
        for (String[] pair : friends) {
            if (pair[0].equals(userId)) {
                out.add(pair[1]);
            } else if (pair[1].equals(userId)) {
                out.add(pair[0]);
            }
        }
        return out;
    }

    private JsonObject shopOf(JsonObject product) {
        return find(shops, s(product, "shopId"));
    }

    /** True when no school is asked for, or the shop is at that school. */
    private boolean atSchool(JsonObject shop, String schoolId) {
        return schoolId.isEmpty() || s(shop, "schoolId").equals(schoolId);
    }

    private JsonObject findSchool(String schoolId) {
        for (JsonElement area : areas) {
            for (JsonElement school : area.getAsJsonObject().getAsJsonArray("school")) {
                if (s(school.getAsJsonObject(), "id").equals(schoolId)) {
                    return school.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The user whose id is json[key]; IM ids ("u" + id) are accepted too. */
    private JsonObject user(JsonObject json, String key) {
        return user(s(json, key));
    }

    private JsonObject user(String id) {
        return id.isEmpty() ? null : find(users, id.startsWith("u") ? id.substring(1) : id);
    }

    /** Stores an uploaded picture and returns the path it is served at. */
    private String store(String name, byte[] data) {
        String file = name + "-" + (files.size() + 1) + ".png";
        files.put(file, data);
        return "/files/" + file;
    }

    /** The page of list that json.page (0-based) asks for. */
    private static <T> List<T> page(List<T> list, JsonObject json) {
        int from = Math.max(0, i(json, "page")) * PAGE_SIZE;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    private static JsonArray array(List<JsonObject> list, Function<JsonObject, JsonObject> shape) {
        JsonArray out = new JsonArray();
        list.forEach(o -> out.add(shape.apply(o)));
        return out;
    }

    private static List<JsonObject> rows(JsonObject seed, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (seed.has(key)) {
            seed.getAsJsonArray(key).forEach(e -> list.add(e.getAsJsonObject()));
        }
        return list;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            if (test.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    private static JsonObject first(List<JsonObject> list, Predicate<JsonObject> test) {
        List<JsonObject> found = filter(list, test);
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        return id.isEmpty() ? null : first(list, o -> s(o, "id").equals(id));
    }

    private static String newId(List<JsonObject> list) {
        int max = 0;
        for (JsonObject o : list) {
            max = Math.max(max, i(o, "id"));
        }
        return String.valueOf(max + 1);
    }

    private static JsonObject idObject(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    /** json[key] as text: strings and numbers alike ("0" and 0); "" when absent or null. */
    private static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int i(JsonObject o, String key) {
        return (int) d(o, key);
    }

    private static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JsonObject ok(String message, JsonElement data) {
        return reply(1, message, data);
    }

    static JsonObject ok(String message, String data) {
        return reply(1, message, new JsonPrimitive(data));
    }

    static JsonObject fail(String message) {
        return reply(0, message, new JsonPrimitive(""));
    }

    private static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resCode", code);
        reply.addProperty("resMsg", message);
        reply.add("resData", data);
        return reply;
    }
}
