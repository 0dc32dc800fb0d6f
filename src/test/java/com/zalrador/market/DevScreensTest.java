/*
 * Robolectric tests on the base class's per-test server. Each opens a developer screen, clicks its
 * button, and runs the main looper until the text view shows the parsed reply.
 */
package com.zalrador.market;

import android.app.Activity;
import android.widget.TextView;

import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.ACache;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/** J43: the developer screens, each showing its test fragment and the parsed reply of its request. */
public class DevScreensTest extends MarketTestBase {

    @Test
    public void marketScreenShowsTheBannerList() {
        Activity screen = Robolectric.buildActivity(MarketActivity.class).setup().get();
        // The button exists only once the fragment's view has been created.
        waitFor(() -> screen.findViewById(R.id.btnTest) != null);
        screen.findViewById(R.id.btnTest).performClick();
        TextView reply = (TextView) screen.findViewById(R.id.tvTest);
        // The wait is for the success prefix, not for any text, because the screen first shows its
        // waiting text.
        waitFor(() -> reply.getText().toString().startsWith("共"));
        // The image host carries the per-test port, because the base class rewrote the configured
        // hosts.
        assertTrue(reply.getText().toString(), reply.getText().toString().startsWith("共3张轮播图\n\nid：1\n图片：http://127.0.0.1:"
                + server.port() + "/img/banner-1.png\n"));
    }

    @Test
    public void rongcloudScreenShowsTheLoggedInUsersToken() {
        // The start-up log-in of a logged-in user caches the User the screen reads.
        loggedInAs("1", "13800000001", "123456");
        schoolChosen();
        Activity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        // Without this wait the screen would find no cached user and only ask for a log-in.
        waitFor(() -> ACache.get(tabs).getAsObject(Constants.ACache_Code_Login) != null);

        Activity screen = Robolectric.buildActivity(RongcloudActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.btnTest) != null);
        screen.findViewById(R.id.btnTest).performClick();
        TextView reply = (TextView) screen.findViewById(R.id.tvTest);
        waitFor(() -> reply.getText().toString().startsWith("userId"));
        // The token is matched by its form, 36 hex digits and dashes, since its value is not
        // fixed.
        assertTrue(reply.getText().toString(), reply.getText().toString().matches("userId：u1\ntoken：[-0-9a-f]{36}"));
    }
}
