/*
 * Checks the register and password-reset screens against the local server. Register's validation
 * toasts are tested directly. Each screen is then submitted from LoginActivity's buttons, and its
 * result is handed back so that the login finishes. The outcome is read from the user id, name and
 * password stored in preferences.
 */
package com.zalrador.market.ui.activity;

import android.app.Activity;
import android.widget.EditText;

import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class RegisterResetTest extends MarketTestBase {

    /**
     * ids and values are read in parallel, so values needs at least ids.length entries.
     */
    private static void fill(Activity screen, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** Opens the screen from LoginActivity's button, submits it, and hands its result back to LoginActivity. */
    private static <T extends Activity> LoginActivity submitFromLogin(int button, Class<T> screen, int[] ids, int submit, String... values) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // This asserts that the button launched the expected screen before it is built from that
        // same intent.
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, started.intent).setup().get();
        fill(opened, ids, values);
        opened.findViewById(submit).performClick();
        // Submitting finishes the screen once the server accepts it. Its code and result intent
        // are then forwarded to LoginActivity, which Robolectric does not do by itself.
        waitFor(opened::isFinishing);
        shadowOf(login).receiveResult(started.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        // Login is returned so that the caller can wait for it to finish logging in.
        return login;
    }

    @Test
    public void registerThenLoggedIn() {
        int[] ids = {R.id.etRegPhone, R.id.etRegPwd, R.id.etRegRePwd};
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // An empty phone is refused first, then a mismatched second password, and the screen stays
        // open.
        fill(register, ids, "", "abc123", "abc123");
        register.findViewById(R.id.tvRegister).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        fill(register, ids, "13900000009", "abc123", "abc124");
        register.findViewById(R.id.tvRegister).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());

        LoginActivity login = submitFromLogin(R.id.btn_register, RegisterActivity.class, ids, R.id.tvRegister,
                "13900000009", "abc123", "abc123");
        // The result logs the user in; the server's new id is 4, and the phone and password are
        // stored as typed.
        waitFor(login::isFinishing);
        assertEquals("4", PreferencesUtils.getString(app(), Constants.USER_ID));
        assertEquals("13900000009", PreferencesUtils.getString(app(), Constants.LOGIN_NAME));
        assertEquals("abc123", PreferencesUtils.getString(app(), Constants.LOGIN_PWD));
    }

    @Test
    public void resetPasswordThenLoggedIn() {
        LoginActivity login = submitFromLogin(R.id.btn_reset_pwd, ResetPwdActivity.class,
                new int[]{R.id.etRegPhone, R.id.etRegPwd, R.id.etRegRePwd}, R.id.tvRegister,
                "13800000002", "new222", "new222");
        waitFor(login::isFinishing);
        // Resetting seed user 2 stores id 2 and the new password.
        assertEquals("2", PreferencesUtils.getString(app(), Constants.USER_ID));
        assertEquals("new222", PreferencesUtils.getString(app(), Constants.LOGIN_PWD));
    }
}
