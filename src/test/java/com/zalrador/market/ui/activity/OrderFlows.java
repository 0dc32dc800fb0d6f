package com.zalrador.market.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.model.OrderInfo;
import com.zalrador.market.ui.TabsActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The steps signed-in user 1 takes to reach the cart and order screens, and the views a user finds by their text. */
@Config(qualifiers = "h2000dp")
public abstract class OrderFlows extends MarketTestBase {

    /**
     * Logs in user 1 and opens the cart tab. It then waits for 蓝牙耳机, a line the seed keeps in that
     * cart, so the cart reply has come.
     */
    protected static ActivityController<TabsActivity> cart() {
        loggedInAs("1", "13800000001", "123456");
        ActivityController<TabsActivity> tabs = Robolectric.buildActivity(TabsActivity.class).setup();
        click(tabs.get().findViewById(R.id.btnMenuCart));
        waitFor(() -> withText(tabs.get(), "蓝牙耳机") != null);
        return tabs;
    }

    /** Ticks the cart lines of these products and presses 结算. */
    protected static ShopOrderActivity checkout(String... products) {
        TabsActivity tabs = cart().get();
        for (String product : products) {
            // beside finds the check box in the same row as the product's name.
            click(beside(withText(tabs, product), R.id.cbGoodsCheck));
        }
        click(tabs.findViewById(R.id.tvSubmitSCart));
        return open(ShopOrderActivity.class, started(tabs));
    }

    /** 立即购买 on the product's page. */
    protected static ShopOrderActivity buyNow(String goodsId) {
        loggedInAs("1", "13800000001", "123456");
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, new Intent(app(), GoodsDetailActivity.class).putExtra("goodsid", goodsId));
        click(detail.findViewById(R.id.tvBuy));
        return open(ShopOrderActivity.class, started(detail));
    }

    /** 提交订单: the intent of the PayActivity it opens. */
    protected static Intent submit(ShopOrderActivity order) {
        click(order.findViewById(R.id.tvSubmitOrder));
        Intent pay = started(order);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        return pay;
    }

    /** 我的订单 as the "me" tab's entries open it, on the tab of type ("0" all … "4" to review). */
    protected static OrderActivity orders(String type) {
        loggedInAs("1", "13800000001", "123456");
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        // The order type goes in a Bundle stored under the extra "type", as the 我的 tab's entries
        // send it.
        return open(OrderActivity.class, new Intent(app(), OrderActivity.class).putExtra("type", bundle));
    }

    /** The shown tab lists these orders as "shop:status" (OrderInfo's status), once its reply came. */
    protected static void assertShows(OrderActivity orders, String... expected) {
        // On a timeout the lists are compared again, so the failure shows expected against actual
        // rather than a bare timeout.
        try {
            waitFor(() -> shown(orders).equals(Arrays.asList(expected)));
        } catch (AssertionError timedOut) {
            assertEquals(Arrays.asList(expected), shown(orders));
        }
    }

    private static List<String> shown(OrderActivity orders) {
        List<String> out = new ArrayList<>();
        View list = orders.findViewById(R.id.plvOrder);
        // Before the list exists, the result is empty.
        Adapter rows = list == null ? null : ((PullToRefreshListView) list).getRefreshableView().getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            // Rows that are not OrderInfo are skipped.
            if (rows.getItem(i) instanceof OrderInfo) {
                OrderInfo order = (OrderInfo) rows.getItem(i);
                out.add(order.getShopName() + ":" + order.getStatus());
            }
        }
        return out;
    }

    /** The latest toast says text, once the reply that shows it has come. */
    protected static void assertToast(String text) {
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError timedOut) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The condition holds at once, so this only gives the wait one turn to run whatever it
        // runs before returning.
        waitFor(() -> true);
        return activity;
    }

    /** The next activity the screen started, once the reply that starts it has come. */
    protected static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        // A one-slot array, because a lambda cannot assign a local. getNextStartedActivity
        // consumes the intent, so the one found is kept.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void click(View view) {
        view.performClick();
        waitFor(() -> true);
    }

    /** Taps the list row holding v: its own click listener, or the list's item click. */
    protected static void tap(View v) {
        // Climbs to the direct child of the AdapterView. v must lie inside one, or the climb
        // reaches a parent that is not a View and the cast fails.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        // performClick returns false when the row has no listener of its own. The list's item
        // click is then used instead.
        if (!v.performClick()) {
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        waitFor(() -> true);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static TextView withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    /** The first shown TextView under v with this text. */
    protected static TextView withText(View v, String text) {
        // Hidden or gone subtrees are skipped, so a null result can also mean the text is there
        // but not shown.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters whatever the CharSequence type, so styled text
        // still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        // Depth first in child order, so the first match in layout order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view with this id nearest to v: in the first of its ancestors that has one. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T beside(View v, int id) {
        // Fails with "shown" when v is null, which is usually a withText that found nothing.
        assertEquals("shown", true, v != null);
        // Walks up the parents and stops at the first parent that is not a View.
        for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            // findViewById searches at and its descendants. The closest ancestor holding the id
            // wins, so a row's own box is found before one in another row.
            if (at.findViewById(id) != null) {
                return (T) at.findViewById(id);
            }
        }
        // No ancestor holds the id.
        throw new AssertionError("nothing beside " + v);
    }
}
