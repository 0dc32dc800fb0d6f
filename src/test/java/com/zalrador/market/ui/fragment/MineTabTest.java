/*
 * Tests the "me" tab while logged in. The avatar comes from the test server and must end up drawn
 * as a rounded drawable. Each order entry must open OrderActivity with its own type, from "0" to
 * "4". Collection, settings and messages must open their screens. The card entry shows only an
 * alert and opens nothing. The click helper finds each entry by its id name at run time and
 * returns the started intent so its extras can be checked.
 */
package com.zalrador.market.ui.fragment;

import android.content.Intent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.activity.CollectionActivity;
import com.zalrador.market.ui.activity.MsgListActivity;
import com.zalrador.market.ui.activity.OrderActivity;
import com.zalrador.market.ui.activity.SettingActivity;
import com.zalrador.market.ui.activity.WebActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J32: the "me" tab. */
public class MineTabTest extends MarketTestBase {

    @Test
    public void meTabShowsAvatarAndOpensEachEntry() {
        schoolChosen();
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();

        // Logged in: the avatar is the picture LoginActivity stored (the user's icon on the server).
        loggedInAs("1", "13800000001", "123456");
        // The avatar URL points at the local test server on its current port.
        PreferencesUtils.putString(app(), Constants.USER_URL, "http://127.0.0.1:" + server.port() + "/img/user-1.png");
        tabs.findViewById(R.id.btnMenuMe).performClick();
        // The view may not exist until the tab is built. The drawable becomes a RoundedDrawable
        // only once the image loader has shown the downloaded picture through
        // RoundedBitmapDisplayer.
        waitFor(() -> tabs.findViewById(R.id.ivHead) != null
                && ((ImageView) tabs.findViewById(R.id.ivHead)).getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

        // Each pair is an entry's id name and the type its screen expects. For example,
        // relyNeedpay must send "1".
        String[][] orders = {{"relyall", "0"}, {"relyNeedpay", "1"}, {"relyDeliver", "2"}, {"relyNeedRceive", "3"}, {"relyNeedCom", "4"}};
        for (String[] order : orders) {
            Intent intent = click(tabs, order[0], OrderActivity.class);
            // The type travels as a string named "type", inside a Bundle extra that is also named
            // "type".
            assertEquals(order[1], intent.getBundleExtra("type").getString("type"));
        }
        click(tabs, "linyCollect", CollectionActivity.class);
        click(tabs, "tv_setting", SettingActivity.class);
        click(tabs, "tv_msg", MsgListActivity.class);

        tabs.findViewById(R.id.linyCardPakage).performClick();
        assertEquals("此功能正在开发中...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The card entry must not start any screen.
        assertEquals(null, shadowOf(tabs).getNextStartedActivity());
    }

    /**
     * getIdentifier gives 0 for an unknown name, so no view is found and performClick throws. If
     * no activity is started, the intent is null and reading its component throws.
     */
    private static Intent click(TabsActivity tabs, String id, Class<?> screen) {
        tabs.findViewById(tabs.getResources().getIdentifier(id, "id", tabs.getPackageName())).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        // The id name is the failure message, so a failure names the entry that opened the wrong
        // screen.
        assertEquals(id, screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
