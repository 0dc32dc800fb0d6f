/*
 * Drives the nearby-shops screen the way a user reaches it from the home tabs. With a school
 * already chosen, it opens the screen through the tab's click and checks that the first page lists
 * four shops, nearest first. A pull then loads four more. Opening the third row's shop must pass
 * that shop's id, name and logo. Finally the server is stopped, and a failed reload must empty the
 * list.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.ui.TabsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FjsjtjTest extends MarketTestBase {

    @Test
    public void nearbyShopsListByDistancePageByPageAndOpenAShop() throws Exception {
        schoolChosen();
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        tabs.findViewById(R.id.linlayNear).performClick();
        // Robolectric only records the start, so the recorded intent is used to build the next
        // screen by hand.
        FjsjtjActivity nearby = Robolectric.buildActivity(FjsjtjActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        PullToRefreshListView list = nearby.findViewById(R.id.lvJRZL);
        // Nearest first from the stored 114.360, 30.520 (东湖大学).
        waitFor(() -> CategoryShopsTest.shops(rows(list)).equals("奇趣小铺 生活百货 两性健康小屋 零食铺子"));
        pull(list, true);
        waitFor(() -> CategoryShopsTest.shops(rows(list)).equals("奇趣小铺 生活百货 两性健康小屋 零食铺子 校园跑腿 创意工坊 数码先锋 美妆小站"));

        // Row 2 is zero-based, so this is the third shop, whose extras are checked below.
        rows(list).getView(2, null, list.getRefreshableView()).performClick();
        Intent shop = shadowOf(nearby).getNextStartedActivity();
        assertEquals(FjsjtjShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("3", shop.getStringExtra("shopId"));
        assertEquals("两性健康小屋", shop.getStringExtra("shopname"));
        assertTrue(shop.getStringExtra("logo").endsWith("/img/shop-3.png"));

        // A pull down that gets no reply leaves the list empty, not showing rows it no longer holds.
        server.stop();
        pull(list, false);
        waitFor(() -> OrderFlows.withText(nearby, "奇趣小铺") == null);
    }
}
