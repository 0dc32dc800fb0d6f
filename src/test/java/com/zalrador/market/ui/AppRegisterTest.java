package com.zalrador.market.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.zalrador.market.MarketTestBase;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J44: WeChat's refresh broadcast reaches the manifest receiver AppRegister. */
public class AppRegisterTest extends MarketTestBase {

    @Test
    public void wechatBroadcastReachesAppRegister() {
        // The action must match the receiver's intent filter exactly; getReceiversForIntent finds
        // receivers only through that filter.
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        List<BroadcastReceiver> receivers = shadowOf(app()).getReceiversForIntent(refresh);
        assertEquals(1, receivers.size());
        BroadcastReceiver receiver = receivers.get(0);
        assertEquals(AppRegister.class, receiver.getClass());
        // Null before the broadcast is what lets the non-null check after it show that the
        // receiver was actually called.
        assertNull(receiver.getPendingResult());

        app().sendBroadcast(refresh);
        // sendBroadcast only queues delivery on the main looper, so onReceive has not run until
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric hands the receiver a pending result just before its onReceive, which ran
        // without failing (it registers the app id with the WeChat stand-in).
        assertNotNull(receiver.getPendingResult());
    }
}
