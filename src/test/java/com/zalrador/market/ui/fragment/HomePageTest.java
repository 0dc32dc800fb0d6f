/*
 * Robolectric tests of the home tab of TabsActivity, checked against the seed file
 * stubs/server/seed.json instead of fixed strings. seed and seedGoods work out the expected rows
 * from that file. hotList and shownGoods read what the recommended goods list shows. waitForGoods
 * joins the two: it polls until the row count matches, then compares the titles. The tests expect
 * pages of four rows: start shows the first page, each pull up appends the next one, and a pull
 * down reloads the first.
 */
package com.zalrador.market.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.activity.GoodsDetailActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.wedigets.CircleIndicator;
import com.zalrador.market.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomePageTest extends MarketTestBase {

    /**
     * Reads and parses the file again on every call, relative to the working directory, so the
     * tests must run from the folder that holds stubs/. A top level that is not a JSON object
     * throws.
     */
    static JsonObject seed() throws Exception {
        try (FileReader reader = new FileReader("stubs/server/seed.json")) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** The seed's product names, in order, of the shops at the school ("" = every school). */
    static List<String> seedGoods(String schoolId) throws Exception {
        // Works in two passes: first the ids of the matching shops, then the products whose shopId
        // is among them, kept in the order of the products array. A school with no shops gives an
        // empty list.
        JsonObject seed = seed();
        List<String> schoolShops = new ArrayList<>();
        for (JsonElement shop : seed.getAsJsonArray("shops")) {
            // getAsString gives a number such as 1 as "1", so the comparison is always made on
            // text.
            if (schoolId.isEmpty() || schoolId.equals(shop.getAsJsonObject().get("schoolId").getAsString())) {
                schoolShops.add(shop.getAsJsonObject().get("id").getAsString());
            }
        }
        List<String> names = new ArrayList<>();
        for (JsonElement product : seed.getAsJsonArray("products")) {
            if (schoolShops.contains(product.getAsJsonObject().get("shopId").getAsString())) {
                names.add(product.getAsJsonObject().get("productName").getAsString());
            }
        }
        return names;
    }

    /** The recommended goods list of the home page (HotGoodsFragment), or null before it is shown. */
    static ListView hotList(Activity activity) {
        return activity.findViewById(R.id.nlvHotGoods);
    }

    /** The titles the recommended goods rows show. */
    static List<String> shownGoods(Activity activity) {
        ListView list = hotList(activity);
        List<String> titles = new ArrayList<>();
        // A missing list ends the loop at once and gives an empty list. getView with no recycled
        // row builds each row from the adapter, so rows that are not laid out are read too.
        for (int n = 0; list != null && n < list.getAdapter().getCount(); n++) {
            View row = list.getAdapter().getView(n, null, list);
            titles.add(((TextView) row.findViewById(R.id.tvGoodsTitle)).getText().toString());
        }
        return titles;
    }

    /** Waits until the list holds as many rows as expected, then checks what the rows show. */
    static void waitForGoods(Activity activity, List<String> expected) {
        // Only the count is waited for. If the count matches but the rows differ, the assertion
        // below fails at once rather than polling on.
        waitFor(() -> hotList(activity) != null && hotList(activity).getAdapter().getCount() == expected.size());
        assertEquals(expected, shownGoods(activity));
    }

    @Test
    public void startShowsTheBannersAndTheGoodsAndARowOpensItsDetail() throws Exception {
        // setup() takes the activity through create, start, resume and visible. No school is
        // stored, so the expected list is not filtered.
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        // No school is stored yet: the first page of every school's goods.
        waitForGoods(tabs, seedGoods("").subList(0, 4));

        ViewPager pager = tabs.findViewById(R.id.viewPager);
        JsonArray banners = seed().getAsJsonArray("banners");
        // The pager fills only once the banners reply arrives, so this polls until it holds one
        // page per seed banner.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == banners.size());
        CircleIndicator indicator = tabs.findViewById(R.id.indicator);
        // The indicator's private mViewPager field is read by reflection to show it was bound to
        // this same pager. Renaming that field breaks the test.
        Field indicatorPager = CircleIndicator.class.getDeclaredField("mViewPager");
        indicatorPager.setAccessible(true);
        assertSame(pager, indicatorPager.get(indicator));
        for (int id : new int[]{R.id.linlayMagic, R.id.linlayPrivate, R.id.linlayElec, R.id.linlayDaily, R.id.linlayFood,
                R.id.linlayService, R.id.linlayPartTime, R.id.linlaySale, R.id.linlayHot, R.id.linlayNear}) {
            // isShown also needs every ancestor to be visible, so each of the ten category entries
            // must really be on screen.
            assertTrue(tabs.findViewById(id).isShown());
        }

        // getChildAt(2) is the third laid-out row. The test expects it to carry the id of
        // products[2] in the seed, which holds only while the unfiltered list follows the products
        // array.
        hotList(tabs).getChildAt(2).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue; it is null if no
        // activity was started.
        Intent detail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        String thirdId = seed().getAsJsonArray("products").get(2).getAsJsonObject().get("id").getAsString();
        assertEquals(thirdId, detail.getStringExtra("goodsid"));
    }

    @Test
    public void pullingUpAddsTheNextPageAndPullingDownReloadsTheFirst() throws Exception {
        // With the first-launch flag off and school "1" stored, start shows that school's goods
        // and opens no campus dialog.
        PreferencesUtils.putBoolean(app(), Constants.IS_FIRST, false);
        PreferencesUtils.putString(app(), Constants.USER_ADDRESS, "东湖大学");
        PreferencesUtils.putString(app(), Constants.USER_ADDRESS_ID, "1");
        List<String> goods = seedGoods("1");
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        waitForGoods(tabs, goods.subList(0, 4));
        assertEquals("东湖大学", ((TextView) tabs.findViewById(R.id.tvShowAddress)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog()); // a school is stored: no campus dialog

        // The listener the fragment gave the view, called as the library calls it at the end of a pull.
        PullToRefreshScrollView scroll = tabs.findViewById(R.id.prsScroll);
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        // The cast is unchecked. If the field is empty, the first call below throws
        // NullPointerException.
        PullToRefreshBase.OnRefreshListener2<ScrollView> listener = (PullToRefreshBase.OnRefreshListener2<ScrollView>) field.get(scroll);
        // Requests are counted from here so that only the pulls are measured.
        int sent = server.received().size();
        listener.onPullUpToRefresh(scroll);
        waitForGoods(tabs, goods.subList(0, 8));
        listener.onPullUpToRefresh(scroll);
        waitForGoods(tabs, goods.subList(0, 12));
        listener.onPullDownToRefresh(scroll);
        waitForGoods(tabs, goods.subList(0, 4));
        // Three pulls mean exactly three requests. The rows go from 4 to 8 to 12 by appending
        // pages, not by fetching again from the start, and the pull down is one request back to 4.
        assertEquals(sent + 3, server.received().size());

        // A pull up that fails is asked for again by the next one.
        offline();
        listener.onPullUpToRefresh(scroll);
        // The failed pull up shows this network error toast and leaves the list at 4 rows.
        waitFor(() -> "网络不给力,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        online();
        listener.onPullUpToRefresh(scroll);
        // The retry fetches page two again: 4 rows become 8, not 12.
        waitForGoods(tabs, goods.subList(0, 8));
    }
}
