// Stand-in for an Ogury ad SDK internal (not served): the click handler of an ad's view, which
// app.ui.ClickDispatcher kind 0 forwards to. The stand-in never loads an ad, so no ad view exists
// for a click to act on.
package com.ogury.ad.internal;

import android.view.View;

public class d1_2 {
    public static void a(d1_2 ad, View view) {
    }
}
