/*
 * Opens each of the seven shop detail activities from the rows of PAGES and checks them against
 * the local server. Each page shows its goods in a pull-to-refresh grid, read through the grid's
 * adapter as a name list. The pages are pulled up and down, switched to a sub-type tab, searched,
 * and their favourite buttons toggled. Pulls are made from synthetic touch events, and every check
 * waits for the server's request and the loading dialog. NATIVE graphics let the rounded logo's
 * pixels be read.
 */
package com.zalrador.market.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.model.ProductInfo;
import com.zalrador.market.ui.common.util.DialogUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The seven shop pages: goods by sub-type, search inside the shop, the 收藏店铺 button. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopPagesTest extends MarketTestBase {
    /**
     * Page, seed shop, its name, a sub-type tab, the goods of page 0, those after a pull up (null: no
     * more), the tab's goods, a search word and what it finds.
     */
    private static final Object[][] PAGES = {
            {ShopDetailActivity.class, "1", "奇趣小铺", R.id.rbevaluateIdea, "[手绘帆布袋, 木质沙漏, 逻辑解谜盒]", null, "[手绘帆布袋]", "沙漏", "[木质沙漏]"},
            {ServiceShopDetailActivity.class, "12", "代练工作室", R.id.rbevaluateSW, "[王者段位代练, 论文排版]", null, "[王者段位代练]", "论文", "[论文排版]"},
            {PrivateShopDetailActivity.class, "3", "两性健康小屋", R.id.rbevaluateTime, "[超薄安全套12只装, 维生素C泡腾片]", null, "[维生素C泡腾片]", "泡腾", "[维生素C泡腾片]"},
            {Elec3cShopDetailActivity.class, "5", "数码先锋", R.id.rbevaluateIdea, "[二手iPhone 12, 轻薄笔记本电脑, 20000毫安充电宝, 手机支架]",
                    "[二手iPhone 12, 轻薄笔记本电脑, 20000毫安充电宝, 手机支架, USB数据线]", "[二手iPhone 12, 手机支架]", "电脑", "[轻薄笔记本电脑]"},
            {DaliyShopDetailActivity.class, "8", "美妆小站", R.id.rbevaluateSW, "[平价口红, 补水面膜10片]", null, "[平价口红, 补水面膜10片]", "口红", "[平价口红]"},
            {FoodShopDetailActivity.class, "9", "零食铺子", R.id.rbevaluateIdea, "[辣条大礼包, 薯片组合装, 自热小火锅]", null, "[辣条大礼包, 薯片组合装, 自热小火锅]", "薯片", "[薯片组合装]"},
            {FjsjtjShopDetailActivity.class, "10", "水果鲜生", 0, "[水果切盒, 芒果干片]", null, null, "芒果", "[芒果干片]"},
    };

    private Activity open(Object[] page) {
        // The logo URL points at the local server's /img/shop-<id>.png. Only a row's first three
        // entries are used, so a three-entry row works too.
        Intent intent = new Intent(app(), (Class<?>) page[0]).putExtra("shopId", (String) page[1]).putExtra("shopname", (String) page[2])
                .putExtra("logo", "http://127.0.0.1:" + server.port() + "/img/shop-" + page[1] + ".png");
        return Robolectric.buildActivity((Class<? extends Activity>) page[0], intent).setup().get();
    }

    private static GridView grid(Activity activity) {
        // The inner GridView is returned; a sub-type tab shows a different grid, which the tab
        // check detects by identity.
        return ((PullToRefreshGridView) activity.findViewById(R.id.gvGoods)).getRefreshableView();
    }

    private static String goods(Activity activity) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid(activity).getAdapter();
        for (int n = 0; n < adapter.getCount(); n++) {
            names.add(((ProductInfo) adapter.getItem(n)).getProductName());
        }
        // List.toString gives "[a, b]", the form of PAGES' goods strings.
        return names.toString();
    }

    /** Drags the grid until the screen asks the server again (a grid taller than the screen first scrolls to its end). */
    private void pull(Activity activity, int dy) {
        int requests = server.received().size();
        // Up to three drags are tried, stopping once the server has received a new request. A grid
        // taller than the screen needs its first drag to reach its end.
        for (int drags = 0; drags < 3 && server.received().size() == requests; drags++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lets the grid lay out its rows
            PullToRefreshGridView view = (PullToRefreshGridView) activity.findViewById(R.id.gvGoods);
            long t = SystemClock.uptimeMillis();
            int x = view.getWidth() / 2;
            int y = view.getHeight() / 2;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // Ten moves 10 ms apart each cover a tenth of dy. With dy = -300 the finger goes from
            // y-30 to y-300, an upward pull that loads more; a positive dy pulls down to reload.
            for (int step = 1; step <= 10; step++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y + dy * step / 10, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        }
        waitFor(() -> server.received().size() > requests);
        // Waiting for the dialog to close ensures the grid holds the response before it is read.
        waitFor(() -> !DialogUtil.loadingProgressDialog.isShowing());
    }

    @Test
    public void eachShopPageListsItsGoodsByTypeAndOpensOne() {
        for (Object[] page : PAGES) {
            Activity activity = open(page);
            assertEquals(page[2], ((TextView) activity.findViewById(R.id.tvShopName)).getText().toString());
            waitFor(() -> page[4].equals(goods(activity)));
            pull(activity, -300);
            // A null page[5] means there is nothing more, so the goods must be unchanged.
            assertEquals(page[0] + " pulled up", page[5] == null ? page[4] : page[5], goods(activity));
            pull(activity, 300);
            // Pulling down reloads page 0 alone, dropping any second page.
            assertEquals(page[0] + " pulled down", page[4], goods(activity));
            // The 水果鲜生 row has no sub-type tab (0 and null), so it skips this step.
            if (page[6] != null) {
                GridView all = grid(activity);
                activity.findViewById((Integer) page[3]).performClick();
                // The wait needs a new grid, so the tab's goods are never read from the old one.
                waitFor(() -> grid(activity) != all && page[6].equals(goods(activity)));
            }
            // A view is built for the first item and clicked; it must start GoodsDetailActivity
            // with that product's id as goodsid.
            grid(activity).getAdapter().getView(0, null, grid(activity)).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(((ProductInfo) grid(activity).getAdapter().getItem(0)).getId(), next.getStringExtra("goodsid"));
            // The logo arrives cut round: its corner is see-through, its middle is the picture.
            ImageView logo = (ImageView) activity.findViewById(R.id.ivCommenHead);
            // A bitmap 1 pixel wide does not count as the logo.
            waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() > 1);
            Bitmap round = ((BitmapDrawable) logo.getDrawable()).getBitmap();
            // Alpha 0 at the corner and 255 at the centre show that the logo was cut round.
            assertEquals(0, Color.alpha(round.getPixel(0, 0)));
            assertEquals(255, Color.alpha(round.getPixel(round.getWidth() / 2, round.getHeight() / 2)));
        }
    }

    @Test
    public void searchInsideEachShopListsItsMatchingGoods() {
        for (Object[] page : PAGES) {
            Activity activity = open(page);
            waitFor(() -> page[4].equals(goods(activity)));
            EditText search = (EditText) activity.findViewById(R.id.et_content);
            search.setText((String) page[7]);
            // The editor action stands for the keyboard's search key.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> page[8].equals(goods(activity)));
        }
        // One request with code 1010 per page. The trailing space keeps longer codes that begin
        // with those digits from matching.
        assertEquals(PAGES.length, server.received().stream().filter(r -> r.contains("code=1010 ")).count());

        // After a pull up (on 数码先锋 it adds the second page), a search starts again at the first page of matches.
        for (Object[] page : new Object[][]{PAGES[0], PAGES[2], PAGES[3]}) {
            Activity activity = open(page);
            waitFor(() -> page[4].equals(goods(activity)));
            pull(activity, -300);
            if (page[5] != null) {
                assertEquals(page[5], goods(activity));
            }
            EditText search = (EditText) activity.findViewById(R.id.et_content);
            search.setText((String) page[7]);
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> page[8].equals(goods(activity)));
        }

        // After a pull up has loaded a second page, a search on the nearby shop page lists from the first page.
        Activity nearby = open(new Object[]{FjsjtjShopDetailActivity.class, "5", "数码先锋"});
        waitFor(() -> PAGES[3][4].equals(goods(nearby)));
        pull(nearby, -300);
        assertEquals(PAGES[3][5], goods(nearby));
        EditText search = (EditText) nearby.findViewById(R.id.et_content);
        search.setText("电脑");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "[轻薄笔记本电脑]".equals(goods(nearby)));
    }

    @Test
    public void aPullUpThatFailedIsAskedForAgain() throws Exception {
        Object[] page = PAGES[3];
        Activity activity = open(page);
        waitFor(() -> page[4].equals(goods(activity)));
        offline();
        // This pull takes the grid and true, unlike the local drag, and it fails while offline
        // with the network toast.
        pull((PullToRefreshGridView) activity.findViewById(R.id.gvGoods), true);
        waitFor(() -> "网络不给力,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        online();
        // Back online, a drag up asks for the failed page again and adds the second page.
        pull(activity, -300);
        assertEquals(page[5], goods(activity));
    }

    @Test
    public void favouriteEachShopThenRemoveIt() {
        // Favourites need a logged-in user; seed user 2 is used.
        loggedInAs("2", "13800000002", "654321");
        for (Object[] page : PAGES) {
            TextView button = (TextView) open(page).findViewById(R.id.tv_shop);
            button.performClick();
            // The button turns to 已收藏 with a 收藏成功 toast.
            waitFor(() -> "已收藏".equals(button.getText().toString()) && "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
            // Opened again, the page learns the state (and the record id) from the server.
            TextView again = (TextView) open(page).findViewById(R.id.tv_shop);
            waitFor(() -> "已收藏".equals(again.getText().toString()));
            again.performClick();
            // Tapping again removes the favourite and restores the 收藏店铺 label.
            waitFor(() -> "收藏店铺".equals(again.getText().toString()) && "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
