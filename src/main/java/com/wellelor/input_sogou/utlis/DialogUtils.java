/*
 * Builds and shows AlertDialog instances with a shared setup. The text dialogs go through
 * buildDialog, which sets the title, the message, a positive and a negative button and an optional
 * custom view, and stops a touch outside the dialog from closing it. The create methods return the
 * dialog unshown, while the show methods call show() themselves. The single-choice and list
 * dialogs use the builder directly, so they keep the default outside-touch behaviour.
 * toStringArray turns a list into the array form these builders take for their items.
 */
package com.wellelor.input_sogou.utlis;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.wellelor.input_sogou.R;

import java.util.ArrayList;

public class DialogUtils {

    /**
     * 创建一个OK-Cancel对话框，只设置标题和消息,默认style
     */
    public static Dialog createOkCancelDialog(final Context context, String title, String message,
                                              DialogInterface.OnClickListener onOkListener, View customContentView) {

        // Button labels come from the R.string.ok and R.string.cannel resources. The cancel
        // listener is null, so the negative button only closes the dialog.
        return buildDialog(context, title, message,
                context.getString(R.string.ok), context.getString(R.string.cannel), onOkListener, null,
                customContentView);
    }

    /**
     * 创建一个有确定和取消按钮的对话框
     *
     * @param okStr    确定按钮的文字内容
     * @param onOkListener  点击确定按钮回调接口
     * @param onCancelListener  点击取消按钮回调接口
     */
    public static Dialog createDialogWithButtons(final Context context, String title, String message,
                                                 String okStr, String cancelStr, DialogInterface.OnClickListener onOkListener,
                                                 DialogInterface.OnClickListener onCancelListener) {
        // Passes straight through to buildDialog with no custom view, so only the title, the
        // message and two buttons are set.
        return buildDialog(context, title, message, okStr, cancelStr, onOkListener, onCancelListener, null);
    }



    /**
     * 创建对话框
     */
    public static Dialog buildDialog(final Context context, String title, String message,
                                      String okStr, String cancelStr,
                                      final DialogInterface.OnClickListener onOkListener, final DialogInterface.OnClickListener onCancelListener,
                                      View contentView) {


        AlertDialog.Builder builder;
        // The dialog is built on the caller's context and takes its theme from it; show() needs a
        // context that can host a window, such as an Activity.
        builder = new AlertDialog.Builder(context);

        // The custom view is added alongside the message, not in place of it.
        if (contentView != null) {
            builder.setView(contentView);
        }

        builder.setTitle(title);
        builder.setMessage(message);
        // A null or empty label leaves that button hidden. This is how the single-button methods
        // below end up with only an OK button.
        builder.setPositiveButton(okStr, onOkListener);
        builder.setNegativeButton(cancelStr, onCancelListener);

        Dialog dialog = builder.create();
        // Only outside touches are blocked; the back key can still cancel, because setCancelable
        // is left at its default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }



    /**
     * 显示简单消息对话框
     */
    public static Dialog showOkCancelDialog(final Context context, String message,
                                            String okStr, final DialogInterface.OnClickListener onOkListener) {

        // cancelStr is passed as null, so the dialog shows no title, the message and the OK button
        // only.
        final Dialog dialog = createDialogWithButtons(context, null, message, okStr, null,
                onOkListener, null);
        dialog.show();
        return dialog;
    }

    /**
     * 显示只有确定按钮的消息对话框，点击后关闭
     */
    public static void showMessageDialog(final Context context, String message,
                                         String okStr) {

        Dialog dialog = createDialogWithButtons(context, null, message, okStr, null,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();

                    }
                }, null);
        dialog.show();
    }

    /**
     * 显示消息对话框及确定和取消按钮
     */
    public static void showDialogFromResources(final Context context, int messageId,
                                               int okStrId, int cancelStrId,
                                               final DialogInterface.OnClickListener onOkListener, final DialogInterface.OnClickListener onCancelListener) {

        // All three strings are resolved from resource ids before the dialog is built, so each id
        // must exist or getString throws.
        Dialog dialog = createDialogWithButtons(context, null, context.getString(messageId), context.getString(okStrId),
                context.getString(cancelStrId),
                onOkListener, onCancelListener);
        dialog.show();
    }

    /**
     *显示消息对话框及确定和取消按钮
     *
     */
    public static void showDialogWithButtons(final Context context, String message,
                                             String okStr, String cancelStr,
                                             final DialogInterface.OnClickListener onOkListener, final DialogInterface.OnClickListener onCancelListener) {

        Dialog dialog = createDialogWithButtons(context, null, message, okStr, cancelStr,
                onOkListener, onCancelListener);

        dialog.show();
    }

    /**
     * 显示单选对话框
     *
     * @return 创建好的对话框
     */
    public static Dialog showSingleChoiceDialog(final Context context, String title,
                                                String[] stringArray,
                                                int selectedIndex, int okTextResId, int cancelTextResId,
                                                DialogInterface.OnClickListener onOkListener,
                                                DialogInterface.OnClickListener onCancelListener,
                                                final DialogInterface.OnClickListener callback) {

        // Tapping an item calls callback with that item's index and closes the dialog at once, so
        // a choice takes effect without the positive button. callback is invoked without a null
        // check and must be set. Example: with items {"A","B"} and selectedIndex 0, tapping B
        // calls callback with which = 1. The button labels here are resource ids, not strings.
        Dialog dialog = new AlertDialog.Builder(context).setTitle(title)
                .setSingleChoiceItems(stringArray, selectedIndex,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onClick(dialog, which);
                                dialog.cancel();
                                dialog.dismiss();

                            }
                        }).setPositiveButton(okTextResId, onOkListener)
                .setNegativeButton(cancelTextResId, onCancelListener).show();

        return dialog;
    }

    /**
     * 创建只有“确定”按钮的单选对话框
     *
     */
    public static Dialog showSingleChoiceDialogWithOk(final Context context, String title,
                                                      String[] stringArray, int selectedIndex, String okBtnText,
                                                      final DialogInterface.OnClickListener callback) {
        // The positive button has a null listener, so it only closes the dialog; a choice is
        // reported only by tapping an item.
        Dialog dialog = new AlertDialog.Builder(context).setTitle(title)
                .setSingleChoiceItems(stringArray, selectedIndex,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onClick(dialog, which);
                                dialog.cancel();
                                dialog.dismiss();

                            }
                        }).setPositiveButton(okBtnText, null).show();

        return dialog;
    }

    /**
     * 显示列表对话框
     */
    public static Dialog showListDialog(final Context context, String title,
                                        String[] items, DialogInterface.OnClickListener onClickListener) {
        // setItems closes the dialog after each tap and passes the tapped index to onClickListener
        // as which.
        Dialog dialog = new AlertDialog.Builder(context).setTitle(title)
                .setItems(items, onClickListener).show();
        return dialog;
    }



    /**
     * convert ArrayList<String> to String[]
     */
    public static String[] toStringArray(ArrayList<String> stringList) {
        // A null list throws NullPointerException, and an empty list gives an empty array; element
        // order is kept index for index.
        int size = stringList.size();
        String[] stringArray = new String[size];
        for (int i = 0; i < size; i++) {
            stringArray[i] = stringList.get(i);
        }

        return stringArray;
    }
}
