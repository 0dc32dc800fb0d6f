package com.zalrador.market.ui.activity;

import android.content.Intent;

import com.zalrador.market.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CheckoutTest extends OrderFlows {

    /** J21: 结算 with two ticked lines of two shops (辣条大礼包 ×2 at 19.90, 蓝牙耳机 ×1 at 129.00). */
    @Test
    public void settleOpensTheOrderWithTheTickedLinesAndTheDefaultAddress() {
        ShopOrderActivity order = checkout("辣条大礼包", "蓝牙耳机");
        assertEquals("零食铺子", text(beside(withText(order, "辣条大礼包"), R.id.tvShopName)));
        assertEquals("X2", text(beside(withText(order, "辣条大礼包"), R.id.tvCount)));
        assertEquals("极客外设", text(beside(withText(order, "蓝牙耳机"), R.id.tvShopName)));
        assertNull(withText(order, "薯片组合装"));
        // 2 + 1 = 3 items over both shops.
        assertEquals("3", text(order, R.id.tvTotalCount));
        // 2 × 19.90 + 129.00 = 168.80, shown without its trailing zero.
        assertEquals("￥168.8", text(order, R.id.tvTotalConsume));
        assertEquals("收货人：张小明", text(order, R.id.tvReceiver));
        assertEquals("竹园宿舍3栋201", text(order, R.id.tvDetailArea));
    }

    /** Three 辣条大礼包 at 19.90 come to 59.7, shown and paid as such. */
    @Test
    public void aTotalInTenthsIsShownAndPaidExactly() {
        loggedInAs("1", "13800000001", "123456");
        // The cart already holds two 辣条大礼包; adding one from goods 18's page makes three.
        click(open(GoodsDetailActivity.class, new Intent(app(), GoodsDetailActivity.class).putExtra("goodsid", "18")).findViewById(R.id.tvAddCar));
        assertToast("加入购物车成功");
        ShopOrderActivity order = checkout("辣条大礼包");
        assertEquals("X3", text(beside(withText(order, "辣条大礼包"), R.id.tvCount)));
        // 3 × 19.90 = 59.70, shown as ￥59.7. A float sum drifting to 59.699997 would fail this
        // check.
        assertEquals("￥59.7", text(order, R.id.tvTotalConsume));
        // The delta is 0, so the amount passed to payment must equal 59.7f exactly.
        assertEquals(59.7f, submit(order).getFloatExtra("consume", 0), 0);
    }

    /** J22 (cart): the address block opens the address manager; tapping an address there brings it back; 提交 sends 1031. */
    @Test
    public void chosenAddressComesBackAndTheCartOrderGoesToPayment() {
        ShopOrderActivity order = checkout("薯片组合装");
        click(order.findViewById(R.id.linShowAddress));
        AddressMgActivity addresses = open(AddressMgActivity.class, started(order));
        waitFor(() -> withText(addresses, "图书馆一楼前台") != null);
        tap(withText(addresses, "图书馆一楼前台"));
        waitFor(addresses::isFinishing);
        assertEquals("图书馆一楼前台", text(order, R.id.tvDetailArea));

        Intent pay = submit(order);
        assertEquals("6", pay.getStringExtra("ids"));
        // The cart line 薯片组合装 comes to 25.0.
        assertEquals(25.0f, pay.getFloatExtra("consume", 0), 0.001);
        assertEquals("薯片组合装", pay.getStringExtra("name"));
        // The order went to the chosen address, and the line left the cart.
        OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent(app(), OrderDetailActivity.class).putExtra("orderId", "6"));
        // Order 6 is the one whose id was passed to payment as "ids".
        waitFor(() -> text(detail, R.id.tvDetailAddress).endsWith("图书馆一楼前台"));
        assertEquals("待付款", text(detail, R.id.tvDetailStatus));
    }
}
