/*
 * Sets a last known network location and starts the school picker directly with type 0. It checks
 * how rows render as area headers or schools. Picking a school must store it and open the tabs.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7's full-screen school picker, LocationActivity; nothing in the app starts it, so the test does. */
public class LocationScreenTest extends MarketTestBase {

    @Test
    public void listsAreasAndSchoolsAndPickingOneStoresItAndOpensTheHome() {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.49);
        here.setLongitude(114.33);
        // The location is in place before the screen is built, so the screen has a fix to send in
        // its second area request.
        shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class,
                new Intent(app(), LocationActivity.class).putExtra("type", 0)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lvLocation);
        waitFor(() -> list.getAdapter().getCount() == 6);
        // The fix, which comes after the first request, is sent in a second one; its reply replaces the rows.
        long settled = System.currentTimeMillis() + 500;
        // Waits for two code=1005 requests plus half a second, so the second reply has had time to
        // replace the rows before they are read.
        waitFor(() -> server.received().stream().filter(r -> r.contains("code=1005 ")).count() == 2 && System.currentTimeMillis() > settled);
        assertEquals(6, list.getAdapter().getCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.title);
            // Each row shows either a visible area title, recorded here in brackets, or a school
            // name.
            rows.add(title.getVisibility() == View.VISIBLE ? "[" + title.getText() + "]" : ((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        assertEquals("[[东湖区], 东湖大学, 南湖学院, [江夏区], 江夏理工学院, 光谷职业学院]", rows.toString());
        // A school row scrolled round as an area header no longer shows the school.
        View header = list.getAdapter().getView(3, list.getAdapter().getView(1, null, list), list);
        assertEquals("", ((TextView) header.findViewById(R.id.text)).getText().toString());

        // Position 2 is the second school under the first area. The stored coordinates read
        // 114.330 and 30.490, matching the location set above to three decimals.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertFalse(PreferencesUtils.getBoolean(app(), Constants.IS_FIRST, true));
        assertEquals("南湖学院", PreferencesUtils.getString(app(), Constants.USER_ADDRESS));
        assertEquals("2", PreferencesUtils.getString(app(), Constants.USER_ADDRESS_ID));
        assertEquals("114.330", PreferencesUtils.getString(app(), Constants.USER_ADDRESS_lng));
        assertEquals("30.490", PreferencesUtils.getString(app(), Constants.USER_ADDRESS_lnt));
        assertEquals(TabsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
