/*
 * Tests the community tab. This covers the feed of banners and posts, likes that need a logged-in
 * user, paging by pulling up, the reload when the screen comes back, a post's detail screen with
 * pictures and comments, and publishing a post with pictures. communityTab builds TabsActivity,
 * switches to the community tab and stores the controller and the post list in fields. row, the
 * likes checks and the pause and resume steps all read those fields, so communityTab must run
 * first. toast waits for the latest toast text because the replies come from the server later.
 */
package com.zalrador.market.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.model.Community;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.activity.HuaTiActivity;
import com.zalrador.market.ui.activity.ImageViewActivity;
import com.zalrador.market.ui.activity.PublicCommunityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import marketserver.MarketServer;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommunityTabTest extends MarketTestBase {
    /**
     * Set by communityTab or directly by a test; tests call pause().resume() on it to bring the
     * feed back.
     */
    private ActivityController<TabsActivity> tabs;
    private ListView posts;

    /** The community tab of the app as started, once its first page of posts has come. */
    private TabsActivity communityTab() {
        tabs = Robolectric.buildActivity(TabsActivity.class).setup();
        tabs.get().findViewById(R.id.btnMenuCom).performClick();
        waitFor(() -> CommunityFragment.newInstance().getView() != null);
        posts = (ListView) tabs.get().findViewById(R.id.list_community);
        // The first page comes from the server, so the list is read only once its adapter has
        // rows.
        waitFor(() -> posts.getAdapter().getCount() > 0);
        return tabs.get();
    }

    private View row(int position) {
        // A null convert view makes the adapter build a fresh row instead of reusing one, so each
        // call shows the adapter's current data.
        return posts.getAdapter().getView(position, null, posts);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Returns the resource id that the praise icon's drawable was created from, which tells
        // the liked mipmap from the unliked one.
        return shadowOf(((ImageView) row.findViewById(R.id.item_praise)).getDrawable()).getCreatedFromResId();
    }

    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feedShowsBannersAndPostsLikesCountAndPullingUpShowsTheNextPage() throws Exception {
        TabsActivity activity = communityTab();
        ViewPager banners = (ViewPager) activity.findViewById(R.id.viewPager);
        waitFor(() -> banners.getAdapter() != null);
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals(4, posts.getAdapter().getCount());
        View newest = row(0);
        assertEquals("食堂新开了麻辣烫", text(newest, R.id.item_title));
        assertEquals("小红", text(newest, R.id.item_name));
        assertEquals("0", text(newest, R.id.btn_praise));
        assertEquals("1", text(newest, R.id.btn_chat));
        // The newest post has a single picture in its grid.
        assertEquals(1, ((AdapterView<?>) newest.findViewById(R.id.item_grid)).getAdapter().getCount());

        // The server keeps likes per user: without a log-in it refuses.
        newest.findViewById(R.id.btn_praise).performClick();
        toast("点赞失败");
        loggedInAs("3", "13800000003", "111111");
        // The refused like went through the count button, and this one goes through the icon, so
        // both views send the like.
        newest.findViewById(R.id.item_praise).performClick();
        toast("点赞成功");
        // row(0) is rebuilt after the reply: the count goes from 0 to 1 and the icon becomes the
        // selected mipmap, and a second click on the count undoes both.
        assertEquals("1", text(row(0), R.id.btn_praise));
        assertEquals(R.mipmap.ic_praise_select, icon(row(0)));
        row(0).findViewById(R.id.btn_praise).performClick();
        toast("取消点赞成功");
        assertEquals("0", text(row(0), R.id.btn_praise));
        assertEquals(R.mipmap.ic_praise, icon(row(0)));

        // Pulling up from the bottom of the feed adds the next page below the first; a pull that
        // fails leaves that page to the next pull.
        PullToRefreshScrollView pull = (PullToRefreshScrollView) activity.findViewById(R.id.scroll_view);
        // The first pull-up fails while the server is down, so the test only waits for the refresh
        // to end. It then restarts the server on the same port the app was already sending to.
        server.stop();
        pullUp(pull);
        waitFor(() -> !pull.isRefreshing());
        server = MarketServer.start(server.port());
        pullUp(pull);
        // 4 + 1 = 5: the next page adds one post at index 4, and the first row is unchanged.
        waitFor(() -> posts.getAdapter().getCount() == 5);
        assertEquals("食堂新开了麻辣烫", text(row(0), R.id.item_title));
        assertEquals("出二手教材", text(row(4), R.id.item_title));

        // Back on the feed, it starts again from its first page.
        tabs.pause().resume();
        // The count falls back to 4, so the resumed feed has dropped the second page.
        waitFor(() -> posts.getAdapter().getCount() == 4);
        assertEquals("食堂新开了麻辣烫", text(row(0), R.id.item_title));
    }

    @Test
    public void theFeedOutlivesATurnOfThePhoneWhileItsBannersAreComing() {
        tabs = Robolectric.buildActivity(TabsActivity.class).setup();
        tabs.get().findViewById(R.id.btnMenuCom).performClick();
        // recreate() rebuilds the activity right after the tab switch, while the banners may still
        // be loading; the banners are then looked up through the view of
        // CommunityFragment.newInstance().
        tabs.recreate();
        ViewPager banners = (ViewPager) CommunityFragment.newInstance().getView().findViewById(R.id.viewPager);
        waitFor(() -> banners.getAdapter() != null);
        assertEquals(3, banners.getAdapter().getCount());
    }

    /** Pulls the feed up from its bottom with a finger. */
    private static void pullUp(PullToRefreshScrollView pull) {
        ScrollView scroll = pull.getRefreshableView();
        // Scrolling to the end first makes the drag start at the bottom of the content, where an
        // upward drag becomes a pull-up instead of a scroll.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() - 10;
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The finger goes down 10 px above the bottom edge, moves up by 40 and 60 px and then by a
        // full view height, and lifts there; for a view 800 px tall this gives 790, 750, 730, -10
        // and -10, with the events 50 ms apart.
        float[] ys = {y, y - 40, y - 60, y - pull.getHeight(), y - pull.getHeight()};
        for (int i = 0; i < actions.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, actions[i], x, ys[i], 0));
        }
    }

    @Test
    public void aPostShowsItsPicturesAndCommentsAndTakesANewComment() {
        loggedInAs("3", "13800000003", "111111");
        TabsActivity activity = communityTab();
        row(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HuaTiActivity.class.getName(), intent.getComponent().getClassName());
        HuaTiActivity post = Robolectric.buildActivity(HuaTiActivity.class, intent).setup().get();
        assertEquals("食堂新开了麻辣烫", ((TextView) post.findViewById(R.id.item_title)).getText().toString());
        assertEquals("二食堂一楼，味道不错，推荐。", ((TextView) post.findViewById(R.id.item_content)).getText().toString());
        ListView comments = (ListView) post.findViewById(R.id.list_comment);
        assertEquals(1, comments.getAdapter().getCount());
        assertEquals("明天去试试", ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.tv_comment_content)).getText().toString());

        AdapterView<?> pictures = (AdapterView<?>) post.findViewById(R.id.grid_comment);
        assertEquals(1, pictures.getAdapter().getCount());
        // Only the end of the URL extra is checked, so the assertion holds on whatever host and
        // port the server runs.
        pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
        Intent picture = shadowOf(post).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), picture.getComponent().getClassName());
        assertTrue(picture.getStringExtra("url").endsWith("/img/post-5-1.png"));

        // The request count is taken before the empty send and compared after it, which shows that
        // an empty comment is refused without a request.
        int sent = server.received().size();
        post.findViewById(R.id.btn_send).performClick();
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.received().size());
        ((EditText) post.findViewById(R.id.et_content)).setText("我也觉得好吃");
        post.findViewById(R.id.btn_send).performClick();
        toast("评论成功");
        // No wait is needed here, because toast has already waited for the server's reply.
        assertTrue(post.isFinishing());

        // Back on the feed, the post's comments are read again.
        tabs.pause().resume();
        // The first row's comment count reaching 2 marks the reload; the new comment is second in
        // commentContent, after the comment from the seed data.
        waitFor(() -> "2".equals(text(row(0), R.id.btn_chat)));
        Community read = (Community) posts.getAdapter().getItem(0);
        assertEquals("我也觉得好吃", read.commentContent.get(1).getCentent());
        // 大力 is the name of seed user 3, who is logged in.
        assertEquals("大力", read.commentContent.get(1).getUserName());
    }

    @Test
    public void aPublishedPostWithPicturesComesFirstInTheFeed() throws Exception {
        loggedInAs("1", "13800000001", "123456");
        TabsActivity activity = communityTab();
        activity.findViewById(R.id.btn_img_right).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublicCommunityActivity.class.getName(), intent.getComponent().getClassName());
        PublicCommunityActivity publish = Robolectric.buildActivity(PublicCommunityActivity.class, intent).setup().get();
        ((EditText) publish.findViewById(R.id.et_title)).setText("出一辆自行车");
        ((EditText) publish.findViewById(R.id.et_content)).setText("骑了一年，刹车灵敏，一百元。");

        AdapterView<?> grid = (AdapterView<?>) publish.findViewById(R.id.grid_public);
        // Leaving the picker without a choice keeps the add-picture cell.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // A cancelled result with no data leaves the grid with only its add-picture cell.
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent picker = shadowOf(publish).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is asked to allow at most 6 pictures.
        assertEquals(6, picker.getIntExtra("max_select_count", 0));
        ArrayList<String> chosen = new ArrayList<>();
        for (String name : new String[]{"bike-1.png", "bike-2.png"}) {
            File file = new File(app().getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each chosen file is a real 4×4 PNG in the app's files directory, so the screen
                // can read it as an image.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            chosen.add(file.getAbsolutePath());
        }
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        // The two pictures and the add-picture cell.
        assertEquals(3, grid.getAdapter().getCount());

        // Clicking txt_title sends the post, and the screen finishes once the post is accepted.
        publish.findViewById(R.id.txt_title).performClick();
        waitFor(publish::isFinishing);
        // The server's log must hold a POST line with code 1035 that carries two files, numbered 0
        // and 1.
        assertTrue(server.received().stream().anyMatch(line -> line.startsWith("POST") && line.contains("code=1035 files=[0, 1]")));

        tabs.pause().resume();
        waitFor(() -> "出一辆自行车".equals(text(row(0), R.id.item_title)));
        assertEquals("骑了一年，刹车灵敏，一百元。", text(row(0), R.id.item_content));
        // 小明 is the name of logged-in user 1.
        assertEquals("小明", text(row(0), R.id.item_name));
        // The feed row shows the two pictures without the add-picture cell.
        assertEquals(2, ((AdapterView<?>) row(0).findViewById(R.id.item_grid)).getAdapter().getCount());
    }
}
