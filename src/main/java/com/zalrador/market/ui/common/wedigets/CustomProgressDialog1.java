/*
 * A dialog with the CustomProgressDialog style and the progress_dailog layout, centred in its
 * window. createDialog builds a new one each time and stores it in a static field, replacing the
 * last one, and setTitile returns that stored dialog whatever its argument, so the most recent
 * createDialog result is the object passed around.
 */
package com.zalrador.market.ui.common.wedigets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import com.zalrador.market.R;

/**
 * 自定义进度框
 */
public class CustomProgressDialog1 extends Dialog {

    /**
     * The last dialog made by createDialog, shared by all instances.
     */
    private static CustomProgressDialog1 customProgressDialog = null;
    private Context context = null;

    public CustomProgressDialog1(Context context) {
        super(context);
    }

    public CustomProgressDialog1(Context context, int theme) {
        super(context, theme);
    }

    protected CustomProgressDialog1(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static CustomProgressDialog1 createDialog(Context context) {
        customProgressDialog = new CustomProgressDialog1(context, R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.progress_dailog);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return customProgressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (customProgressDialog == null) {
            return;
        }
    }

    public CustomProgressDialog1 setTitile(String strTitle) {
        return customProgressDialog;

    }
}
