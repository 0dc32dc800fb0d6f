/*
 * Drives the order screens of a logged-in user with Robolectric against a local market server,
 * checking which seed orders each state tab lists and how cancelling, confirming receipt, paying
 * and reviewing move an order between tabs. Each expected row reads "shop:number", and the number
 * rises as an order moves on: 2 becomes 3 after receipt, 3 becomes 4 after a review, and a
 * cancelled order comes back as 5. Screens are opened from the intents that clicks start, so every
 * step runs the same path a tap would. Two tests cover other paths: a pull up that fails while
 * offline, and the order detail screen. The payment stub's paid switch is reset after every test.
 */
package com.zalrador.market.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalrador.market.R;
import com.zalrador.market.ui.TabsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import marketserver.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23-J28. User 1's seed orders, one per state: 零食铺子 awaiting payment … 校园跑腿 finished. */
public class OrdersTest extends OrderFlows {

    /**
     * Tests that turn the paid switch on would otherwise leave the payments of later tests
     * succeeding.
     */
    @After
    public void unpaid() {
        WXAPIFactory.setPaidForTest(false);
    }

    @Test
    public void theMeTabsFiveEntriesListTheOrdersOfTheirState() {
        // Seed user 1 owns the five orders that the expectations below list.
        loggedInAs("1", "13800000001", "123456");
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        click(tabs.findViewById(R.id.btnMenuMe));
        // entries and expected run in parallel. entries[i] is a row on the Me tab and expected[i]
        // lists what its screen shows. The All entry shows only four of the five orders, so 零食铺子:0
        // is not on its first page.
        int[] entries = {R.id.relyall, R.id.relyNeedpay, R.id.relyDeliver, R.id.relyNeedRceive, R.id.relyNeedCom};
        // A page is four orders.
        String[][] expected = {{"校园跑腿:4", "生活百货:3", "美妆小站:2", "极客外设:1"},
                {"零食铺子:0"}, {"极客外设:1"}, {"美妆小站:2"}, {"生活百货:3"}};
        for (int i = 0; i < entries.length; i++) {
            click(tabs.findViewById(entries[i]));
            // The intent that the click started is opened as a new OrderActivity, so each entry is
            // checked on a screen of its own.
            assertShows(open(OrderActivity.class, started(tabs)), expected[i]);
        }
    }

    @Test
    public void cancelledOrderLeavesTheAwaitingPaymentTab() throws Exception {
        // The argument picks the tab; here it is awaiting payment, as the expected row shows.
        OrderActivity orders = orders("1");
        assertShows(orders, "零食铺子:0");
        // On an order awaiting payment, the right-hand button cancels it, which leaves the tab
        // empty.
        click(beside(withText(orders, "零食铺子"), R.id.tvRightBtn));
        assertToast("取消成功");
        assertShows(orders);
        // 立即付款 with no order left opens payment of nothing, named by no product.
        click(orders.findViewById(R.id.linNeedPay));
        // With nothing left to pay, both extras are empty strings rather than missing.
        Intent pay = started(orders);
        assertEquals("", pay.getStringExtra("name"));
        assertEquals("", pay.getStringExtra("ids"));
        // The All tab still shows its first page of four; the cancelled order is only reached by
        // the pull up that follows, which appends it with its number now 5.
        click(orders.findViewById(R.id.rbOrderall));
        assertShows(orders, "校园跑腿:4", "生活百货:3", "美妆小站:2", "极客外设:1");
        pull((PullToRefreshListView) orders.findViewById(R.id.plvOrder), true);
        assertShows(orders, "校园跑腿:4", "生活百货:3", "美妆小站:2", "极客外设:1", "零食铺子:5");
    }

    @Test
    public void receivedOrderMovesToTheReviewTab() {
        OrderActivity orders = orders("3");
        assertShows(orders, "美妆小站:2");
        // On the awaiting-receipt tab, the right-hand button confirms receipt and the order leaves
        // that tab.
        click(beside(withText(orders, "美妆小站"), R.id.tvRightBtn));
        assertToast("收货成功");
        assertShows(orders);
        click(orders.findViewById(R.id.rbOrdeEvaluation));
        // The received order joins the review tab with its number raised from 2 to 3.
        assertShows(orders, "生活百货:3", "美妆小站:3");
    }

    @Test
    public void receiptConfirmedOnTheAllTabShowsTheOrderToReview() {
        OrderActivity orders = orders("0");
        assertShows(orders, "校园跑腿:4", "生活百货:3", "美妆小站:2", "极客外设:1");
        // On the All tab, a confirmed order stays in its place and only its number changes from 2
        // to 3.
        click(beside(withText(orders, "美妆小站"), R.id.tvRightBtn));
        assertToast("收货成功");
        assertShows(orders, "校园跑腿:4", "生活百货:3", "美妆小站:3", "极客外设:1");
    }

    /**
     * With the server down and no network: a failed pull-up of the All tab asks for its page
     * again once the server is back, and the list stays where it was scrolled to; a tab left
     * before its failure came stays quiet.
     */
    @Test
    @Config(qualifiers = "h480dp")
    public void aFailedPullUpIsAskedAgainAndAFailureAfterLeavingIsDropped() throws Exception {
        OrderActivity orders = orders("0");
        assertShows(orders, "校园跑腿:4", "生活百货:3", "美妆小站:2", "极客外设:1");
        PullToRefreshListView all = (PullToRefreshListView) orders.findViewById(R.id.plvOrder);
        // The port is kept so that the restarted server listens where the app's requests already
        // go.
        int port = server.port();
        server.stop();
        // With the server stopped and no active network, the pull up fails with the network toast.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(all, true);
        assertToast("网络不给力,请稍后重试");
        server = MarketServer.start(port);
        ListView rows = all.getRefreshableView();
        // h480dp keeps the screen short enough for the list to scroll. top must be past row 0, and
        // after the retried page arrives the first visible row must be the same.
        rows.scrollListBy(300);
        waitFor(() -> true);
        int top = rows.getFirstVisiblePosition();
        assertTrue(top > 0);
        // The second pull up asks again for the page that failed, and 零食铺子:0 is appended after the
        // four.
        pull(all, true);
        assertShows(orders, "校园跑腿:4", "生活百货:3", "美妆小站:2", "极客外设:1", "零食铺子:0");
        assertEquals(top, rows.getFirstVisiblePosition());

        click(orders.findViewById(R.id.rbOrdereceive));
        assertShows(orders, "美妆小站:2");
        // The receive tab's pull is sent, and the All tab is then selected and committed at once
        // with executePendingTransactions, so the receive tab is left before its request can fail.
        server.stop();
        int toasts = ShadowToast.shownToastCount();
        pull((PullToRefreshListView) orders.findViewById(R.id.plvOrder), true);
        orders.findViewById(R.id.rbOrderall).performClick();
        orders.getSupportFragmentManager().executePendingTransactions();
        // Once both requests have failed, only the All tab's own load has told of the network.
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // An extra second of wall time gives a late toast from the tab that was left the chance to
        // show before the count is checked.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The All tab's own load failed too, so no rows are listed.
        assertShows(orders);
    }

    /** Two orders of 零食铺子 await payment: the seed's 自热小火锅 ×2 (22.00) and a new 辣条大礼包 (19.90); after 全选 the second is unticked. */
    @Test
    public void payingTheTickedOrderPaysOnlyThatOne() {
        // Submitting without paying adds a second order that awaits payment at 零食铺子.
        submit(buyNow("18"));
        OrderActivity orders = orders("1");
        assertShows(orders, "零食铺子:0", "零食铺子:0");
        click(orders.findViewById(R.id.tvCheckallshop));
        assertEquals("2", text(orders, R.id.tvOrderCount));
        click(beside(withText(orders, "辣条大礼包"), R.id.shopCheck));
        // The seed order alone remains ticked: 2 × 22.00 gives 44.0, shown with one decimal.
        assertEquals("￥44.0", text(orders, R.id.tvTotalMoney));
        assertEquals("1", text(orders, R.id.tvOrderCount));
        click(orders.findViewById(R.id.linNeedPay));
        Intent intent = started(orders);
        // The pay intent carries the same 44.0 as a float.
        assertEquals(44.0f, intent.getFloatExtra("consume", 0), 0.001);
        PayActivity pay = open(PayActivity.class, intent);
        // With the switch on, the payment succeeds and PayActivity finishes.
        WXAPIFactory.setPaidForTest(true);
        click(pay.findViewById(R.id.tvPay));
        waitFor(pay::isFinishing);
        // One row remains, and the waitFor confirms it is the unpaid 辣条大礼包.
        assertShows(orders, "零食铺子:0");
        waitFor(() -> withText(orders, "辣条大礼包") != null);
    }

    @Test
    public void reviewWithoutTextIsNotSentAndAReviewedOrderIsFinished() {
        OrderActivity orders = orders("4");
        assertShows(orders, "生活百货:3");
        click(beside(withText(orders, "生活百货"), R.id.tvRightBtn));
        EvaluationActivity review = open(EvaluationActivity.class, started(orders));
        View send = review.findViewById(R.id.txt_right_text);
        // With no text, nothing is sent: no request with code 1056 is counted, and the screen
        // stays open.
        click(send);
        assertEquals(0, requests("1056"));
        assertFalse(review.isFinishing());
        ((EditText) review.findViewById(R.id.etEvaluation)).setText("球拍很轻，手感不错");
        ((RatingBar) review.findViewById(R.id.rating)).setRating(4);
        // With text and a rating of 4, the review is sent and the screen closes.
        click(send);
        waitFor(review::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // The review's broadcast takes 我的订单 back to the All tab.
        assertShows(orders, "校园跑腿:4", "生活百货:4", "美妆小站:2", "极客外设:1");
    }

    @Test
    public void aRowOpensTheDetailOfItsOrder() {
        OrderActivity orders = orders("3");
        assertShows(orders, "美妆小站:2");
        // Tapping the row itself, not its right-hand button, opens the detail screen.
        tap(withText(orders, "美妆小站"));
        OrderDetailActivity detail = open(OrderDetailActivity.class, started(orders));
        // The detail fills in after the screen opens, so the shop name is awaited before the other
        // fields are read.
        waitFor(() -> !text(detail, R.id.tvDetailShopName).isEmpty());
        assertEquals("美妆小站", text(detail, R.id.tvDetailShopName));
        assertEquals("待收货", text(detail, R.id.tvDetailStatus));
        assertEquals("订单号：3", text(detail, R.id.tvDetailOrderId));
        assertEquals("x1", text(beside(withText(detail, "补水面膜10片"), R.id.tvDetailGoodsNumber)));
        // Prices on the detail screen carry two decimals, unlike the list's ￥44.0.
        assertEquals("￥59.00", text(beside(withText(detail, "平价口红"), R.id.tvDetailGoodsPrice)));
        assertEquals("收货人：张小明", text(detail, R.id.tvDetailReceiver));
        assertEquals("合计：￥98.00", text(detail, R.id.tvDetailTotal));
    }
}
