/*
 * Tests logging out from the "me" tab. Opening the tab while logged in starts no login screen.
 * Logging out clears IS_LOGIN and checks the home tab button. After that, opening the cart tab
 * starts LoginActivity.
 */
package com.zalrador.market.ui.fragment;

import android.content.Intent;
import android.os.Looper;

import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.activity.LoginActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogoutTest extends MarketTestBase {

    @Test
    public void logOutFromTheMeTab() {
        loggedInAs("1", "13800000001", "123456");
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        tabs.findViewById(R.id.btnMenuMe).performClick();
        // The main looper is idled so that work posted by the tab switch runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(tabs).getNextStartedActivity());

        tabs.findViewById(R.id.btn_logout).performClick();
        assertFalse(PreferencesUtils.getBoolean(app(), Constants.IS_LOGIN));
        // mBtnMenuHome is a static field of TabsActivity, read here without going through the
        // activity instance.
        assertTrue(TabsActivity.mBtnMenuHome.isChecked());

        tabs.findViewById(R.id.btnMenuCart).performClick();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
