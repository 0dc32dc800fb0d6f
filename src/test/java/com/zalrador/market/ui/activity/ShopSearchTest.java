package com.zalrador.market.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class ShopSearchTest extends MarketTestBase {

    @Test
    public void eachTitleSearchesTheShopsOfItsListing() {
        schoolChosen();
        Object[][] cases = {{MagicActivity.class, "工坊", "创意工坊"}, {PrivateActivity.class, "药", "贴心药房"},
                {Elec3CActivity.class, "键盘", "极客外设"}, {DailyActivity.class, "美妆", "美妆小站"},
                {FoodActivity.class, "水果", "水果鲜生"}, {ServiceActivity.class, "跑腿", "校园跑腿"},
                {FjsjtjActivity.class, "便利", "南湖便利店"}};
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) c[0]).setup().get();
            screen.findViewById(R.id.btn_img_right).performClick();
            Intent open = shadowOf(screen).getNextStartedActivity();
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
            ((EditText) search.findViewById(R.id.et_key)).setText((String) c[1]);
            search.findViewById(R.id.btn_search).performClick();
            PullToRefreshListView list = search.findViewById(R.id.list_search);
            waitFor(() -> CategoryShopsTest.shops(rows(list)).equals(c[2]));
        }
    }
}
