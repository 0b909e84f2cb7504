/*
 * dialog stays null until code assigns the shown dialog, so check it before dismissing.
 */
package app.dialogs;

import android.app.Dialog;

/**
 * Keeps the dialog it shows, so that it can be dismissed later.
 */
public class DialogHolder {
    public Dialog dialog;
}
