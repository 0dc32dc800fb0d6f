/*
 * Drives the change-password screen opened from settings through three input checks, a wrong old
 * password, and a successful change. It then logs in with the old password and with the new one to
 * show that the change reached the server. submit fills all three fields and presses update, so
 * each call replaces the inputs of the previous one.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.widget.EditText;

import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class UpdatePwdTest extends MarketTestBase {

    private static void submit(UpdatePwdActivity screen, String old, String fresh, String repeat) {
        ((EditText) screen.findViewById(R.id.et_pwd_old)).setText(old);
        ((EditText) screen.findViewById(R.id.et_pwd_new)).setText(fresh);
        ((EditText) screen.findViewById(R.id.et_repwd)).setText(repeat);
        screen.findViewById(R.id.btn_update).performClick();
    }

    @Test
    public void changeThePasswordFromSettings() {
        loggedInAs("1", "13800000001", "123456");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.btn_update_pwd).performClick();
        Intent started = shadowOf(setting).getNextStartedActivity();
        assertEquals(UpdatePwdActivity.class.getName(), started.getComponent().getClassName());
        UpdatePwdActivity update = Robolectric.buildActivity(UpdatePwdActivity.class, started).setup().get();

        // The checks for an empty old password, an empty new password and a repeat that differs
        // run in that order, and their toasts are asserted right after the click, without waiting.
        submit(update, "", "abcdef", "abcdef");
        assertEquals("原密码不能为空", ShadowToast.getTextOfLatestToast());
        submit(update, "123456", "", "");
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
        submit(update, "123456", "abcdef", "abcdeg");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // A wrong old password is only known from the server's answer, so the test waits for its
        // toast and then checks that the screen stays open.
        submit(update, "000000", "abcdef", "abcdef");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(update.isFinishing());

        submit(update, "123456", "abcdef", "abcdef");
        waitFor(update::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // The old password must now fail and the new one must succeed; the LoginActivity that
        // logIn returns finishing marks the success.
        LoginTest.logIn("13800000001", "123456");
        waitFor(() -> "登录失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivity login = LoginTest.logIn("13800000001", "abcdef");
        waitFor(login::isFinishing);
    }
}
