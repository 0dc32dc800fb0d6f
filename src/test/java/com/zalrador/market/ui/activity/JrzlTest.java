/*
 * With a school chosen, opens the best-sellers screen from the home tab and expects six goods in a
 * fixed order. A pull for a next page must send a request, while a pull down reloads the same six.
 * The first row must open goods 22. A failed reload must end its refresh and clear the list.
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
import static org.robolectric.Shadows.shadowOf;

public class JrzlTest extends MarketTestBase {

    @Test
    public void todaysSixListsTheBestSellersAndOpensOne() throws Exception {
        schoolChosen();
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        tabs.findViewById(R.id.linlayHot).performClick();
        JrzlActivity six = Robolectric.buildActivity(JrzlActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        PullToRefreshListView list = six.findViewById(R.id.lvJRZL);
        String best = "[代取快递, 代买午饭, 辣条大礼包, 薯片组合装, 定制明信片, 平价口红]";
        waitFor(() -> IndexSearchTest.goods(rows(list)).toString().equals(best));
        // There is no second page; pulling down reloads the six.
        int sent = server.received().size();
        pull(list, true);
        waitFor(() -> server.received().size() > sent);
        pull(list, false);
        waitFor(() -> IndexSearchTest.goods(rows(list)).toString().equals(best));

        rows(list).getView(0, null, list.getRefreshableView()).performClick();
        Intent detail = shadowOf(six).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("22", detail.getStringExtra("goodsid"));

        // A pull down that gets no reply ends its refresh and leaves the list empty.
        server.stop();
        // Clears the leftover refreshing state, so the wait below sees this pull's own end.
        list.setRefreshing(false);
        pull(list, false);
        waitFor(() -> !list.isRefreshing());
        waitFor(() -> OrderFlows.withText(six, "代取快递") == null);
    }
}
