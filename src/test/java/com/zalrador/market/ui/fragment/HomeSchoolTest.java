/*
 * Tests the first start with no school stored. The test plants a network fix in the shadow
 * LocationManager, waits for the campus dialog to settle, and picks a school. It then checks that
 * the pick is stored with the fix, that the home list reloads with that school's goods, and that
 * the server took the change.
 */
package com.zalrador.market.ui.fragment;

import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.wedigets.SchoolAreaHomeDialog;
import com.zalrador.market.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeSchoolTest extends MarketTestBase {

    @Test
    public void theFirstStartAsksForTheSchoolAndThePickIsStoredAndItsGoodsShown() throws Exception {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.49);
        here.setLongitude(114.33);
        // The same fix comes back later as the stored coordinates, with three decimals.
        shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        HomePageTest.waitForGoods(tabs, HomePageTest.seedGoods("").subList(0, 4));

        // The campus dialog lists the seed's areas, each with its schools.
        SchoolAreaHomeDialog dialog = (SchoolAreaHomeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView areas = dialog.findViewById(R.id.listView);
        waitFor(() -> areas.getChildCount() == 2);
        // The fix, which comes after the first request, is sent in a second one; its reply replaces the areas.
        long settled = System.currentTimeMillis() + 500;
        // The "code=1005 " requests must number exactly two, and half a second must pass, so the
        // second reply has time to replace the areas before they are checked. The trailing space
        // keeps longer codes from matching.
        waitFor(() -> server.received().stream().filter(r -> r.contains("code=1005 ")).count() == 2 && System.currentTimeMillis() > settled);
        assertEquals(2, areas.getAdapter().getCount());
        View area = areas.getChildAt(0);
        assertEquals("东湖区", ((TextView) area.findViewById(R.id.title)).getText().toString());
        ListView schools = area.findViewById(R.id.linSchool);
        View school = schools.getChildAt(1);
        assertEquals("南湖学院", ((TextView) school.findViewById(R.id.tv_school_name)).getText().toString());

        // Position 1 and id 1 select the second school of the first area.
        schools.performItemClick(school, 1, 1);
        assertFalse(dialog.isShowing());
        assertEquals("南湖学院", ((TextView) tabs.findViewById(R.id.tvShowAddress)).getText().toString());
        assertFalse(PreferencesUtils.getBoolean(app(), Constants.IS_FIRST, true));
        assertEquals("南湖学院", PreferencesUtils.getString(app(), Constants.USER_ADDRESS));
        assertEquals("2", PreferencesUtils.getString(app(), Constants.USER_ADDRESS_ID));
        // 114.33 is stored as "114.330" and 30.49 as "30.490".
        assertEquals("114.330", PreferencesUtils.getString(app(), Constants.USER_ADDRESS_lng));
        assertEquals("30.490", PreferencesUtils.getString(app(), Constants.USER_ADDRESS_lnt));
        // The list reloads with that school's goods, and the server took the change (1058).
        HomePageTest.waitForGoods(tabs, HomePageTest.seedGoods("2"));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The message prints every received request if none carries code=1058.
        assertTrue(server.received().toString(), server.received().stream().anyMatch(r -> r.contains("code=1058")));
    }
}
