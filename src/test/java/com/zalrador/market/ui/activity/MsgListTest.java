/*
 * Logged in as user 1, opens the message settings from the me tab. Each tap of the reminder
 * checkbox must flip its label between off and on, starting from off.
 */
package com.zalrador.market.ui.activity;

import android.widget.TextView;

import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.ui.TabsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MsgListTest extends MarketTestBase {

    @Test
    public void reminderSwitchTurnsItsLabel() {
        loggedInAs("1", "13800000001", "123456");
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        tabs.findViewById(R.id.btnMenuMe).performClick();
        // Idling lets the me tab's fragment be shown, so tv_msg exists to click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.tv_msg).performClick();
        MsgListActivity msg = Robolectric.buildActivity(MsgListActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        TextView label = (TextView) msg.findViewById(R.id.tv_isopen);
        assertEquals("未开启", label.getText().toString());
        msg.findViewById(R.id.cb_isopen).performClick();
        assertEquals("已开启", label.getText().toString());
        msg.findViewById(R.id.cb_isopen).performClick();
        assertEquals("未开启", label.getText().toString());
    }
}
