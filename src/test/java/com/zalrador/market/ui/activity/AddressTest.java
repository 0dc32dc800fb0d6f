/*
 * Exercises the address manager and the add/edit screen for user 1, whose two addresses come from
 * the server's data, through inherited helpers that click, open started screens, find rows by text
 * and read sibling views in the same row. The list screen is kept in an ActivityController so that
 * pause().resume() can make it show changes after a sub-screen finishes. One test walks through
 * add, edit, delete and choosing the default. Another checks that the default tick survives row
 * reuse on a short screen. The third checks that each reload replaces the list.
 */
package com.zalrador.market.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrador.market.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AddressTest extends OrderFlows {

    /** J29/J30: user 1 has 竹园宿舍3栋201 (default) and 图书馆一楼前台. */
    @Test
    public void addEditDeleteAndChooseTheDefaultAddress() {
        loggedInAs("1", "13800000001", "123456");
        // The controller is kept so that the same list screen can be paused and resumed after each
        // sub-screen closes.
        ActivityController<AddressMgActivity> controller = Robolectric.buildActivity(AddressMgActivity.class).setup();
        AddressMgActivity list = controller.get();
        waitFor(() -> withText(list, "图书馆一楼前台") != null);
        // isDefault reads the check box in the row that shows the given text.
        assertTrue(isDefault(list, "竹园宿舍3栋201"));

        click(list.findViewById(R.id.btn_img_right));
        AddressAddActivity add = open(AddressAddActivity.class, started(list));
        // With every field empty, the completeness check answers first, before any phone check
        // runs.
        click(add.findViewById(R.id.linSubmit));
        assertEquals("请将信息填写完整", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etAdName)).setText("王同学");
        ((EditText) add.findViewById(R.id.etAdTel)).setText("12345");
        ((EditText) add.findViewById(R.id.etAdXxdz)).setText("梅园宿舍1栋101");
        // The area dialog fills its list asynchronously, so the test waits for the row before
        // tapping it.
        click(add.findViewById(R.id.tvArea));
        Dialog areas = ShadowDialog.getLatestDialog();
        waitFor(() -> withText(areas.getWindow().getDecorView(), "南湖学院") != null);
        tap(withText(areas.getWindow().getDecorView(), "南湖学院"));
        assertEquals("南湖学院", text(add, R.id.tvArea));
        // Name, detail and area are now set, but the phone "12345" fails the phone check.
        click(add.findViewById(R.id.linSubmit));
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etAdTel)).setText("13912345678");
        click(add.findViewById(R.id.linSubmit));
        // A successful save finishes the add screen, and the success toast is read only after
        // that.
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // The new address is expected in the list only after the list screen is paused and
        // resumed.
        controller.pause().resume();
        waitFor(() -> withText(list, "梅园宿舍1栋101") != null);
        assertEquals("南湖学院", text(beside(withText(list, "梅园宿舍1栋101"), R.id.tvArea)));

        // beside finds the 编辑 view in the same row as the library address.
        click(beside(withText(list, "图书馆一楼前台"), R.id.tvEdit));
        AddressAddActivity edit = open(AddressAddActivity.class, started(list));
        // The edit screen opens already filled with that row's receiver name.
        assertEquals("张小明", text(edit, R.id.etAdName));
        ((EditText) edit.findViewById(R.id.etAdXxdz)).setText("图书馆二楼");
        click(edit.findViewById(R.id.linSubmit));
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        waitFor(() -> withText(list, "图书馆二楼") != null);

        // Waiting for both conditions makes sure the list was reloaded without the deleted row and
        // still shows the edited one.
        click(beside(withText(list, "梅园宿舍1栋101"), R.id.tvDelete));
        waitFor(() -> withText(list, "梅园宿舍1栋101") == null && withText(list, "图书馆二楼") != null);

        // Tapping a row, rather than its check box, picks that address and finishes the list
        // screen. A fresh list then shows it as the default and the old default unticked.
        tap(withText(list, "图书馆二楼"));
        waitFor(list::isFinishing);
        AddressMgActivity again = Robolectric.buildActivity(AddressMgActivity.class).setup().get();
        waitFor(() -> withText(again, "图书馆二楼") != null);
        assertTrue(isDefault(again, "图书馆二楼"));
        assertFalse(isDefault(again, "竹园宿舍3栋201"));
        // The edit changed the existing row's text and did not add a second row.
        assertNull(withText(again, "图书馆一楼前台"));
    }

    // A short screen, so that the first row is reused for the third address when the list
    // scrolls down, and the third's for the first when it scrolls back.
    @Test
    @Config(qualifiers = "w320dp-h160dp")
    public void theDefaultAddressStaysWhenTheListScrolls() {
        // A third address is added so that the short screen cannot show every row at once.
        loggedInAs("1", "13800000001", "123456");
        ActivityController<AddressMgActivity> controller = Robolectric.buildActivity(AddressMgActivity.class).setup();
        AddressMgActivity list = controller.get();
        click(list.findViewById(R.id.btn_img_right));
        AddressAddActivity add = open(AddressAddActivity.class, started(list));
        ((EditText) add.findViewById(R.id.etAdName)).setText("王同学");
        ((EditText) add.findViewById(R.id.etAdTel)).setText("13912345678");
        ((EditText) add.findViewById(R.id.etAdXxdz)).setText("梅园宿舍1栋101");
        click(add.findViewById(R.id.tvArea));
        Dialog areas = ShadowDialog.getLatestDialog();
        waitFor(() -> withText(areas.getWindow().getDecorView(), "东湖大学") != null);
        tap(withText(areas.getWindow().getDecorView(), "东湖大学"));
        click(add.findViewById(R.id.linSubmit));
        waitFor(add::isFinishing);
        controller.pause().resume();
        ListView addresses = (ListView) list.findViewById(R.id.lvAddressMg);
        // The two existing addresses plus the new one make 3 rows.
        waitFor(() -> addresses.getCount() == 3);

        // Scrolling down, up and down again reuses row views in both directions. The third row
        // then sits in the first row's old view, which was ticked.
        scroll(addresses, 100);
        scroll(addresses, -100);
        scroll(addresses, 100);
        assertFalse(isDefault(list, "梅园宿舍1栋101"));
        scroll(addresses, -100);
        // Back at the top, the default row must still be ticked after its view was reused.
        assertTrue(isDefault(list, "竹园宿舍3栋201"));
    }

    /** Scrolls the list dy at a time until it shows its last row (dy > 0) or its top (dy < 0). */
    private static void scroll(ListView list, int dy) {
        // A do-while loop, so the list scrolls at least once. Going up, it only stops when row 0
        // is fully shown: with the first position 0 but its top at -30, it scrolls again.
        do {
            list.scrollListBy(dy);
            // Lets pending main-thread work such as layout run before the positions are read.
            waitFor(() -> true);
        } while (dy > 0 ? list.getLastVisiblePosition() < list.getCount() - 1
                : list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0);
    }

    /** Reloads replace the list: two at once (a delete heard in the background, then the return) and one that fails. */
    @Test
    public void reloadsReplaceTheAddressList() {
        loggedInAs("1", "13800000001", "123456");
        ActivityController<AddressMgActivity> controller = Robolectric.buildActivity(AddressMgActivity.class).setup();
        AddressMgActivity list = controller.get();
        ListView rows = (ListView) list.findViewById(R.id.lvAddressMg);
        // The two stored addresses are loaded.
        waitFor(() -> rows.getAdapter().getCount() == 2);

        // Counts the 1047 requests sent so far, as the base for the two reloads that follow.
        int sent = requests("1047");
        controller.pause();
        // The broadcast arrives while the screen is paused, and the resume adds a second load, so
        // two 1047 requests are expected.
        LocalBroadcastManager.getInstance(list).sendBroadcast(new Intent("com.delete.success"));
        controller.resume();
        // Waiting 500 ms past the deadline gives both replies time to land. A count of 2 rather
        // than 4 shows that each reply replaced the rows instead of adding to them.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> requests("1047") == sent + 2 && System.currentTimeMillis() > settled);
        assertEquals(2, rows.getAdapter().getCount());

        // With the server stopped, the next reload fails, and the list is expected to end empty
        // rather than keep the old rows.
        server.stop();
        controller.pause().resume();
        waitFor(() -> withText(list, "竹园宿舍3栋201") == null);
        assertEquals(0, rows.getAdapter().getCount());
    }

    /**
     * The address must be on screen, because the lookup goes through the visible row that holds
     * its text.
     */
    private static boolean isDefault(AddressMgActivity list, String address) {
        return ((CheckBox) beside(withText(list, address), R.id.cbSetDefault)).isChecked();
    }
}
