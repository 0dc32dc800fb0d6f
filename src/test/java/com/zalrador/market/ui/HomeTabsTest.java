/*
 * Drives the main tab screen under Robolectric to check which bottom tabs need a login and that a
 * stored login is repeated at start. The first test clicks the address and cart tabs while logged
 * out, and expects each click to keep the home tab checked and start LoginActivity. It then
 * expects the community tab to show its fragment without starting any screen. The second test
 * stores a login, starts the screen and waits until the cached login holds user 2 and a request
 * carries code=1001.
 */
package com.zalrador.market.ui;

import android.content.Intent;
import android.os.Looper;

import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.model.User;
import com.zalrador.market.ui.activity.LoginActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.ACache;
import com.zalrador.market.ui.fragment.CommunityFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabsTest extends MarketTestBase {

    @Test
    public void loginOnlyTabsOpenLoginWhileLoggedOutAndCommunityOpensForEveryone() {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        // getNextStartedActivity takes the intent it returns, so each pass sees only the start
        // caused by its own click.
        for (int tab : new int[]{R.id.btnMenuAddress, R.id.btnMenuCart}) {
            tabs.findViewById(tab).performClick();
            // A click on a gated tab does not switch tabs: the static home button stays checked.
            assertTrue(TabsActivity.mBtnMenuHome.isChecked());
            Intent next = shadowOf(tabs).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
        tabs.findViewById(R.id.btnMenuCom).performClick();
        // Runs the queued fragment transaction so that the community fragment is attached and
        // visible before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(tabs).getNextStartedActivity());
        assertTrue(tabs.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof CommunityFragment && f.isVisible()));
    }

    @Test
    public void aStoredLogInIsRepeatedOnStart() {
        loggedInAs("2", "13800000002", "654321");
        Robolectric.buildActivity(TabsActivity.class).setup();
        // The stored phone and password went out as 1001: the server answered with that user.
        waitFor(() -> ACache.get(app()).getAsObject(Constants.ACache_Code_Login) != null);
        assertEquals("2", ((User) ACache.get(app()).getAsObject(Constants.ACache_Code_Login)).getId());
        // The recorded requests are the failure message, so a miss shows what was actually sent.
        assertTrue(server.received().toString(), server.received().stream().anyMatch(r -> r.contains("code=1001")));
    }
}
