package com.zalrador.market;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.gson.Gson;
import com.zalrador.market.model.Community;
import com.zalrador.market.model.ProductInfo;
import com.zalrador.market.ui.activity.HuaTiActivity;
import com.zalrador.market.ui.activity.ShopOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Every activity the manifest declares opens (its layout, views and resources are all there) and
 * reaches RESUMED, logged in, with only the extras its onCreate cannot do without.
 */
public class AllScreensTest extends MarketTestBase {

    @Test
    public void everyDeclaredActivityOpens() throws Exception {
        loggedInAs("1", "13800000001", "123456");
        schoolChosen();
        List<String> failed = new ArrayList<>();
        ActivityInfo[] activities = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            try {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intentFor(type)).setup();
                // The replies to the requests it sends on opening are handled while it is open.
                int[] seen = {-1};
                long[] quietSince = {0};
                waitFor(() -> {
                    if (server.received().size() != seen[0]) {
                        seen[0] = server.received().size();
                        quietSince[0] = System.currentTimeMillis();
                    }
                    return System.currentTimeMillis() - quietSince[0] > 300;
                });
                Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(controller.get());
                if (stage != Stage.RESUMED) {
                    failed.add(info.name + ": " + stage);
                }
                controller.pause().stop().destroy();
            } catch (Throwable e) {
                e.printStackTrace();
                failed.add(info.name + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    private static Intent intentFor(Class<? extends Activity> type) {
        Intent intent = new Intent(app(), type);
        if (type == HuaTiActivity.class) {
            // The post it shows (CommunityFragment passes the tapped one).
            Community post = new Community();
            post.commentContent = new ArrayList<>();
            post.commentImg = new ArrayList<>();
            intent.putExtra("data", post);
        } else if (type == ShopOrderActivity.class) {
            // Buy-now from GoodsDetailActivity: the product, whose price it totals.
            intent.putExtra("product", new Gson().fromJson("{\"price\":\"19.90\"}", ProductInfo.class));
        }
        return intent;
    }
}
