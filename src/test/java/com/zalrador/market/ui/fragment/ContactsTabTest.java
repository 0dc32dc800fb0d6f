/*
 * Tests the contacts tab: the friend list with its A-Z bar, conversations from the IM client,
 * adding a friend, and surviving a turn of the phone. contactsTab logs a seed user in, stores an
 * IM token for that user and connects the IM through MyApplication. It then builds TabsActivity,
 * switches to the contacts tab and waits for the friend list to get an adapter, and it keeps the
 * controller in tabs for the later pause, resume and recreate calls. Incoming messages come from
 * RongIMClient.receiveMessage, and the main looper is idled afterwards so the work queued on it
 * runs before the assertions. windows reads the views held by the shadow window manager, which
 * shows whether the letter window beside the A-Z bar is still there.
 */
package com.zalrador.market.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrador.market.MarketTestBase;
import com.zalrador.market.MyApplication;
import com.zalrador.market.R;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.activity.AddFriendActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import io.rong.imkit.ChatActivity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTabTest extends MarketTestBase {
    /**
     * Controller of the current TabsActivity, set by contactsTab or directly by a test.
     */
    private ActivityController<TabsActivity> tabs;

    /** The contacts tab of the app as started, for a seed user that LoginActivity logged in (IM connected). */
    private TabsActivity contactsTab(String userId, String phone, String password) {
        loggedInAs(userId, phone, password);
        // For user 3 the token is token-of-u3; it is stored before connect() is called.
        PreferencesUtils.putString(app(), Constants.RongCloudToken, "token-of-u" + userId);
        ((MyApplication) app()).connect();
        tabs = Robolectric.buildActivity(TabsActivity.class).setup();
        TabsActivity activity = tabs.get();
        activity.findViewById(R.id.btnMenuAddress).performClick();
        // Both conditions are needed: the fragment's view can exist before the list has an
        // adapter.
        waitFor(() -> ContactsFriendFragment.newInstance().getView() != null
                && ((ListView) activity.findViewById(R.id.list_view)).getAdapter() != null);
        return activity;
    }

    // A short screen, so that the list has to scroll to show the second letter's friends.
    @Test
    @Config(qualifiers = "w320dp-h160dp")
    public void friendsAreGroupedByLetterTheBarJumpsAndARowOpensTheChat() {
        TabsActivity activity = contactsTab("1", "13800000001", "123456");
        ListView friends = (ListView) ContactsFriendFragment.newInstance().getView().findViewById(R.id.list_view);
        // There are two friends, each under its own letter header: D for 大力 and X for 小红.
        assertEquals(2, friends.getAdapter().getCount());
        String[][] rows = {{"D", "大力"}, {"X", "小红"}};
        for (int i = 0; i < rows.length; i++) {
            View row = friends.getAdapter().getView(i, null, friends);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.alpha_text)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.name)).getText().toString());
        }

        // A finger on the "X" of the A-Z bar (27 slots, A..Z then #).
        View bar = activity.findViewById(R.id.alphaView);
        // The bar is split into 27 equal slots, and X is slot 23 when counting from A = 0, so the
        // touch lands in the middle of that slot; for a bar 270 px tall, y = 270 × 23.5 / 27 =
        // 235.
        float y = bar.getHeight() * (23 + 0.5f) / 27;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Position 1, the X row, is now the first visible row of the list.
        assertEquals(1, friends.getFirstVisiblePosition());

        friends.performItemClick(null, 1, 1);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat target is u2, 小红's IM id, from the second row.
        assertEquals("u2", chat.getStringExtra("targetId"));
        assertEquals("小红", chat.getStringExtra("title"));
    }

    @Test
    public void conversationsShowTheFriendsLatestTextAndAMessageLightsTheTab() {
        // User 3, whose only friend is user 1 (小明): the IM keeps conversations for the whole run.
        TabsActivity activity = contactsTab("3", "13800000003", "111111");
        activity.findViewById(R.id.rb_conversation).performClick();
        View badge = activity.findViewById(R.id.red_pop_icon);
        // assertNotEquals accepts either INVISIBLE or GONE for the badge before any message
        // arrives.
        assertNotEquals(View.VISIBLE, badge.getVisibility());

        // The received time is kept so that the expected HH:mm text is formatted from the same
        // instant, in the default time zone.
        long received = RongIMClient.getInstance().receiveMessage("u1", TextMessage.obtain("今晚一起打球吗")).getReceivedTime();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, badge.getVisibility());
        ListView conversations = (ListView) ContactsConversationFragment.newInstance().getView().findViewById(R.id.list_view);
        View top = conversations.getAdapter().getView(0, null, conversations);
        assertEquals("小明", ((TextView) top.findViewById(R.id.name)).getText().toString());
        assertEquals("今晚一起打球吗", ((TextView) top.findViewById(R.id.content)).getText().toString());
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(received)), ((TextView) top.findViewById(R.id.time)).getText().toString());

        conversations.performItemClick(top, 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u1", chat.getStringExtra("targetId"));
        assertEquals("小明", chat.getStringExtra("title"));

        // A picture has no text: its conversation is still listed, with a blank line.
        RongIMClient.getInstance().receiveMessage("u1", new MessageContent() {
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        top = conversations.getAdapter().getView(0, null, conversations);
        assertEquals("小明", ((TextView) top.findViewById(R.id.name)).getText().toString());
        assertEquals("", ((TextView) top.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void theTabOpensForAUserWhoseImTokenWasRefused() {
        // LoginActivity keeps the user logged in when the IM token request fails; the IM is then never connected.
        loggedInAs("2", "13800000002", "654321");
        // Unlike contactsTab, this test stores no token and does not call connect(), and the
        // friend list must still load.
        tabs = Robolectric.buildActivity(TabsActivity.class).setup();
        tabs.get().findViewById(R.id.btnMenuAddress).performClick();
        waitFor(() -> ContactsFriendFragment.newInstance().getView() != null
                && ((ListView) tabs.get().findViewById(R.id.list_view)).getAdapter() != null);
        ListView friends = (ListView) tabs.get().findViewById(R.id.list_view);
        assertEquals("小明", ((TextView) friends.getAdapter().getView(0, null, friends).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void theTabOutlivesATurnOfThePhoneWhileTheFriendListIsComing() {
        contactsTab("3", "13800000003", "111111");
        // Picks the letter window, the one window among them that is a TextView.
        View letter = windows().stream().filter(view -> view instanceof TextView).findFirst().get();
        // Back on the screen the friend list is asked for again, and the phone turns before it comes.
        tabs.pause().resume();
        tabs.recreate();
        TabsActivity activity = tabs.get();
        // After recreate, the old screen's letter window must be gone from the window manager.
        assertFalse(windows().contains(letter));
        waitFor(() -> ContactsFriendFragment.newInstance().getView() != null
                && ((ListView) ContactsFriendFragment.newInstance().getView().findViewById(R.id.list_view)).getAdapter() != null);
        ListView friends = (ListView) ContactsFriendFragment.newInstance().getView().findViewById(R.id.list_view);
        assertEquals("小明", ((TextView) friends.getAdapter().getView(0, null, friends).findViewById(R.id.name)).getText().toString());

        // A message still reaches the tab, and only the screen that is there.
        RongIMClient.getInstance().receiveMessage("u1", TextMessage.obtain("转过来了"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The badge is read from the activity that recreate built, which tabs.get() now returns.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.red_pop_icon).getVisibility());
    }

    /** The windows on the screen: the activities' and the letter shown beside the A-Z bar. */
    private static List<View> windows() {
        // Shadow.extract gives the Robolectric shadow of the window manager, whose getViews lists
        // the views added to it.
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void aFriendFoundByNameIsAddedAndThenListed() {
        // User 2, whose only friend is user 1 (小明), adds user 3 (大力).
        TabsActivity activity = contactsTab("2", "13800000002", "654321");
        ListView friends = (ListView) activity.findViewById(R.id.list_view);
        // User 2 starts with one friend.
        assertEquals(1, friends.getAdapter().getCount());
        activity.findViewById(R.id.btn_img_right).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddFriendActivity.class.getName(), intent.getComponent().getClassName());
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, intent).setup().get();

        add.findViewById(R.id.btn_search).performClick();
        // An empty key is refused at once with a toast, before any reply could come.
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_key)).setText("大力");
        add.findViewById(R.id.btn_search).performClick();
        ListView found = (ListView) add.findViewById(R.id.list_friend);
        waitFor(() -> found.getAdapter().getCount() > 0);
        assertEquals(1, found.getAdapter().getCount());
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("大力", ((TextView) row.findViewById(R.id.tv_friend_name)).getText().toString());
        // A search that finds no one no longer shows the last one's users.
        ((EditText) add.findViewById(R.id.et_key)).setText("没有这个人");
        add.findViewById(R.id.btn_search).performClick();
        waitFor(() -> found.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_empty).getVisibility());
        ((EditText) add.findViewById(R.id.et_key)).setText("大力");
        add.findViewById(R.id.btn_search).performClick();
        waitFor(() -> found.getAdapter().getCount() == 1);
        // tv_empty shows while a search finds nobody and is hidden again once a search finds
        // someone.
        assertEquals(View.GONE, add.findViewById(R.id.tv_empty).getVisibility());
        row = found.getAdapter().getView(0, null, found);

        found.performItemClick(row, 0, 0);
        // The reply to the add comes as an alert dialog, and its positive button finishes
        // AddFriendActivity once the looper has run.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("添加好友成功", shadowOf(reply).getMessage().toString());
        reply.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(add.isFinishing());

        tabs.pause().resume();
        // Resuming reloads the list with two friends, and 大力 is first under D, ahead of 小明.
        waitFor(() -> friends.getAdapter().getCount() == 2);
        View added = friends.getAdapter().getView(0, null, friends);
        assertEquals("大力", ((TextView) added.findViewById(R.id.name)).getText().toString());
    }
}
