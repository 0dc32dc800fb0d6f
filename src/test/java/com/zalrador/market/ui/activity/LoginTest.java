/*
 * Drives the log-in screen; the helpers type a phone and password and press the log-in button. One
 * case reaches log-in from a tab that needs it. It checks what a success stores, the IM token
 * request, and that the tab then opens. The other case checks the screen's own input refusals and
 * a refusal by the server.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.model.User;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.ACache;
import com.zalrador.market.ui.fragment.MineFragment;
import com.zalrador.market.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends MarketTestBase {

    /** Types the phone and password into the screen and taps 登录. */
    static LoginActivity logIn(LoginActivity login, String phone, String pwd) {
        ((EditText) login.findViewById(R.id.etUserName)).setText(phone);
        ((EditText) login.findViewById(R.id.etPwd)).setText(pwd);
        login.findViewById(R.id.tvLogin).performClick();
        return login;
    }

    /**
     * Builds a fresh screen per call, so each attempt starts from empty fields and shows its own
     * toast.
     */
    static LoginActivity logIn(String phone, String pwd) {
        return logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, pwd);
    }

    @Test
    public void logInFromALoginOnlyTabThenTheTabOpens() {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        tabs.findViewById(R.id.btnMenuMe).performClick();
        // Logged out, tapping the me tab keeps the home tab checked and starts log-in instead of
        // switching.
        assertTrue(TabsActivity.mBtnMenuHome.isChecked());
        Intent toLogin = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = logIn(Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get(), "13800000001", "123456");
        // The screen finishing marks a successful log-in; the stored values are read after it.
        waitFor(login::isFinishing);
        assertEquals("1", PreferencesUtils.getString(app(), Constants.USER_ID));
        assertEquals("13800000001", PreferencesUtils.getString(app(), Constants.LOGIN_NAME));
        assertEquals("123456", PreferencesUtils.getString(app(), Constants.LOGIN_PWD));
        assertTrue(PreferencesUtils.getBoolean(app(), Constants.IS_LOGIN));
        assertTrue(PreferencesUtils.getString(app(), Constants.USER_URL).endsWith("/img/user-1.png"));
        assertEquals("张小明", ((User) ACache.get(app()).getAsObject(Constants.ACache_Code_Login)).getUser_name());
        // The IM token was asked for user "u1" with signed headers, stored, and the IM connected.
        assertTrue(server.received().toString(), server.received().contains("POST /user/getToken.json userId=u1"));
        assertFalse(PreferencesUtils.getString(app(), Constants.RongCloudToken).isEmpty());
        assertEquals(Boolean.TRUE, ACache.get(app()).getAsObject(Constants.IM_CONNECTION_STATUS));

        tabs.findViewById(R.id.btnMenuMe).performClick();
        // Idling lets the fragment switch run. The tab must then start nothing and show a visible
        // MineFragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(tabs).getNextStartedActivity());
        assertTrue(tabs.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof MineFragment && f.isVisible()));
    }

    @Test
    public void refusedLogIns() {
        // An empty name, an empty password and a seven-digit phone are each refused by the screen.
        // Only the last attempt reaches the server, so one code=1001 request is counted at the
        // end.
        logIn("", "123456");
        assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
        logIn("13800000001", "");
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        logIn("1380000", "123456");
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        // A password shaped like a phone number is not refused by the screen: the server turns it down.
        LoginActivity login = logIn("13800000001", "13800000002");
        waitFor(() -> "登录失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // A refused log-in keeps the screen open and leaves IS_LOGIN false.
        assertFalse(login.isFinishing());
        assertFalse(PreferencesUtils.getBoolean(app(), Constants.IS_LOGIN));
        assertEquals(1, server.received().stream().filter(r -> r.contains("code=1001")).count());
    }
}
