// Stand-in for the InMobi CMP entry point com.inmobi.cmp.ChoiceCmp (InMobi Choice CMP, not served
// here). A consent service is not rebuilt: forceDisplayUI shows a plain accept/reject dialog and
// reports the answer to the app's callback.
package com.inmobi.cmp

import android.app.Activity
import android.app.AlertDialog
import com.inmobi.cmp.core.model.gbc.GoogleBasicConsents
import fetch.ChoiceViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object ChoiceCmp {
    @JvmStatic
    var callback: ChoiceCmpCallback? = null

    /** The consent screen's state; loaded once start() has run. */
    @JvmStatic
    val viewModel = ChoiceViewModel()

    /** The scope of the consent work, alive while a tracked activity is started. */
    @JvmStatic
    var scope: CoroutineScope? = null

    /** Starts the consent work: opens its scope and marks the view model loaded. */
    @JvmStatic
    fun start() {
        if (scope == null) scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        viewModel.loaded = true
    }

    @JvmStatic
    fun forceDisplayUI(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle("Privacy")
            .setMessage("Consent to the use of data for personalised advertising?")
            .setPositiveButton("Accept") { _, _ -> callback?.onGoogleBasicConsentChange(GoogleBasicConsents(true)) }
            .setNegativeButton("Reject") { _, _ -> callback?.onGoogleBasicConsentChange(GoogleBasicConsents(false)) }
            .show()
    }
}
