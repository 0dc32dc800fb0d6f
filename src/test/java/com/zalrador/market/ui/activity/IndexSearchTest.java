/*
 * With a school chosen, opens search from the home tab's icon. It checks the empty-key toast, then
 * a hot word's search and its row opening goods 13. Last it checks a typed key's first page and
 * the page a pull adds.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.model.ProductInfo;
import com.zalrador.market.ui.TabsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class IndexSearchTest extends MarketTestBase {

    /**
     * Collects every row's product name in order. Each row must be a ProductInfo or the cast
     * fails. JrzlTest reuses this helper.
     */
    static List<String> goods(Adapter rows) {
        List<String> names = new ArrayList<>();
        for (int n = 0; n < rows.getCount(); n++) {
            names.add(((ProductInfo) rows.getItem(n)).getProductName());
        }
        return names;
    }

    @Test
    public void searchGoodsFromTheHomeSearchIcon() throws Exception {
        schoolChosen();
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        tabs.findViewById(R.id.iv_rightimg).performClick();
        IndexSearchActivity search = Robolectric.buildActivity(IndexSearchActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        GridView hot = search.findViewById(R.id.grid_hot);
        PullToRefreshListView list = search.findViewById(R.id.list_search);
        // All six hot words must load first, since the click below picks position 1.
        waitFor(() -> hot.getAdapter().getCount() == 6);

        search.findViewById(R.id.btn_search).performClick();
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());

        // A hot word searches that word; its row opens the goods.
        hot.performItemClick(null, 1, 1);
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("[蓝牙耳机]", goods(rows(list)).toString());
        // The word fills the box, so pulling up asks for its next page (there is none).
        assertEquals("耳机", ((EditText) search.findViewById(R.id.et_key)).getText().toString());
        // Clearing the refreshing state first lets this pull, and the wait for its end, start from
        // an idle list. Afterwards the single row stays, as no second page exists.
        list.setRefreshing(false);
        pull(list, true);
        waitFor(() -> !list.isRefreshing());
        assertEquals("[蓝牙耳机]", goods(rows(list)).toString());
        rows(list).getView(0, null, list.getRefreshableView()).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("13", detail.getStringExtra("goodsid"));

        // A typed key lists only the matching goods of school 1; pulling up adds the next page.
        ((EditText) search.findViewById(R.id.et_key)).setText("片");
        search.findViewById(R.id.btn_search).performClick();
        // Four rows on the first reply and a fifth after the pull show two things. The typed key
        // replaced the hot word's results, and a later page appends rather than replaces.
        waitFor(() -> rows(list).getCount() == 4);
        assertEquals("[定制明信片, 维生素C泡腾片, 补水面膜10片, 薯片组合装]", goods(rows(list)).toString());
        pull(list, true);
        waitFor(() -> rows(list).getCount() == 5);
        assertEquals("芒果干片", goods(rows(list)).get(4));
    }
}
