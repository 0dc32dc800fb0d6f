/*
 * Builds and shows an AlertDialog straight from each constructor. Title and message give an OK
 * dialog; title, items and a listener give a list dialog; message plus button labels, with an
 * optional custom view, give up to three buttons. Button clicks call the empty set1/set2/set3 hook
 * methods, which a subclass overrides to react. dimiss closes whatever dialog the constructor
 * showed.
 */
package com.zalrador.market.ui.common.wedigets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 对话框的封装类
 */
public class MyDialog {
    private AlertDialog.Builder dialog;
    /**
     * Set by every constructor through its make method, so dimiss can use it on any instance.
     */
    private AlertDialog shownDialog;
    private Context context;
    private String title;
    private String msg;
    private String[] param;
    private View view;

    /**
     * 只有标题和信息时使用的构造函数
     * @param context
     * @param title
     * @param msg
     */
    public MyDialog(Context context,String title,String msg){
        this.context = context;
        this.title = title;
        this.msg = msg;
        makeOkDialog();
    }

    /**
     * Receives the tapped item's index in the list dialog.
     */
    DialogInterface.OnClickListener listener;

    public MyDialog(Context context,String title,String[] param,
                    DialogInterface.OnClickListener listener){
        this.context = context;
        this.title = title;
        this.param = param;
        this.listener = listener;
        makeItemsDialog();
    }

    /**
     * 如果需要传递参数时使用的构造函数
     *
     * @param context
     */
    public MyDialog(Context context, String title, String msg, String[] param){
        this.context = context;
        this.title = title;
        this.msg = msg;
        // One button per entry of param, as with the custom-view constructor but without a view.
        this.param = param;
        makeDialog();
    }


    /**
     * 需要自定义视图时使用的构造函数
     *
     * @param context
     */
    public MyDialog(Context context, String title,String msg, String[] param, View view){
        this.context = context;
        this.title = title;
        this.msg = msg;
        this.view = view;
        this.param = param;
        makeDialog();
    }


    /**
     * 只有一个确定框
     */
    private void makeOkDialog(){
        dialog = new AlertDialog.Builder(context);
        dialog.setMessage(msg);
        dialog.setTitle(title);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        shownDialog = dialog.show();
    }

    /**
     * 获得自定义的dialog
     */
    public void makeDialog(){
        dialog = new AlertDialog.Builder(context);
        dialog.setMessage(msg);
        dialog.setTitle(title);

        if (view != null){
            dialog.setView(view);
        }
        // Button labels map in order: param[0] positive, param[1] neutral, param[2] negative.
        if (param != null && param.length > 0){
            // No default branch, so a param array longer than three gets no buttons at all.
            switch (param.length){
                case 1:
                    set1Button();
                    break;
                case 2:
                    set1Button();
                    set2Button();
                    break;
                case 3:
                    set1Button();
                    set2Button();
                    set3Button();
                    break;
            }
        }
        shownDialog = dialog.show();
    }

    /**
     * 获得列表式的dialog
     */
    public void makeItemsDialog() {

        String[] items;
        if (param != null) {
            // Items are copied into a new array, so later changes to param do not alter the list
            // handed to the builder.
            items = new String[param.length];
            System.arraycopy(param, 0, items, 0, param.length);
        } else {
            // A null param still shows one placeholder item.
            items = new String[]{"没有数据传进来"};
        }
        dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        // Choosing an item calls the listener, and the list dialog then closes.
        dialog.setItems(items, listener);
        dialog.setCancelable(true);
        dialog.create();
        shownDialog = dialog.show();
    }


    /**
     * Each button delegates to an overridable hook; the dialog closes after the click even though
     * the base hooks do nothing.
     */
    private void set1Button(){
        dialog.setPositiveButton(param[0], new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                set1ButtonOnclikListener();
            }
        });
    }
    private void set2Button(){
        dialog.setNeutralButton(param[1], new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                set2ButtonOnclikListener();
            }
        });
    }
    private void set3Button(){
        dialog.setNegativeButton(param[2], new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                set3ButtonOnclikListener();
            }
        });
    }

    /**
     * Empty by default; override in a subclass to handle the first button, and likewise for the
     * other two hooks.
     */
    public void set1ButtonOnclikListener(){

    }
    public void set2ButtonOnclikListener(){

    }
    public void set3ButtonOnclikListener(){

    }

    /**
     * Closes the shown dialog.
     */
    public void dimiss(){
        shownDialog.dismiss();
    }
}
