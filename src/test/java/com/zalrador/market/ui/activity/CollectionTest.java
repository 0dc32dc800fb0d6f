/*
 * Drives the favourites screen for user 1, whose goods page and shops page are fragments in a
 * ViewPager under a tab strip, and one 编辑 button switches both pages into edit mode. The page
 * helper waits until a fragment of the given type has a view. names reads the titles of the rows
 * that are currently laid out. check maps a data row to its visible child through the header count
 * and the first visible position. The first test covers tabs, edit mode, adding to the cart,
 * removing and the cart's contents. The second covers paging with pull-up and ticks kept while row
 * views are reused on a short screen.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.model.CargoInfo;
import com.zalrador.market.model.Shoppinginfo;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.fragment.CollectGoodsFragment;
import com.zalrador.market.ui.fragment.CollectShopFragment;
import com.zalrador.market.ui.fragment.ShoppingCartFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J31: favourites, goods and shops. */
public class CollectionTest extends MarketTestBase {

    @Test
    public void favouritesListEditRemoveAndAddToCart() {
        loggedInAs("1", "13800000001", "123456");
        CollectionActivity screen = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        View goods = page(screen, CollectGoodsFragment.class);
        View shops = page(screen, CollectShopFragment.class);
        // Each page loads its own list, so the test waits until both have rows.
        waitFor(() -> names(goods).size() == 2 && names(shops).size() == 1);
        assertEquals("[蓝牙耳机, 辣条大礼包]", names(goods).toString());
        assertEquals("[零食铺子]", names(shops).toString());

        // The tab strip switches the pages.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabCollect)).getChildAt(0);
        // The tab strip's second child is the shops tab.
        assertEquals("店铺", ((TextView) tabs.getChildAt(1)).getText().toString());
        ViewPager pager = (ViewPager) screen.findViewById(R.id.contentpagerCollect);
        // A tab click moves the pager at once, so the current item is checked without waiting.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());

        // 编辑 shows the check boxes and the action bars, 完成 hides them.
        TextView edit = (TextView) screen.findViewById(R.id.txt_right_text);
        edit.performClick();
        // One tap of 编辑 shows the boxes on both pages, checked here through goods row 1 and shops
        // row 0.
        waitFor(() -> check(goods, 1).getVisibility() == View.VISIBLE && check(shops, 0).getVisibility() == View.VISIBLE);
        assertEquals("完成", edit.getText().toString());
        assertEquals(View.VISIBLE, goods.findViewById(R.id.linBottom).getVisibility());
        assertEquals(View.VISIBLE, shops.findViewById(R.id.tvDelete).getVisibility());
        // The second tap, now on 完成, hides the boxes and action bars again.
        edit.performClick();
        waitFor(() -> check(goods, 0).getVisibility() == View.GONE && check(shops, 0).getVisibility() == View.GONE);
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, goods.findViewById(R.id.linBottom).getVisibility());
        assertEquals(View.GONE, shops.findViewById(R.id.tvDelete).getVisibility());
        // The third tap leaves edit mode on for the actions that follow.
        edit.performClick();

        // The ticked goods go to the cart (1029); then both are ticked and removed (1027).
        waitFor(() -> check(goods, 1).isShown());
        // Only the first goods row, 蓝牙耳机 in the listed order, is ticked before 加入购物车.
        check(goods, 0).performClick();
        goods.findViewById(R.id.tvAddCart).performClick();
        waitFor(() -> "收藏商品已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        // The first row stays ticked, so ticking the second means the removal takes both rows.
        check(goods, 1).performClick();
        goods.findViewById(R.id.tvDelete).performClick();
        waitFor(() -> names(goods).isEmpty());
        // Once the goods list is empty, the screen leaves edit mode on its own: the bar is hidden
        // and the button reads 编辑.
        assertEquals(View.GONE, goods.findViewById(R.id.linBottom).getVisibility());
        assertEquals("编辑", edit.getText().toString());

        // One tap of 编辑 edits again; on the shops tab, the ticked shop is removed (1028).
        edit.performClick();
        // Switches to the shops page so that its row's box can be shown and clicked.
        tabs.getChildAt(1).performClick();
        waitFor(() -> check(shops, 0).isShown());
        check(shops, 0).performClick();
        shops.findViewById(R.id.tvDelete).performClick();
        waitFor(() -> names(shops).isEmpty());

        // The cart tab lists the added goods once more.
        TabsActivity tabsActivity = Robolectric.buildActivity(TabsActivity.class).setup().get();
        // The cart tab loads into the static ShoppingCartFragment.mlist, which is read once it
        // holds shops.
        tabsActivity.findViewById(R.id.btnMenuCart).performClick();
        waitFor(() -> ShoppingCartFragment.mlist != null && !ShoppingCartFragment.mlist.isEmpty());
        List<String> cart = new ArrayList<>();
        for (CargoInfo shop : ShoppingCartFragment.mlist) {
            for (Shoppinginfo line : shop.getCart()) {
                // Flattens the lines shop by shop, in the fragment's order, into "name×count" for
                // a single comparison.
                cart.add(line.getProductName() + "×" + line.getNumber());
            }
        }
        assertEquals("[辣条大礼包×2, 薯片组合装×1, 蓝牙耳机×2]", cart.toString());
    }

    /**
     * Two more favourites, from their pages, fill the first page of four; a pull-up finds no more,
     * and after a fifth the next pull-up brings it. On a screen with room for one row, scrolling
     * hands the view of the ticked first row to the third, and back.
     */
    @Test
    @Config(qualifiers = "h240dp")
    public void morePagesAndTicksOfTheFavouriteGoods() throws Exception {
        loggedInAs("1", "13800000001", "123456");
        // Two more favourites join the user's two, which makes four: one full first page.
        favourite("1");
        favourite("2");
        CollectionActivity screen = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        View goods = page(screen, CollectGoodsFragment.class);
        PullToRefreshListView pulled = (PullToRefreshListView) goods.findViewById(R.id.lvCollect);
        ListView list = pulled.getRefreshableView();
        // The adapter count includes the header and footer views, so four data rows means headers
        // + 4 + footers.
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 4 + list.getFooterViewsCount());
        pull(pulled, true);
        // No row changes when there is no next page, so the second 1025 request is the sign that
        // the pull-up was sent.
        waitFor(() -> requests("1025") == 2);
        favourite("3");
        // After a fifth favourite, the next pull-up loads the second page with that row.
        pull(pulled, true);
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 5 + list.getFooterViewsCount());

        screen.findViewById(R.id.txt_right_text).performClick();
        waitFor(() -> check(goods, 0).isShown());
        // Ticks the first data row, 蓝牙耳机, before any scrolling.
        check(goods, 0).performClick();
        // Down until the first row is gone and the third shown, then back to the top.
        int first = list.getHeaderViewsCount();
        // Scrolls until the first data row is off screen and the third (first + 2) is shown. On a
        // screen this short, that hands the first row's view to the third.
        while (list.getFirstVisiblePosition() <= first || list.getLastVisiblePosition() < first + 2) {
            list.scrollListBy(20);
            waitFor(() -> true);
        }
        // Scrolls back to position 0, the header, so the first data row is laid out again.
        while (list.getFirstVisiblePosition() > 0) {
            list.scrollListBy(-20);
            waitFor(() -> true);
        }
        // The tick follows the item, not the reused view.
        assertTrue(check(goods, 0).isChecked());
        // 删除 removes the ticked 蓝牙耳机 only.
        goods.findViewById(R.id.tvDelete).performClick();
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The ticked row is gone, so 辣条大礼包 now leads the titles.
        waitFor(() -> names(goods).indexOf("辣条大礼包") == 0);
    }

    /** ♡ on the goods' page. */
    private static void favourite(String goodsId) {
        // Opens the goods page for the given id, which is read from the "goodsid" extra.
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodsid", goodsId)).setup().get();
        CheckBox collect = (CheckBox) detail.findViewById(R.id.cbCollect);
        // The goods name loads asynchronously, so the test waits for it before tapping ♡.
        waitFor(() -> !((TextView) detail.findViewById(R.id.tvgName)).getText().toString().isEmpty());
        // Clears earlier toasts so that the wait below matches this tap's 收藏成功 and not an old one.
        ShadowToast.reset();
        collect.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View page(CollectionActivity screen, Class<? extends Fragment> type) {
        // The fragment may not be attached yet, or may have no view yet, so the test waits for
        // both.
        waitFor(() -> find(screen, type) != null && find(screen, type).getView() != null);
        return find(screen, type).getView();
    }

    private static Fragment find(CollectionActivity screen, Class<? extends Fragment> type) {
        // Returns the first fragment of the given type, or null if there is none yet.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /** The titles the list shows, row by row. */
    private static List<String> names(View page) {
        // Only the children laid out now are read, so rows scrolled off screen are not counted.
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.lvCollect)).getRefreshableView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tvGoodsTitle);
            // Header and footer children have no title view, so they are skipped.
            if (title != null) {
                names.add(title.getText().toString());
            }
        }
        return names;
    }

    private static CheckBox check(View page, int row) {
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.lvCollect)).getRefreshableView();
        // The adapter position is headers + row, and the child index subtracts the first visible
        // position. For example, one header, row 1 and first visible 0 give child 2. The row must
        // be on screen.
        return (CheckBox) list.getChildAt(list.getHeaderViewsCount() + row - list.getFirstVisiblePosition()).findViewById(R.id.shopCheck);
    }
}
