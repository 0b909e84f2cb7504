// Stand-in for an Ogury ad SDK internal (not served): the click handler of an ad's view, which
// app.ui.ClickDispatcher kind 0 forwards to. The stand-in never loads an ad, so no ad view exists
// for a click to act on.
package com.ogury.ad.internal;

import android.view.View;

public class AdViewClickHandler {
    public static void onClick(AdViewClickHandler handler, View view) {
    }
}
