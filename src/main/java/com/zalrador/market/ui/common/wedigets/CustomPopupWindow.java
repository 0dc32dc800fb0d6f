package com.zalrador.market.ui.common.wedigets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 以给定布局为内容的弹出框，宽度占满屏幕，点击外部消失
 */
public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow(Context context, int layoutId) {
        // The null parent means the layout root's params are ignored; the size comes from these
        // arguments. Focusable lets back dismiss it.
        super(LayoutInflater.from(context).inflate(layoutId, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is needed for a touch outside the window to dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }
}
