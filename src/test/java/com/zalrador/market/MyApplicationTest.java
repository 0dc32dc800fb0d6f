package com.zalrador.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrador.market.model.FriendInfo;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.ACache;
import com.zalrador.market.ui.fragment.ContactsConversationFragment;
import com.zalrador.market.ui.fragment.ContactsFragment;
import com.zalrador.market.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    private MyApplication app;

    @Before
    public void setUp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void connectWithStoredTokenRecordsConnected() {
        PreferencesUtils.putString(app, Constants.RongCloudToken, "token-of-u1");

        app.connect();

        assertEquals(Boolean.TRUE, ACache.get(app).getAsObject(Constants.IM_CONNECTION_STATUS));
    }

    @Test
    public void connectWithoutTokenRecordsNotConnected() {
        app.connect();

        assertEquals(Boolean.FALSE, ACache.get(app).getAsObject(Constants.IM_CONNECTION_STATUS));
    }

    @Test
    public void incomingMessageIsBroadcastLocallyAndGlobally() {
        IntentFilter filter = new IntentFilter(ContactsConversationFragment.MSG_COMING_ACTION);
        // The channels ContactsFragment and ContactsConversationFragment register on.
        Recorder local = new Recorder();
        LocalBroadcastManager.getInstance(app).registerReceiver(local, filter);
        Recorder global = new Recorder();
        app.registerReceiver(global, filter);

        Message received = RongIMClient.getInstance().receiveMessage("u7", TextMessage.obtain("你好"));
        shadowOf(Looper.getMainLooper()).idle();

        for (Recorder recorder : new Recorder[]{local, global}) {
            assertEquals(1, recorder.intents.size());
            Intent intent = recorder.intents.get(0);
            Message message = intent.getParcelableExtra("message");
            assertEquals(received.getReceivedTime(), message.getReceivedTime());
            assertEquals("你好", ((TextMessage) message.getContent()).getContent());
            assertEquals(0, intent.getIntExtra("left", -1));
            assertEquals(String.valueOf(received.getReceivedTime()), intent.getStringExtra("time"));
        }
    }

    @Test
    public void incomingMessageReachesTheContactsScreens() {
        PreferencesUtils.putBoolean(app, Constants.IS_LOGIN, true);
        PreferencesUtils.putString(app, Constants.RongCloudToken, "token-of-u1");
        app.connect();
        FriendInfo friend = new FriendInfo();
        friend.id = "u31";
        friend.name = "小红";
        friend.nickname = "小红";
        friend.icon = "";
        ArrayList<FriendInfo> friendList = new ArrayList<>();
        friendList.add(friend);
        ACache.get(app).put("friendList", friendList);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ContactsFragment.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View badge = activity.findViewById(R.id.red_pop_icon);
        ListView conversationList = (ListView) ContactsConversationFragment.newInstance().getView().findViewById(R.id.list_view);
        int before = conversationList.getAdapter() == null ? 0 : conversationList.getAdapter().getCount();
        assertNotEquals(View.VISIBLE, badge.getVisibility());

        RongIMClient.getInstance().receiveMessage("u31", TextMessage.obtain("在吗"));
        shadowOf(Looper.getMainLooper()).idle();

        // ContactsFragment (LocalBroadcastManager) lights its badge.
        assertEquals(View.VISIBLE, badge.getVisibility());
        // ContactsConversationFragment (activity broadcast) reloads its list, newest first.
        assertEquals(before + 1, conversationList.getAdapter().getCount());
        Conversation top = (Conversation) conversationList.getAdapter().getItem(0);
        assertEquals("u31", top.getTargetId());
        View row = conversationList.getAdapter().getView(0, null, conversationList);
        assertEquals("在吗", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals("小红", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }

    private static class Recorder extends BroadcastReceiver {
        final List<Intent> intents = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            intents.add(intent);
        }
    }
}
