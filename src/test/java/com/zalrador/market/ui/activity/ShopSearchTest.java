/*
 * Checks that the search button on each of seven listing screens opens SearchActivity, and that
 * the search screen lists only the shops that match the typed key. It also checks this after
 * pull-ups, after a hot-word pick, and after a pull down with the server stopped. The search
 * helper types a key, presses search and waits for the list's shop names to equal an expected
 * string. pullUp counts the requests the server has received and waits for at least one more. The
 * server is stopped only at the end, since the earlier steps need its replies.
 */
package com.zalrador.market.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShopSearchTest extends MarketTestBase {

    @Test
    public void eachTitleSearchesTheShopsOfItsListing() throws Exception {
        schoolChosen();
        // Declared outside the loop so that the steps after it reuse the search screen opened from
        // the last case, the one built from FjsjtjActivity.
        SearchActivity search = null;
        // Each row holds the listing screen class, the key to type and the shop names the search
        // must list; the cast of c[0] below needs every first entry to be an Activity subclass.
        Object[][] cases = {{MagicActivity.class, "工坊", "创意工坊"}, {PrivateActivity.class, "药", "贴心药房"},
                {Elec3CActivity.class, "键盘", "极客外设"}, {DailyActivity.class, "美妆", "美妆小站"},
                {FoodActivity.class, "水果", "水果鲜生"}, {ServiceActivity.class, "跑腿", "校园跑腿"},
                {FjsjtjActivity.class, "便利", "南湖便利店"}};
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) c[0]).setup().get();
            screen.findViewById(R.id.btn_img_right).performClick();
            // The Intent started by the right-hand button builds the SearchActivity, so the search
            // screen gets whatever extras that listing screen put on it.
            Intent open = shadowOf(screen).getNextStartedActivity();
            search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
            search(search, (String) c[1], (String) c[2]);
        }

        // On the nearby screen, a new search after a pull-up, by the button or a hot word, lists its own shops only.
        PullToRefreshListView list = search.findViewById(R.id.list_search);
        search(search, "零食", "零食铺子");
        pullUp(list);
        search(search, "跑腿", "校园跑腿");
        pullUp(list);
        GridView hot = search.findViewById(R.id.grid_hot);
        // The hot-word grid fills from a server reply, so the test waits for at least one cell
        // before clicking position 0.
        waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
        hot.performItemClick(null, 0, 0);
        waitFor(() -> CategoryShopsTest.shops(rows(list)).equals("零食铺子"));
        // The hot word fills the box, so a pull down lists its shops again.
        assertEquals("零食", ((EditText) search.findViewById(R.id.et_key)).getText().toString());
        pull(list, false);
        waitFor(() -> CategoryShopsTest.shops(rows(list)).equals("零食铺子"));
        // A pull down that gets no reply leaves the list empty, not showing rows it no longer holds.
        server.stop();
        pull(list, false);
        waitFor(() -> OrderFlows.withText(list, "零食铺子") == null);
    }

    private static void search(SearchActivity search, String key, String shops) {
        ((EditText) search.findViewById(R.id.et_key)).setText(key);
        search.findViewById(R.id.btn_search).performClick();
        PullToRefreshListView list = search.findViewById(R.id.list_search);
        waitFor(() -> CategoryShopsTest.shops(rows(list)).equals(shops));
    }

    private void pullUp(PullToRefreshListView list) throws Exception {
        // Counting the requests before the pull lets the wait see that the pull-up sent a new
        // request, instead of passing on earlier traffic.
        int sent = server.received().size();
        pull(list, true);
        waitFor(() -> server.received().size() > sent);
    }
}
