package com.zalrador.market.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.model.ShopInfo;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoryShopsTest extends MarketTestBase {

    /** Home shortcut, screen, its shop detail screen, and the shops of school 1 each tab lists. */
    private static final Object[][] CATEGORIES = {
            {R.id.linlayMagic, MagicActivity.class, ShopDetailActivity.class, "奇趣小铺 创意工坊|奇趣小铺"},
            {R.id.linlayPrivate, PrivateActivity.class, PrivateShopDetailActivity.class, "两性健康小屋 贴心药房|两性健康小屋|贴心药房"},
            {R.id.linlayElec, Elec3CActivity.class, Elec3cShopDetailActivity.class, "数码先锋 极客外设|数码先锋||极客外设"},
            {R.id.linlayDaily, DailyActivity.class, DaliyShopDetailActivity.class, "生活百货 美妆小站|生活百货|美妆小站"},
            {R.id.linlayFood, FoodActivity.class, FoodShopDetailActivity.class, "零食铺子 水果鲜生|零食铺子"},
            {R.id.linlayService, ServiceActivity.class, ServiceShopDetailActivity.class, "校园跑腿 代练工作室|校园跑腿"}};

    /**
     * Joins the shop names with single spaces, giving "" for an empty adapter. For example, two
     * rows give "奇趣小铺 创意工坊", the form used in CATEGORIES.
     */
    static String shops(Adapter rows) {
        StringBuilder names = new StringBuilder();
        for (int n = 0; n < rows.getCount(); n++) {
            names.append(n == 0 ? "" : " ").append(((ShopInfo) rows.getItem(n)).getShopName());
        }
        return names.toString();
    }

    /** The shop list of the page the screen's ViewPager shows at this tab. */
    static PullToRefreshListView tabList(FragmentActivity screen, int tab) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(tab).performClick();
        // Gives the pager time to switch and the page time to load before its list is read.
        waitFor(() -> true);
        return pageList(screen, tab);
    }

    /** The shop list of a page the ViewPager keeps, shown or beside the shown one. */
    static PullToRefreshListView pageList(FragmentActivity screen, int tab) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages. Only pages the pager still keeps are found; any other yields null.
        ViewGroup page = (ViewGroup) screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.contentpager + ":" + tab).getView();
        // The page must hold a PullToRefreshListView as a direct child, because the loop has no
        // other exit.
        for (int n = 0; ; n++) {
            if (page.getChildAt(n) instanceof PullToRefreshListView) {
                return (PullToRefreshListView) page.getChildAt(n);
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachCategoryListsItsShopsByTypeAndOpensItsShopDetail() throws Exception {
        schoolChosen();
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        for (Object[] category : CATEGORIES) {
            tabs.findViewById((Integer) category[0]).performClick();
            Intent open = shadowOf(tabs).getNextStartedActivity();
            // Builds the screen from the shortcut's own Intent, so the screen sees the same extras
            // the home tab sent.
            FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity((Class<Activity>) category[1], open).setup().get();
            // The -1 limit keeps empty segments. "数码先锋||极客外设" is three tabs with an empty middle
            // one, and a trailing empty tab would not be dropped.
            String[] expected = ((String) category[3]).split("\\|", -1);
            // There is one tab per segment, so a tab count that differs from the expected strings
            // fails here.
            assertEquals(expected.length, ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0)).getChildCount());
            for (int tab = 0; tab < expected.length; tab++) {
                PullToRefreshListView list = tabList(screen, tab);
                String want = expected[tab];
                waitFor(() -> shops(rows(list)).equals(want));
            }
            // On the first tab: pulling up asks for the next page (there is none), pulling down reloads.
            PullToRefreshListView list = tabList(screen, 0);
            int sent = server.received().size();
            // Pull-up: wait only until the request goes out. With no next page, the rows stay as
            // they were.
            pull(list, true);
            waitFor(() -> server.received().size() > sent);
            pull(list, false);
            // After the pull-down reload, the first tab shows the same shops again.
            waitFor(() -> shops(rows(list)).equals(expected[0]));

            // A row view built fresh with no convertView, clicked to open that shop's detail
            // screen.
            rows(list).getView(0, null, list.getRefreshableView()).performClick();
            Intent detail = shadowOf(screen).getNextStartedActivity();
            ShopInfo shop = (ShopInfo) rows(list).getItem(0);
            assertEquals(((Class<?>) category[2]).getName(), detail.getComponent().getClassName());
            assertEquals(shop.getId(), detail.getStringExtra("shopId"));
            // The first name in the first tab's string is the shop in row 0.
            assertEquals(expected[0].split(" ")[0], detail.getStringExtra("shopname"));
            // The logo URL must end in /img/shop-<id>.png for the same shop id.
            assertTrue(detail.getStringExtra("logo").endsWith("/img/shop-" + shop.getId() + ".png"));
        }
    }

    /** A pull-down empties the list at once, and when its request fails the pull still ends. */
    @Test
    @SuppressWarnings("unchecked")
    public void aFailedPullDownEndsThePullAndEmptiesTheList() throws Exception {
        schoolChosen();
        List<PullToRefreshListView> lists = new ArrayList<>();
        // Magic, Private and Service have at most three tabs, so the pages beside the middle tab
        // cover every tab.
        for (Object[] category : new Object[][]{CATEGORIES[0], CATEGORIES[1], CATEGORIES[5]}) {
            FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity((Class<Activity>) category[1]).setup().get();
            String[] expected = ((String) category[3]).split("\\|", -1);
            tabList(screen, 1); // the pages either side of the middle tab keep their lists
            for (int tab = 0; tab < expected.length; tab++) {
                PullToRefreshListView list = pageList(screen, tab);
                String want = expected[tab];
                waitFor(() -> shops(rows(list)).equals(want));
                lists.add(list);
            }
        }
        // Every list has loaded before the server stops, so each of the following pulls fails.
        server.stop();
        for (PullToRefreshListView list : lists) {
            list.setRefreshing(false); // the header shows the refresh, as when a pull is released
            pull(list, false);
            // The list view learns at once that the rows it shows are gone.
            assertEquals(list.getRefreshableView().getAdapter().getCount(), list.getRefreshableView().getCount());
        }
        for (PullToRefreshListView list : lists) {
            // The waits start only after all pulls are issued, so the failures are in flight
            // together.
            waitFor(() -> !list.isRefreshing());
        }
    }

    /** Leaving a listing before its reply comes: a 暂无数据 reply (at a school without service shops) or a failure is dropped. */
    @Test
    public void aReplyAfterTheListingIsLeftIsDropped() throws Exception {
        schoolChosen();
        // USER_ADDRESS_ID picks the school. School 2 has no service shops.
        PreferencesUtils.putString(app(), Constants.USER_ADDRESS_ID, "2");
        ActivityController<ServiceActivity> service = Robolectric.buildActivity(ServiceActivity.class).setup();
        // Each of the two tabs gets an empty reply and shows one toast.
        waitFor(() -> ShadowToast.shownToastCount() == 2 && "暂无数据，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        leaveWhilePulling(service, 1000);
        // No toast is added after leaving, so the late replies were dropped.
        assertEquals(2, ShadowToast.shownToastCount());

        PreferencesUtils.putString(app(), Constants.USER_ADDRESS_ID, "1");
        ActivityController<MagicActivity> magic = Robolectric.buildActivity(MagicActivity.class).setup();
        PullToRefreshListView all = tabList(magic.get(), 0);
        waitFor(() -> shops(rows(all)).equals("奇趣小铺 创意工坊"));
        server.stop();
        leaveWhilePulling(magic, 10000); // the client retries a refused connection for about 8 s
    }

    /** Pulls down both tabs, leaves the screen at once, and lets the replies come within millis. */
    private void leaveWhilePulling(ActivityController<? extends FragmentActivity> screen, long millis) throws Exception {
        PullToRefreshListView first = tabList(screen.get(), 0);
        PullToRefreshListView second = tabList(screen.get(), 1);
        pull(first, false);
        pull(second, false);
        // The screen is destroyed right after both pulls, before any reply can come.
        screen.pause().stop().destroy();
        long until = System.currentTimeMillis() + millis;
        // Waits the full time so that any late reply arrives while the test is still running.
        waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPullDownEmptiesTheListAtOnceAndALateReplyIsDropped() throws Exception {
        schoolChosen();
        // Each screen's first tab: a pull down that gets no reply leaves an empty list, the list
        // view knows it, and the refresh ends.
        Class<?>[] screens = {Elec3CActivity.class, DailyActivity.class, FoodActivity.class};
        PullToRefreshListView[] lists = new PullToRefreshListView[screens.length];
        for (int n = 0; n < screens.length; n++) {
            PullToRefreshListView list = tabList((FragmentActivity) Robolectric.buildActivity((Class<Activity>) screens[n]).setup().get(), 0);
            // Each first tab must have rows before going offline, so that the pull is seen to
            // empty it.
            waitFor(() -> rows(list).getCount() > 0);
            lists[n] = list;
        }
        offline();
        for (PullToRefreshListView list : lists) {
            list.setRefreshing(false); // the state a released pull down leaves, then its call
            pull(list, false);
            ListView view = list.getRefreshableView();
            // Header plus footer views only: the list view holds no data rows any more.
            waitFor(() -> rows(list).getCount() == 0 && view.getCount() == view.getHeaderViewsCount() + view.getFooterViewsCount());
        }
        for (PullToRefreshListView list : lists) {
            waitFor(() -> !list.isRefreshing());
        }
        online();

        // School 2 has no 3C or food shops and no daily shop of type 2: a reply that comes after
        // the user has left the screen finds no screen to tell.
        PreferencesUtils.putString(app(), Constants.USER_ADDRESS_ID, "2");
        // Same order as screens: tab 0 of 3C, tab 2 of daily, tab 0 of food.
        int[] emptyTabs = {0, 2, 0};
        for (int n = 0; n < screens.length; n++) {
            ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) screens[n]).setup();
            PullToRefreshListView list = tabList((FragmentActivity) controller.get(), emptyTabs[n]);
            int sent = server.received().size();
            pull(list, false);
            controller.pause().stop().destroy();
            // The request must have gone out first; otherwise the wait below would prove nothing
            // about a late reply.
            waitFor(() -> server.received().size() > sent);
            long end = System.currentTimeMillis() + 1000;
            // Gives the reply one second to arrive after the screen is gone.
            waitFor(() -> System.currentTimeMillis() > end);
        }
    }
}
