/*
 * Builds and immediately shows common dialogs. The showAlertDialog overloads fill in defaults and
 * funnel into four builders on SimpleDialog, using either resource-ID or String text, each with
 * either one OK button or optional OK and Cancel buttons. Resource-ID variants treat a title ID of
 * 0 or less as no title, and String variants treat null as no title. The showListDialog variants
 * build a plain AlertDialog on the context given to the constructor and return it so the caller
 * can dismiss it later; the alert variants use the context passed to each call instead.
 */
package com.priterel.cubebox.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.priterel.cubebox.R;

public class CommonDialogs {
    private Context mContext;

    public CommonDialogs(Context context) {
        mContext = context;
    }

    /**
     * Passes 0 as the title ID, so the dialog has no title, and uses R.string.ok for the button.
     */
    public void showAlertDialog(Context context, int messageId) {
        showAlertDialog(context, 0, messageId, R.string.ok);
    }

    public void showAlertDialog(Context context, int titleId, int messageId) {
        showAlertDialog(context, titleId, messageId, R.string.ok);
    }

    /**
     * Supplies a listener whose onClick does nothing, so the button press runs no app code of its
     * own.
     */
    public void showAlertDialog(Context context, int titleId, int messageId, int okButtonId) {
        showAlertDialog(context, titleId, messageId, okButtonId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    public void showAlertDialog(Context context, int titleId, int messageId, int okButtonId, DialogInterface.OnClickListener listener) {
        SimpleDialog dialog = new SimpleDialog(context);
        dialog.setPositiveButton(okButtonId, listener);
        // Not cancelable, so the back key and outside touches do not close it; the String-based
        // single-button variant below never sets this.
        dialog.setCancelable(false);
        if (titleId > 0)
            dialog.setTitle(titleId);
        dialog.setMessage(messageId);
        dialog.show();
    }

    public void showAlertDialog(Context context, String message) {
        showAlertDialog(context, null, message, context.getString(R.string.ok));
    }

    public void showAlertDialog(Context context, String title, String message) {
        showAlertDialog(context, title, message, context.getString(R.string.ok));
    }

    public void showAlertDialog(Context context, String title, String message, String buttonText) {
        SimpleDialog dialog = new SimpleDialog(context);
        dialog.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (title != null)
            dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
    }

    public void showAlertDialog(Context context, int messageId, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(context, 0, messageId, okListener, cancelListener);
    }

    /**
     * A button is added only for a non-null listener: passing null for cancelListener gives an
     * OK-only dialog, and passing both null adds no buttons.
     */
    public void showAlertDialog(Context context, int titleId, int messageId, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        SimpleDialog dialog = new SimpleDialog(context);
        dialog.setCancelable(false);
        if (okListener != null)
            dialog.setPositiveButton(R.string.ok, okListener);
        if (cancelListener != null)
            dialog.setNegativeButton(R.string.cancel, cancelListener);
        if (titleId > 0)
            dialog.setTitle(titleId);
        dialog.setMessage(messageId);
        dialog.show();
    }

    public void showAlertDialog(Context context, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(context, null, message, okListener, cancelListener);
    }

    public void showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        SimpleDialog dialog = new SimpleDialog(context);
        dialog.setCancelable(false);
        if (okListener != null)
            dialog.setPositiveButton(R.string.ok, okListener);
        if (cancelListener != null)
            dialog.setNegativeButton(R.string.cancel, cancelListener);
        if (title != null)
            dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * items is an array resource ID; the listener gets the tapped row's index as which.
     */
    public AlertDialog showListDialog(String title, int items, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (title != null)
            builder.setTitle(title);
        builder.setItems(items, listener);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public AlertDialog showListDialog(String title, String[] items, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (title != null)
            builder.setTitle(title);
        builder.setItems(items, listener);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * A title ID of 0 or less shows no title.
     */
    public AlertDialog showListDialog(int title, int items, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (title > 0)
            builder.setTitle(title);
        builder.setItems(items, listener);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public AlertDialog showListDialogMultSelect(String title, String[] items, DialogInterface.OnMultiChoiceClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (title != null)
            builder.setTitle(title);
        // A null checked array starts every item unchecked; on each toggle the listener gets the
        // item index and its new checked state.
        builder.setMultiChoiceItems(items, null, listener);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public interface OnClickListener {
        void onClick(boolean isPosition, String tele, AlertDialog dialog, View textView, EditText editText);
    }
}
