/*
 * Buys 自热小火锅 at 零食铺子 and checks that the new order awaits payment until the payment stub reports
 * success, then moves to the delivery tab. The stub's paid switch is reset after each test.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalrador.market.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PayTest extends OrderFlows {

    @After
    public void unpaid() {
        WXAPIFactory.setPaidForTest(false);
    }

    /** J22 (buy now, 1014) and the payment: 自热小火锅 (22.00) of 零食铺子; the seed already has one of its orders awaiting payment. */
    @Test
    public void unpaidOrderStaysAwaitingPaymentAndAPaidOneAwaitsDelivery() {
        ShopOrderActivity order = buyNow("20");
        assertEquals("￥22.00", text(order, R.id.tvTotalConsume));
        Intent intent = submit(order);
        PayActivity pay = open(PayActivity.class, intent);
        assertEquals("自热小火锅", text(pay, R.id.tvPayName));
        assertEquals("￥22.00", text(pay, R.id.tvPayMoney));

        // With the paid switch off, the payment ends as incomplete and the screen stays open, so
        // the new order sits beside the seed's in awaiting payment.
        click(pay.findViewById(R.id.tvPay));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        OrderActivity orders = orders("1");
        assertShows(orders, "零食铺子:0", "零食铺子:0");

        WXAPIFactory.setPaidForTest(true);
        click(pay.findViewById(R.id.tvPay));
        waitFor(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The open awaiting-payment tab reloads on the payment's broadcast.
        assertShows(orders, "零食铺子:0");
        click(orders.findViewById(R.id.rbOrderDelivy));
        // The paid order now reads 零食铺子:1 next to the seed's 极客外设:1.
        assertShows(orders, "零食铺子:1", "极客外设:1");
    }
}
