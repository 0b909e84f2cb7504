/*
 * Closes the clicked dialog: modes 1 and 2 dismiss it, while 0, 3 and any other value cancel it,
 * which also fires the dialog's cancel listener.
 */
package app.bus.ui;

import android.content.DialogInterface;

public final class DialogCloseListener implements DialogInterface.OnClickListener {
    public final int mode;

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (this.mode) {
            case 0:
                dialog.cancel();
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                dialog.cancel();
                break;
            default:
                dialog.cancel();
        }

    }

    public DialogCloseListener(int mode) {
        this.mode = mode;
    }
}
