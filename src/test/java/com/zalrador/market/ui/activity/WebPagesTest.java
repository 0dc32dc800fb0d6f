/*
 * Checks that four entries of the tab screen each start WebActivity, and that it shows the entry's
 * title and loads its URL. Each table row holds the view id to click, the expected title and the
 * expected URL, and the loop clicks, takes the started Intent and builds WebActivity from it.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.ui.TabsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends MarketTestBase {

    @Test
    public void partTimeOpenShopHelpAndAboutShowTheirTitleAndLoadTheirPage() {
        schoolChosen();
        loggedInAs("1", "13800000001", "123456");
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        Object[][] entries = {
                {R.id.linlayPartTime, "兼职", "http://www.campus-shop.example/index.php/Home/PratTime/index/school/1"},
                {R.id.linyOpen, "我要开店", "http://www.market.example/index.php/Home/Register/index"},
                {R.id.tv_help, "使用帮助", "http://www.market.example/index.php/Home/Index/merchant"},
                {R.id.tv_about, "关于我们", "http://www.market.example/index.php/Home/Index/about"}};
        for (Object[] entry : entries) {
            // The open-a-shop entry is clicked only after switching to the Me tab through
            // btnMenuMe, and the wait that follows has a condition that is already true.
            if (entry[1].equals("我要开店")) {
                tabs.findViewById(R.id.btnMenuMe).performClick();
                waitFor(() -> true);
            }
            tabs.findViewById((Integer) entry[0]).performClick();
            // getNextStartedActivity takes the Intent off the shadow's queue, so each pass reads
            // the one its own click started.
            Intent open = shadowOf(tabs).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
            // Robolectric's WebView records the url and fetches nothing.
            WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
            assertEquals(entry[1], ((TextView) web.findViewById(R.id.txt_title)).getText().toString());
            assertEquals(entry[2], shadowOf((WebView) web.findViewById(R.id.webContent)).getLastLoadedUrl());
        }
    }
}
