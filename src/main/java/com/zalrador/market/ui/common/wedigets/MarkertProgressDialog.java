/*
 * A ProgressDialog that swaps in the view_dialog_progress layout when it is created, blocks
 * outside-touch cancelling and shows a default loading text. The text view is found only in
 * onCreate, so setText, getTextView and setTextColor work only after the dialog has been shown or
 * created.
 */
package com.zalrador.market.ui.common.wedigets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrador.market.R;

/**
 * 全局统一的进度条
 */
public class MarkertProgressDialog extends ProgressDialog {
    private TextView textview_progress_text;
    View view;

    public MarkertProgressDialog(Context context) {
        super(context);
    }

    public MarkertProgressDialog(Context context, int theme) {
        super(context, theme);

    }


    public MarkertProgressDialog(Context context, View view) {
        super(context);
        this.view = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom layout replaces the default ProgressDialog content, so the text must come
        // from the layout's own text view.
        setContentView(R.layout.view_dialog_progress);
        setCanceledOnTouchOutside(false);
        textview_progress_text = (TextView) findViewById(R.id.textview_progress_text);

        textview_progress_text.setText("加载中...");
    }

    /**
     * Before onCreate the text view field is still null, so this call needs the dialog created
     * first.
     */
    public void setText(String text) {
        textview_progress_text.setText(text);
    }

    public View getTextView(Context context) {
        return textview_progress_text;
    }

    public void setTextColor(Context context, int color) {
        textview_progress_text.setTextColor(color);
    }
}
