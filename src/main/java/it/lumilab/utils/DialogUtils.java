/*
 * Static helpers over AlertDialog.Builder and ProgressDialog. The heading variants share builder
 * to lay out title and text. The tip and info variants share iconDialog, which can store a
 * don't-show-again choice in the default shared preferences.
 */
package it.lumilab.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import it.velbenor.lab.citybusnapoli.R;

/**
 * Builds and shows the app's standard dialogs. A null title shows no title; a null listener
 * just closes the dialog. Every method returns the dialog it shows.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    /** A message with one OK button. */
    public static AlertDialog showDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener listener, boolean cancelable) {
        // show both creates and displays the dialog, so this has to run on the main thread with a
        // context that can host a window, such as an Activity. With cancelable false, back and
        // outside taps do nothing, so OK is the only way out.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * Identical to showDialog; only the name differs.
     */
    public static AlertDialog showMessageDialog(Context context, String title, String message,
                                                DialogInterface.OnClickListener listener, boolean cancelable) {
        return showDialog(context, title, message, listener, cancelable);
    }

    /**
     * Also identical to showDialog: no icon or styling tells an alert apart from a message.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message,
                                              DialogInterface.OnClickListener listener, boolean cancelable) {
        return showDialog(context, title, message, listener, cancelable);
    }

    /**
     * A heading and a text with one action button. Without a title the heading takes its place;
     * with one, the heading opens the message.
     */
    public static AlertDialog showMessageDialog(Context context, String title, String heading, String message,
                                                String positive, DialogInterface.OnClickListener listener) {
        // Cancelable keeps the builder's default of true, so back closes the dialog without
        // calling the listener.
        return builder(context, title, heading, message)
                .setPositiveButton(positive, listener)
                .show();
    }

    /** As showMessageDialog with a heading, plus a cancel button. */
    public static AlertDialog showConfirmDialog(Context context, String title, String heading, String message,
                                                String positive, DialogInterface.OnClickListener listener) {
        // The cancel button has no listener, so choosing it only dismisses the dialog; listener
        // runs for the positive button alone.
        return builder(context, title, heading, message)
                .setPositiveButton(positive, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** A question with the given action button and a cancel button. */
    public static AlertDialog showConfirmDialog(Context context, String question, String positive,
                                                DialogInterface.OnClickListener listener, boolean cancelable) {
        // No title is set, so the question alone fills the dialog.
        return new AlertDialog.Builder(context)
                .setMessage(question)
                .setCancelable(cancelable)
                .setPositiveButton(positive, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** A title and a message with an optional icon (drawable resource) and one action button. */
    public static AlertDialog showDialogWithAction(Context context, Integer iconRes, String title, String message,
                                                   String positive, DialogInterface.OnClickListener listener) {
        // The boxed Integer lets null mean no icon, so setIcon is skipped instead of being given
        // 0.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, listener);
        if (iconRes != null) {
            builder.setIcon(iconRes);
        }
        return builder.show();
    }

    /** The items of a string-array resource; a tap calls the listener with the item's index. */
    public static AlertDialog showListDialog(Context context, String title, int arrayRes,
                                             DialogInterface.OnClickListener listener) {
        // setItems takes the place of a message, and a tap calls listener with the index and then
        // closes the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(arrayRes, listener)
                .show();
    }

    /**
     * A tip shown with the picture it talks about. Its second button stores false under the
     * boolean preference that prefKeyRes names, which the caller reads before showing it again.
     */
    public static AlertDialog showTipDialog(Context context, Drawable icon, int textRes, int prefKeyRes) {
        // Differs from showInfoDialog in name only.
        return iconDialog(context, icon, textRes, prefKeyRes);
    }

    /**
     * A notice shown with the picture it talks about. Its second button stores false under the
     * boolean preference that prefKeyRes names, which the caller reads before showing it again.
     */
    public static AlertDialog showInfoDialog(Context context, Drawable icon, int textRes, int prefKeyRes) {
        return iconDialog(context, icon, textRes, prefKeyRes);
    }

    /** A spinner with a message, not cancelable and not shown yet. */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        // The caller owns this dialog: it has to call show and later dismiss, since back cannot
        // close it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * Creates and shows in one step, and returns the dialog so the caller can dismiss it when the
     * work ends.
     */
    public static ProgressDialog showProgress(Context context, String message) {
        ProgressDialog dialog = createProgressDialog(context, message);
        dialog.show();
        return dialog;
    }

    /**
     * With a title, heading and message are joined by a blank line. For example, "Stop 12" and
     * "Closed" give "Stop 12\n\nClosed".
     */
    private static AlertDialog.Builder builder(Context context, String title, String heading, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Without a title the heading becomes the title, so a null heading also leaves the dialog
        // untitled.
        if (title == null) {
            return builder.setTitle(heading).setMessage(message);
        }
        return builder.setTitle(title).setMessage(heading + "\n\n" + message);
    }

    private static AlertDialog iconDialog(Context context, Drawable icon, int textRes, int prefKeyRes) {
        // The title is always the app name, and OK only closes the dialog. The second button
        // writes false under the key string resolved from prefKeyRes, using apply, so the change
        // is seen at once and saved to disk in the background.
        return new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(R.string.app_name)
                .setMessage(textRes)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.dont_show_again, (dialog, which) -> PreferenceManager.getDefaultSharedPreferences(context)
                        .edit().putBoolean(context.getString(prefKeyRes), false).apply())
                .show();
    }
}
