/*
 * Wraps network checks and a single app-wide loading dialog held in a static field. Each
 * showProgress variant first calls checkInternet, which shows a toast and blocks the dialog when
 * no active connected network exists. A new dialog is made only when none is showing, so repeated
 * calls reuse the visible one. The thread variants attach a dismiss listener that interrupts the
 * given thread and then start it. dismissProgress closes the shared dialog, and that fires the
 * same listener.
 */
package com.zalrador.market.ui.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.zalrador.market.R;
import com.zalrador.market.ui.common.wedigets.CustomProgressDialog;

/**
 * 对话框
 */
public class DialogUtil {
    /**
     * Shared by every screen; stays set after dismissal, so isShowing decides whether a new dialog
     * is needed.
     */
    public static CustomProgressDialog loadingProgressDialog = null;

    /**
     * 判断网络是否可用
     *
     * @param activity
     * @return
     */
    public static boolean isHasInternet(Activity activity) {
        // Returns true only when an active network exists and reports itself connected; no active
        // network gives null and so false.
        ConnectivityManager connManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示警告对话框
     */
    public static void alertDialog(final Activity context, String msg, final boolean isBack) {
        // The OK button always closes the dialog; when isBack is true it also calls onBackPressed
        // on the activity to leave the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (isBack) {
                            context.onBackPressed();
                        }
                    }
                }).create();
        builder.show();
    }

    /**
     * 判断网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isHasInternet(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false and shows a toast when offline, so callers can skip the request in a single
     * check.
     */
    public static boolean checkInternet(Context context) {
        boolean result = true;
        if (!isHasInternet(context)) {
            Toast.makeText(context, "请检查网络设置", Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    /***
     * 显示进度条
     *
     * @param context 得到加载框
     */
    public static void showProgress(Context context) {
        if (checkInternet(context)) {
            // A visible dialog is kept as is, so a second call while loading neither stacks a
            // dialog nor changes its text.
            if(loadingProgressDialog == null || !loadingProgressDialog.isShowing()) {
                // The dialog is set to ignore outside touches but can still be cancelled with the
                // back key, which dismisses it and fires any dismiss listener.
                loadingProgressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
                loadingProgressDialog.show();
                loadingProgressDialog.setText("加载中...");
                loadingProgressDialog.setCanceledOnTouchOutside(false);
                loadingProgressDialog.setCancelable(true);
            }
        }
    }

    /**
     * Shows the dialog, then links dismissal to interrupting the thread, and starts the thread
     * whether or not a network was found.
     */
    public static void showProgress(Context context, final Thread thread) {

        // 弹出进度来
        showProgress(context);
        if (loadingProgressDialog != null) {
            loadingProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    //结束线程（暂停线程）
                    if (thread != null) {
                        thread.interrupt();
                    }
                }
            });
        }

        // The thread starts after the listener is set, so a dismissal from then on reaches it
        // through interrupt.
        if (thread != null) {
            thread.start();
        }
    }

    /**
     * 显示进度条
     *
     * @param context
     * @param msg     进度条显示的信息
     * @param thread  传进来的线程，用于结束这个线程
     */
    public static void showProgress(Context context, String msg, final Thread thread) {
        // 弹出进度来
        showProgress(context);
        // As above, there is no dialog yet when the first call is made offline.
        if (loadingProgressDialog != null) {
            loadingProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //结束线程（暂停线程）
                    if (thread != null) {
                        thread.interrupt();
                    }
                }
            });
            // A null or empty message becomes a default wait text; otherwise the given text
            // replaces the dialog's current text.
            if (msg == null || msg.equals("")) {
                msg = "请稍等...";
            }
            loadingProgressDialog.setText(msg);
        }
        // Like the two-argument thread variant, the thread starts even when offline.
        if (thread != null) {
            thread.start();
        }

    }

    /***
     * 显示进度条
     *
     * @param context
     * @param msg
     * @return
     */
    public static boolean showProgress(Context context, String msg) {

        // Returns false only when offline; when a dialog is already showing the result is true and
        // msg is not applied.
        boolean result = true;
        if (checkInternet(context)) {
            if (loadingProgressDialog == null || !loadingProgressDialog.isShowing()) {
                if (msg == null || msg.equals("")) {
                    msg = "请稍等...";
                }
                loadingProgressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
                loadingProgressDialog.show();
                loadingProgressDialog.setText(msg);
                loadingProgressDialog.setCanceledOnTouchOutside(false);
                loadingProgressDialog.setCancelable(true);
            }
        } else {
            result = false;
        }
        return result;

    }

    /***
     *关闭加载框
     */
    public static void dismissProgress() {
        // Safe to call when nothing was shown; a dialog that is already closed is left alone.
        if (loadingProgressDialog!=null&&loadingProgressDialog.isShowing()) {
            loadingProgressDialog.dismiss();
        }
    }

}
