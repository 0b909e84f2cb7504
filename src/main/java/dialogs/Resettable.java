/*
 * Subclasses build the view and reapply a saved state; dialog and savedState are public fields
 * that nothing here sets.
 */
package dialogs;

import android.app.Dialog;
import android.view.View;

/**
 * A dialog card that can rebuild its view and put back the state it saved.
 */
public abstract class Resettable {
    public Dialog dialog;
    public Object savedState;

    public abstract View createView(boolean firstTime);

    public abstract void restoreState(Object state);
}
