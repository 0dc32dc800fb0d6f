/*
 * Checks a logged-in user's settings screen against the local server: the profile it loads, field
 * edits made through EditInfoActivity, the sex popup, and an avatar upload. Screens are built with
 * Robolectric, and results are handed back by hand with receiveResult, because Robolectric does
 * not return them between activities. Changes are proven by opening a fresh SettingActivity, which
 * reloads the profile. The avatar test also reads the image back from the Me tab of TabsActivity.
 */
package com.zalrador.market.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;
import com.zalrador.market.ui.TabsActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.utils.PreferencesUtils;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends MarketTestBase {

    /**
     * The cast fails if the id does not name a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** SettingActivity once its profile (1064) is shown. */
    private static SettingActivity openSettings() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The profile arrives after setup, so an empty phone field means it is not loaded yet.
        waitFor(() -> !text(setting, R.id.tv_phone).isEmpty());
        return setting;
    }

    /** Taps the row, types into EditInfoActivity and saves; returns the editor. */
    private static EditInfoActivity edit(SettingActivity setting, int row, String value) {
        setting.findViewById(row).performClick();
        // The row starts EditInfoActivity for a result; its intent is used to build the editor.
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        EditInfoActivity editor = Robolectric.buildActivity(EditInfoActivity.class, started.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_info)).setText(value);
        editor.findViewById(R.id.btn_save).performClick();
        // Only an accepted value finishes the editor. Refused input delivers no result, which
        // leaves its toast for the caller to read.
        if (editor.isFinishing()) {
            // Toasts are cleared first, so the wait sees this save's 修改成功 and not an earlier one.
            ShadowToast.reset();
            shadowOf(setting).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        }
        return editor;
    }

    @Test
    public void profileShownAndEdited() {
        loggedInAs("1", "13800000001", "123456");
        SettingActivity setting = openSettings();
        assertEquals("13800000001", text(setting, R.id.tv_phone));
        assertEquals("小明", text(setting, R.id.tv_nick));
        assertEquals("男", text(setting, R.id.tv_sex));
        assertEquals("100001", text(setting, R.id.tv_qq));
        assertEquals("好好学习，天天向上", text(setting, R.id.tv_sign));

        edit(setting, R.id.tv_nick, "明明");
        // "12ab" is refused and the editor stays open, while the digits-only "123456789" is
        // accepted below.
        EditInfoActivity refused = edit(setting, R.id.tv_qq, "12ab");
        assertFalse(refused.isFinishing());
        assertEquals("请输入正确的QQ号", ShadowToast.getTextOfLatestToast());
        edit(setting, R.id.tv_qq, "123456789");
        edit(setting, R.id.tv_sign, "天天向上");

        // The new screen reloads from the server, so these values prove that the saves were
        // stored.
        SettingActivity again = openSettings();
        assertEquals("明明", text(again, R.id.tv_nick));
        assertEquals("123456789", text(again, R.id.tv_qq));
        assertEquals("天天向上", text(again, R.id.tv_sign));
    }

    @Test
    public void sexChosenInThePopupIsReadBack() {
        loggedInAs("2", "13800000002", "654321");
        SettingActivity setting = openSettings();
        assertEquals("女", text(setting, R.id.tv_sex));
        setting.findViewById(R.id.tv_sex).performClick();
        // The choice is made in the latest popup window, which opens when the sex row is tapped.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_nan).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("男", text(openSettings(), R.id.tv_sex));
    }

    /** Under NATIVE graphics, as the start runs, decoding the picture needs java.io opened (surefire's argLine). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarPickedUploadedAndShownOnTheMeTab() throws Exception {
        loggedInAs("1", "13800000001", "123456");
        File picture = new File(app().getCacheDir(), "head.png");
        // A 64×48 PNG in the cache dir stands as the picked picture; its size is checked again at
        // the end.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        SettingActivity setting = openSettings();
        setting.findViewById(R.id.iv_head).performClick();
        Intent picker = shadowOf(setting).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's result is faked as RESULT_OK, with the file path in a one-element
        // "select_result" list.
        shadowOf(setting).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(picture.getPath()))));
        waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server log must show a request with code 1052 carrying a file part named head.
        assertTrue(server.received().stream().anyMatch(r -> r.endsWith("code=1052 files=[head]")));
        assertEquals(picture.getPath(), PreferencesUtils.getString(app(), Constants.USER_URL));

        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        tabs.findViewById(R.id.btnMenuMe).performClick();
        // Idling the main looper lets the Me tab load the stored picture before the bitmap is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) tabs.findViewById(R.id.ivHead)).getDrawable()).getBitmap();
        // Comparing "64x48" strings makes a failure show both sides.
        assertEquals(64 + "x" + 48, shown.getWidth() + "x" + shown.getHeight());
    }
}
