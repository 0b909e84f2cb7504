/*
 * Intercepts BACK so that the panel's open overlays are dismissed one layer per press before the
 * activity handles the key. Returning true consumes the event and returning false passes it on, so
 * the activity acts only when nothing was open.
 */
package app.route.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * BACK on the map screen first closes the open button menu, then the open cards; only when
 * neither is open does the activity get it.
 */
public final class PanelKeyListener implements View.OnKeyListener {
    public final RoutePanel panel;

    public PanelKeyListener(RoutePanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Key-down events and all other keys are not consumed, and reacting only on ACTION_UP
        // keeps one press from acting twice.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        if (this.panel.menu.isOpened()) {
            this.panel.menu.close(true);
            return true;
        }
        // One visible card among these seven is enough, and hideCards() then closes them all in a
        // single press.
        View[] cards = {this.panel.timeCard, this.panel.detailCard, this.panel.fromCard, this.panel.toCard, this.panel.stopCard, this.panel.nextCard, this.panel.lastCard};
        for (View card : cards) {
            if (card.getVisibility() == View.VISIBLE) {
                this.panel.hideCards();
                return true;
            }
        }
        return false;
    }
}
