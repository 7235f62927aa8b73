/*
 * Wraps AlertDialog and Toast creation. The three showDialog overloads build the same icon, title
 * and message through builder and differ only in their buttons: one button without a listener, one
 * with a listener, or yes and no buttons. Dialogs are posted to the UI thread through show. Toasts
 * are shown directly, not posted, so they are meant to be called on the main thread.
 */
package com.welrevex.equimera.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

public class DialogManager {

    public static void showDialog(Activity activity, Drawable icon, String titulo, String mensaje,
                                  String textButton) {
        // With a null listener, the button only dismisses the dialog.
        showDialog(activity, icon, titulo, mensaje, textButton, null);
    }

    public static void showDialog(Activity activity, Drawable icon, String titulo, String mensaje,
                                  String textButton, DialogInterface.OnClickListener onClickListener) {
        show(activity, builder(activity, icon, titulo, mensaje).setPositiveButton(textButton, onClickListener));
    }

    public static void showDialog(Activity activity, Drawable icon, String titulo, String mensaje,
                                  String textButtonYes, String textButtonNo,
                                  DialogInterface.OnClickListener onClickListener) {
        // Both buttons share one listener, which can tell them apart by the which argument:
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        show(activity, builder(activity, icon, titulo, mensaje)
                .setPositiveButton(textButtonYes, onClickListener)
                .setNegativeButton(textButtonNo, onClickListener));
    }

    public static void showToastShort(Context context, String mensaje) {
        Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String mensaje) {
        Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
    }

    private static AlertDialog.Builder builder(Activity activity, Drawable icon, String titulo, String mensaje) {
        return new AlertDialog.Builder(activity).setIcon(icon).setTitle(titulo).setMessage(mensaje);
    }

    // Shown on the UI thread, so a service callback may call these from any thread.
    private static void show(Activity activity, final AlertDialog.Builder dialogBuilder) {
        // The builder can be filled on any thread, but create() and show() run only on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogBuilder.create().show();
            }
        });
    }
}
