/*
 * Loading dialog that passes the given context and theme to MarkertProgressDialog, adding nothing.
 */
package com.zalrador.market.ui.common.wedigets;

import android.content.Context;

/**
 * DialogUtil 使用的加载框：即 MarkertProgressDialog，按给定样式创建
 */
public class CustomProgressDialog extends MarkertProgressDialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
