// Stand-in for the InMobi CMP entry point com.inmobi.cmp.ChoiceCmp (InMobi Choice CMP, not served
// here). A consent service is not rebuilt: where the portal's configuration (CmpState.mspaConfig)
// holds US-privacy sections, forceDisplayUI sets up the section handler of the stored region and
// shows the project's US-privacy screen, which saves through the app's callback; otherwise a plain
// accept/reject dialog reports the answer to it.
package com.inmobi.cmp

import android.app.Activity
import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.events.EventPersister
import cmp.util.CmpUtils
import consent.ui.ConsentFragment
import portal.PortalConfig
import shared.CmpState
import storage.Preferences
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
        if (activity is FragmentActivity && CmpState.mspaConfig.sections != null) {
            if (!EventPersister.isEnabled) {
                EventPersister.sharedStorage = Preferences(activity)
                EventPersister.portalConfig = PortalConfig(PortalConfig.Config("STATE_AND_NATIONAL", false))
            }
            CmpUtils.initConsentManager(CmpState.mspaConfig)
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ConsentFragment()).commit()
            return
        }
        // InMobi's CMP shows its own consent screens, but this fallback asks one yes/no question.
        // The answer reaches only onGoogleBasicConsentChange, and a dismissed dialog reports
        // nothing.
        AlertDialog.Builder(activity)
            .setTitle("Privacy")
            .setMessage("Consent to the use of data for personalised advertising?")
            .setPositiveButton("Accept") { _, _ -> callback?.onGoogleBasicConsentChange(GoogleBasicConsents(true)) }
            .setNegativeButton("Reject") { _, _ -> callback?.onGoogleBasicConsentChange(GoogleBasicConsents(false)) }
            .show()
    }
}
