/*
 * Each case builds the goods detail screen from an intent whose goodsid extra picks seeded goods.
 * It waits until the reply has filled the name, then clicks views and reads what they show or
 * which activity they start. Started activities are only recorded, so flows pop the intent and
 * build the next screen themselves. Cases that need a user call loggedInAs first. The last case
 * runs logged out and also checks the server's request log.
 */
package com.zalrador.market.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.model.Banner;
import com.zalrador.market.model.CargoInfo;
import com.zalrador.market.model.ProductInfo;
import com.zalrador.market.model.Shoppinginfo;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.common.util.DialogUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.ChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The goods screen: what it shows, its favourite box, add to cart, buy now, chat, and the log-in they need. */
public class GoodsDetailTest extends MarketTestBase {

    /**
     * Returns only once tvgName shows the expected name, which also marks that the detail reply
     * arrived, so callers can read the other fields without waiting again.
     */
    private static GoodsDetailActivity open(String goodsId, String name) {
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodsid", goodsId)).setup().get();
        waitFor(() -> name.equals(text(detail, R.id.tvgName)));
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pops the recorded intent, so each start is returned once. A later call with no new start
     * gives null, which the failure and logged-out cases rely on.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Checks price, sales and stock formatting, the single picture page, the two text rows and the
     * recommendation grid. It then checks the comments tab, and that clicking a recommendation
     * reloads this same screen with the other goods.
     */
    @Test
    public void detailShowsTheGoodsItsPicturesRecommendationsAndComments() {
        GoodsDetailActivity detail = open("1", "手绘帆布袋");
        assertEquals("￥39.00", text(detail, R.id.tvgprice));
        assertEquals("销量58件", text(detail, R.id.tvSaleCount));
        assertEquals("库存20件", text(detail, R.id.tvrepertory));
        ViewPager pictures = (ViewPager) detail.findViewById(R.id.detailvp);
        assertEquals(1, pictures.getAdapter().getCount());
        // The drawable only becomes a RoundedDrawable once the image loader has fetched and
        // displayed the picture, so this waits instead of asserting at once.
        waitFor(() -> ((ImageView) pictures.getChildAt(0)).getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

        AdapterView<?> texts = (AdapterView<?>) detail.findViewById(R.id.lvPic);
        assertEquals(2, texts.getAdapter().getCount());
        // These rows reuse Banner: its url field carries the row's text and img the picture path.
        assertEquals("纯棉帆布，手绘图案", ((Banner) texts.getAdapter().getItem(0)).url);
        assertTrue(((Banner) texts.getAdapter().getItem(0)).img.endsWith("/img/product-1-1.png"));
        AdapterView<?> recommended = (AdapterView<?>) detail.findViewById(R.id.gvRecommond);
        assertEquals("木质沙漏", ((ProductInfo) recommended.getAdapter().getItem(0)).getProductName());
        assertEquals("逻辑解谜盒", ((ProductInfo) recommended.getAdapter().getItem(1)).getProductName());

        detail.findViewById(R.id.rbevaluate).performClick();
        waitFor(() -> detail.findViewById(R.id.lvRecommend) != null);
        // Passing a null convert view inflates a fresh row, so the check reads the adapter's
        // binding regardless of what is laid out on screen.
        View comment = ((AdapterView<?>) detail.findViewById(R.id.lvRecommend)).getAdapter().getView(0, null, null);
        assertEquals("小红", ((TextView) comment.findViewById(R.id.tvCommenName)).getText().toString());
        assertEquals("2024-03-02", ((TextView) comment.findViewById(R.id.tvDate)).getText().toString());
        assertEquals("图案很好看，室友都想要", ((TextView) comment.findViewById(R.id.tvCommen)).getText().toString());
        assertEquals("谢谢喜欢！", ((TextView) comment.findViewById(R.id.tvRepict)).getText().toString());

        detail.findViewById(R.id.rbDetail).performClick();
        waitFor(() -> detail.findViewById(R.id.gvRecommond) != null);
        AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.gvRecommond);
        grid.getAdapter().getView(0, null, grid).performClick();
        waitFor(() -> "木质沙漏".equals(text(detail, R.id.tvgName)));
        assertEquals("￥25.00", text(detail, R.id.tvgprice));
    }

    /**
     * Opening goods 13 in a second screen must not change the first one. Its comments and the
     * product that 立即购买 passes still belong to goods 1.
     */
    @Test
    public void aSecondGoodsScreenLeavesTheFirstItsOwnGoods() {
        loggedInAs("1", "13800000001", "123456");
        GoodsDetailActivity first = open("1", "手绘帆布袋");
        open("13", "蓝牙耳机");
        // Back on the first screen, its comments and 立即购买 are still those of its own goods.
        first.findViewById(R.id.rbevaluate).performClick();
        waitFor(() -> first.findViewById(R.id.lvRecommend) != null);
        View comment = ((AdapterView<?>) first.findViewById(R.id.lvRecommend)).getAdapter().getView(0, null, null);
        assertEquals("图案很好看，室友都想要", ((TextView) comment.findViewById(R.id.tvCommen)).getText().toString());
        first.findViewById(R.id.tvBuy).performClick();
        // Peeking waits without consuming the intent, so the getNextStartedActivity call below
        // still returns it.
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals("手绘帆布袋", ((ProductInfo) shadowOf(first).getNextStartedActivity().getSerializableExtra("product")).getProductName());
    }

    /**
     * Covers a reply that lands while the screen is stopped, and one that never comes because the
     * server is stopped.
     */
    @Test
    public void aLateOrFailedDetailReplyLeavesTheScreenUsable() {
        loggedInAs("1", "13800000001", "123456");
        // The reply comes after the screen went to the background; back in front, it shows the goods.
        ActivityController<GoodsDetailActivity> late = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodsid", "1"))
                .create().start().resume().pause().saveInstanceState(new Bundle()).stop();
        // The controller was driven by hand to stop with a saved state, so the reply is applied to
        // a stopped activity. Restart and resume must then give a screen whose lvPic list exists.
        waitFor(() -> "手绘帆布袋".equals(text(late.get(), R.id.tvgName)));
        late.restart().resume();
        waitFor(() -> late.get().findViewById(R.id.lvPic) != null);

        // Without the goods, chat says so instead of opening.
        server.stop();
        GoodsDetailActivity failed = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodsid", "1")).setup().get();
        // The loading dialog closing marks the end of the failed request, so the chat click sees
        // the state after failure.
        waitFor(() -> !DialogUtil.loadingProgressDialog.isShowing());
        failed.findViewById(R.id.btn_chat).performClick();
        assertEquals("详情数据获取失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started(failed));
    }

    @Test
    public void recreatedTheDetailStillShowsTheGoodsAndOpensARecommendation() {
        ActivityController<GoodsDetailActivity> controller = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodsid", "1")).setup();
        waitFor(() -> controller.get().findViewById(R.id.gvRecommond) != null);
        controller.recreate();
        // The controller is read again because recreate gives it a new activity instance; the
        // earlier reference is the destroyed one.
        GoodsDetailActivity detail = controller.get();
        waitFor(() -> "手绘帆布袋".equals(text(detail, R.id.tvgName)) && detail.findViewById(R.id.gvRecommond) != null);
        AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.gvRecommond);
        grid.getAdapter().getView(0, null, grid).performClick();
        waitFor(() -> "木质沙漏".equals(text(detail, R.id.tvgName)));
    }

    /**
     * The first click removes an existing favourite and the click on goods 1 adds one. Each waits
     * for its toast before reading the box, and the reopened screen must take its state from the
     * server.
     */
    @Test
    public void favouriteTheGoodsThenRemoveIt() {
        loggedInAs("1", "13800000001", "123456");
        CheckBox collect = (CheckBox) open("13", "蓝牙耳机").findViewById(R.id.cbCollect);
        waitFor(collect::isChecked); // user 1 keeps 蓝牙耳机 in the seed
        collect.performClick();
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(collect.isChecked());
        CheckBox other = (CheckBox) open("1", "手绘帆布袋").findViewById(R.id.cbCollect);
        other.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(other.isChecked());
        // Opened again, the box shows what the server keeps.
        CheckBox again = (CheckBox) open("1", "手绘帆布袋").findViewById(R.id.cbCollect);
        waitFor(again::isChecked);
    }

    /** The cart tab's lines as "shop:goodsxnumber ". */
    private static String cartLines(TabsActivity tabs) {
        // Before the cart view exists this yields an empty string, so the caller's wait simply
        // retries. Rows that are not CargoInfo are skipped. For example, one shop holding a single
        // line of quantity 1 yields "shop:namex1 ".
        PullToRefreshListView view = (PullToRefreshListView) tabs.findViewById(R.id.lvShopping);
        StringBuilder lines = new StringBuilder();
        for (int n = 0; view != null && n < view.getRefreshableView().getAdapter().getCount(); n++) {
            Object row = view.getRefreshableView().getAdapter().getItem(n);
            if (row instanceof CargoInfo) {
                for (Shoppinginfo line : ((CargoInfo) row).getCart()) {
                    lines.append(((CargoInfo) row).getShopName()).append(':').append(line.getProductName()).append('x').append(line.getNumber()).append(' ');
                }
            }
        }
        return lines.toString();
    }

    /**
     * The added goods must show the success toast, then appear with quantity 1 under its shop in a
     * freshly built tab screen's cart.
     */
    @Test
    public void addToCartThenTheCartTabListsIt() {
        loggedInAs("1", "13800000001", "123456");
        open("1", "手绘帆布袋").findViewById(R.id.tvAddCar).performClick();
        waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));

        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        tabs.findViewById(R.id.btnMenuCart).performClick();
        waitFor(() -> cartLines(tabs).contains("奇趣小铺:手绘帆布袋x1 "));
    }

    /**
     * Buy now must start ShopOrderActivity. Built from that intent, it shows the goods price as
     * the amount to pay, plus user 1's default receiver and address.
     */
    @Test
    public void buyNowOpensTheOrderWithTheGoodsAndTheDefaultAddress() {
        loggedInAs("1", "13800000001", "123456");
        GoodsDetailActivity detail = open("1", "手绘帆布袋");
        detail.findViewById(R.id.tvBuy).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent toOrder = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShopOrderActivity.class.getName(), toOrder.getComponent().getClassName());
        ShopOrderActivity order = Robolectric.buildActivity(ShopOrderActivity.class, toOrder).setup().get();
        assertEquals("￥39.00", text(order, R.id.tvRealPay));
        assertEquals("收货人：张小明", text(order, R.id.tvReceiver));
        assertEquals("竹园宿舍3栋201", text(order, R.id.tvDetailArea));
        View line = ((ListView) order.findViewById(R.id.lvOrderConf)).getAdapter().getView(0, null, null);
        assertEquals("手绘帆布袋", ((TextView) line.findViewById(R.id.tvGoodsName)).getText().toString());
    }

    /**
     * The chat views have no ids, so the test walks children by index: a title, then the message
     * list, then an input bar holding the edit box and the send button.
     */
    @Test
    public void chatWithTheMerchantKeepsWhatIsTyped() {
        loggedInAs("1", "13800000001", "123456");
        GoodsDetailActivity detail = open("1", "手绘帆布袋");
        detail.findViewById(R.id.btn_chat).performClick();
        Intent toChat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals("1", toChat.getStringExtra("targetId")); // the code names the goods id as the IM target
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("奇趣小铺", ((TextView) root.getChildAt(0)).getText().toString());
        ViewGroup bar = (ViewGroup) root.getChildAt(2);
        ((EditText) bar.getChildAt(0)).setText("帆布袋还有货吗");
        // A second ChatActivity built from the same intent must still hold the sent message. The
        // adapter's last item is the newest one.
        bar.getChildAt(1).performClick();
        // Opened again for the same merchant, the conversation still holds the message.
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
        ListView messages = (ListView) ((ViewGroup) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("我：帆布袋还有货吗", messages.getAdapter().getItem(messages.getAdapter().getCount() - 1));
    }

    /**
     * Logged out, each of the four actions must start LoginActivity instead of acting.
     */
    @Test
    public void loggedOutTheFourActionsOpenLogIn() {
        GoodsDetailActivity detail = open("1", "手绘帆布袋");
        for (int id : new int[]{R.id.cbCollect, R.id.btn_chat, R.id.tvAddCar, R.id.tvBuy}) {
            detail.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), started(detail));
        }
        // Idling lets anything the clicks posted be sent before the log is read. No request may
        // carry code 1012, 1013 or 1015.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.received().toString(), server.received().stream().noneMatch(r -> r.matches(".*code=(1012|1013|1015) .*")));
    }
}
