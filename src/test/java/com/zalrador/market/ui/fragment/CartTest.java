/*
 * Exercises the cart tab with the helpers of OrderFlows. The cart is listed per shop, ticking
 * lines or whole shops updates the total and the checkout count, and the count editor and delete
 * each send requests that the server counts by code. Reloads are detected by the count of
 * code-1048 requests. The second test orders every line and expects the reloaded cart to drop them
 * all.
 */
package com.zalrador.market.ui.fragment;

import android.widget.TextView;

import com.zalrador.market.R;
import com.zalrador.market.model.CargoInfo;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.activity.OrderFlows;
import com.zalrador.market.ui.activity.ShopOrderActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CartTest extends OrderFlows {

    /** J20: the seed cart of user 1 is 辣条大礼包 ×2 (19.90) and 薯片组合装 ×1 (25.00) of 零食铺子, 蓝牙耳机 ×1 (129.00) of 极客外设. */
    @Test
    public void cartListsByShopSumsTicksRaisesLowersAndDeletes() {
        ActivityController<TabsActivity> controller = cart();
        TabsActivity tabs = controller.get();
        assertEquals("零食铺子", text(beside(withText(tabs, "辣条大礼包"), R.id.tvShopName)));
        assertEquals("零食铺子", text(beside(withText(tabs, "薯片组合装"), R.id.tvShopName)));
        assertEquals("极客外设", text(beside(withText(tabs, "蓝牙耳机"), R.id.tvShopName)));

        click(beside(withText(tabs, "辣条大礼包"), R.id.cbGoodsCheck));
        // Only 辣条大礼包 is ticked: 2 × 19.90 = 39.8, with one line.
        assertTotal(tabs, "￥39.8", "结算（1）");
        click(beside(withText(tabs, "蓝牙耳机"), R.id.shopCheck));
        // The shop tick of 极客外设 adds 蓝牙耳机: 39.8 + 129.00 = 168.8, with two lines.
        assertTotal(tabs, "￥168.8", "结算（2）");
        click(tabs.findViewById(R.id.tvCheckallshop));
        // Check all adds the last line: 168.8 + 25.00 = 193.8.
        assertTotal(tabs, "￥193.8", "结算（3）");

        // The shop's 编辑 opens the count editor, which starts from the line's number.
        click(beside(withText(tabs, "辣条大礼包"), R.id.tvfinish));
        TextView count = beside(withText(tabs, "辣条大礼包"), R.id.tvGoodsCount);
        assertEquals("2", text(count));
        click(beside(count, R.id.tvAdd));
        assertEquals("3", text(count));
        // The total follows the new count at once, 3 × 19.90 + 129.00 + 25.00 = 213.7, and each
        // count change sends one code-1055 request.
        assertTotal(tabs, "￥213.7", "结算（3）");
        waitFor(() -> requests("1055") == 1);
        click(beside(count, R.id.tvMinus));
        click(beside(count, R.id.tvMinus));
        assertEquals("1", text(count));
        // Two steps down reach 1: 19.90 + 129.00 + 25.00 = 173.9, and the code-1055 count reaches
        // 3.
        assertTotal(tabs, "￥173.9", "结算（3）");
        waitFor(() -> requests("1055") == 3);
        // A count of 1 goes no lower.
        click(beside(count, R.id.tvMinus));
        assertEquals("1", text(count));
        assertTotal(tabs, "￥173.9", "结算（3）");
        click(beside(withText(tabs, "薯片组合装"), R.id.tvDelete));
        assertNull(withText(tabs, "薯片组合装"));
        // Deleting removes its 25.00, giving 148.9 with two lines ticked, and sends one code-1054
        // request.
        assertTotal(tabs, "￥148.9", "结算（2）");
        waitFor(() -> requests("1054") == 1);

        // Coming back to the cart reloads it.
        controller.pause().resume();
        // A code-1048 count of 2 shows that the resume sent a second cart request after the one
        // made on opening; the static ShoppingCartFragment.mlist holds the reloaded shops.
        waitFor(() -> requests("1048") == 2 && !ShoppingCartFragment.mlist.isEmpty());
        StringBuilder lines = new StringBuilder();
        for (CargoInfo shop : ShoppingCartFragment.mlist) {
            shop.getCart().forEach(line -> lines.append(shop.getShopName()).append(':').append(line.getProductName()).append('×').append(line.getNumber()).append(' '));
        }
        assertEquals("零食铺子:辣条大礼包×1 极客外设:蓝牙耳机×1 ", lines.toString());
        // The reload adds no count changes, so the code-1055 count stays at 3.
        assertEquals(3, requests("1055"));
    }

    /** Once every line is ordered, coming back to the cart shows none of them. */
    @Test
    public void orderedLinesLeaveTheCart() {
        ActivityController<TabsActivity> controller = cart();
        TabsActivity tabs = controller.get();
        click(tabs.findViewById(R.id.tvCheckallshop));
        click(tabs.findViewById(R.id.tvSubmitSCart));
        // The order screen is built from the Intent that the cart's submit button started, and the
        // order is then placed there.
        submit(open(ShopOrderActivity.class, started(tabs)));
        controller.pause().resume();
        waitFor(() -> requests("1048") == 2);
        waitFor(() -> withText(tabs, "蓝牙耳机") == null && withText(tabs, "辣条大礼包") == null);
    }

    /**
     * Checks the total and the checkout button text, whose number is the count of ticked lines.
     */
    private static void assertTotal(TabsActivity tabs, String total, String count) {
        assertEquals(total, text(tabs, R.id.tvTotalMoney));
        assertEquals(count, text(tabs, R.id.tvSubmitSCart));
    }
}
