package com.zalrador.market;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrador.library.utils.MyConfig;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import marketserver.MarketServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against its own backend replacement on a free port: the settings that name
 * 127.0.0.1:18089 are pointed at it, and put back afterwards (MyConfig is static).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MarketTestBase {
    /**
     * Classes whose static Fragment and Dialog fields outlive a test in the same JVM. They are
     * cleared after each test.
     */
    private static final String[] SINGLETONS = {
            "com.zalrador.market.ui.fragment.FristPageFragment", "com.zalrador.market.ui.fragment.HotGoodsFragment",
            "com.zalrador.market.ui.fragment.MineFragment", "com.zalrador.market.ui.fragment.ContactsFragment",
            "com.zalrador.market.ui.fragment.ContactsFriendFragment", "com.zalrador.market.ui.fragment.ContactsConversationFragment",
            "com.zalrador.market.ui.fragment.CommunityFragment", "com.zalrador.market.ui.fragment.ShoppingCartFragment",
            "com.zalrador.market.ui.fragment.OrderNeedAllFragment", "com.zalrador.market.ui.fragment.OrderNeedPayFragment",
            "com.zalrador.market.ui.fragment.OrderNeedDeliverFragment", "com.zalrador.market.ui.fragment.OrderNeedReceiveFragment",
            "com.zalrador.market.ui.fragment.OrderNeedEvaluationFragment", "com.zalrador.market.ui.common.util.DialogUtil"};
    /**
     * Config keys whose values hold the host and port that are rewritten to this test's server.
     */
    private static final String[] HOST_KEYS = {"hostname", "merchantHost", "headImgHost", "rongCloudHost"};

    protected MarketServer server;
    private Map<String, String> saved;
    private NetworkInfo network;
    private int port;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, so tests do not clash over one port.
        server = MarketServer.start(0);
        // The config is loaded before the snapshot, so the copy holds the values to restore.
        MyConfig.init(app());
        // A copy, because the live map is changed just below.
        saved = new HashMap<>(MyConfig.getConfigMap());
        for (String key : HOST_KEYS) {
            MyConfig.setSelfDefineKV(key, MyConfig.getConfig(key).replace("127.0.0.1:18089", "127.0.0.1:" + server.port()));
        }
    }

    @After
    public void stopServer() throws Exception {
        // Each test is a fresh start of the app: the screens' shared instances go with the process.
        for (String name : SINGLETONS) {
            // Only static, non-final fields typed Fragment or Dialog (or a subclass) are set to
            // null. Every other field keeps its value into the next test.
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && (Fragment.class.isAssignableFrom(field.getType()) || Dialog.class.isAssignableFrom(field.getType()))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // So are the broadcast receivers of its screens, which would otherwise hear the next test's broadcasts.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        server.stop();
        // The map is refilled in place, so the map MyConfig hands out is the one restored. This
        // also drops keys the test added.
        MyConfig.getConfigMap().clear();
        MyConfig.getConfigMap().putAll(saved);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (loopj answers on its own threads and posts there) until done, at most 30 s. */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is 30 s from the call.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main thread, where the HTTP replies are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // Gives the HTTP threads time to answer before the looper runs again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is kept, and polling goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for the reply");
    }

    /** The network goes: the device reports no connection and the server answers nothing. */
    protected void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so online() can report the same connection again.
        network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Kept because the rewritten config points at this port, so online() must reuse it.
        port = server.port();
        server.stop();
    }

    /** The network comes back: the connection, and the server (from its seed again) on the same port. */
    protected void online() throws IOException {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        // A restart from the seed, so anything the server stored before offline() is gone.
        server = MarketServer.start(port);
    }

    /** The state LoginActivity leaves after a successful log-in of a seed user. */
    protected static void loggedInAs(String userId, String phone, String password) {
        PreferencesUtils.putString(app(), Constants.USER_ID, userId);
        PreferencesUtils.putString(app(), Constants.LOGIN_NAME, phone);
        PreferencesUtils.putString(app(), Constants.LOGIN_PWD, password);
        PreferencesUtils.putBoolean(app(), Constants.IS_LOGIN, true);
    }

    /** The state the campus dialog leaves (FristPageFragment.changeArea) after choosing seed school 1, 东湖大学. */
    protected static void schoolChosen() {
        PreferencesUtils.putBoolean(app(), Constants.IS_FIRST, false);
        PreferencesUtils.putString(app(), Constants.USER_ADDRESS, "东湖大学");
        PreferencesUtils.putString(app(), Constants.USER_ADDRESS_ID, "1");
        PreferencesUtils.putString(app(), Constants.USER_ADDRESS_lng, "114.360");
        PreferencesUtils.putString(app(), Constants.USER_ADDRESS_lnt, "30.520");
    }

    /** How many requests of this code the server received. */
    protected int requests(String code) {
        // The trailing space stops one code from matching a longer one: "code=10 " is not found in
        // "code=1003 ".
        return (int) server.received().stream().filter(r -> r.contains("code=" + code + " ")).count();
    }

    /** The adapter a pull-to-refresh list shows (its ListView wraps it with the pull header and footer). */
    protected static Adapter rows(PullToRefreshListView list) {
        Adapter adapter = list.getRefreshableView().getAdapter();
        // Any other adapter is returned as it is.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Releases a pull of the list, down (refresh) or up (next page): what its OnRefreshListener2 hears then. */
    @SuppressWarnings("unchecked")
    protected static void pull(PullToRefreshBase<?> list, boolean up) throws Exception {
        // The listener is private in the library, so it is read by reflection. Calling it skips
        // the touch gesture, and the list must already have an OnRefreshListener2 set.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<View> listener = (PullToRefreshBase.OnRefreshListener2<View>) field.get(list);
        if (up) {
            listener.onPullUpToRefresh((PullToRefreshBase<View>) list);
        } else {
            listener.onPullDownToRefresh((PullToRefreshBase<View>) list);
        }
    }
}
