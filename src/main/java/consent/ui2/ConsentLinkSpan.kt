/*
 * Handles taps on links in the consent text. Kind 0 opens overlay and confirm dialogs. Any other
 * kind opens the privacy policy URL in a viewer.
 */
package consent.ui2

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import com.inmobi.cmp.ChoiceCmp
import com.inmobi.cmp.model.ChoiceError
import overlay.OverlayDialog
import app.popup.ConfirmDialog

class ConsentLinkSpan(private val fragment: ConsentFragment, private val kind: Int) : ClickableSpan() {
    override fun onClick(view: View) { when (kind) {
        0 -> fragment.run {
            val transaction = activity?.supportFragmentManager?.beginTransaction()
            // Both dialogs are added in one transaction, so they are committed together.
            transaction?.add(OverlayDialog(), "n3.c")?.add(ConfirmDialog(), "u3.c")?.commit()
        }
        else -> fragment.run { try {
            // An empty policy URL makes the tap do nothing.
            if (viewModel.privacyUrls.policyUrl.isNotEmpty()) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(viewModel.privacyUrls.policyUrl)
                startActivity(intent)
            }
        } catch (e: ActivityNotFoundException) {
            // When no app can open the URL, the error goes to ChoiceCmp's callback, if one is set.
            ChoiceCmp.callback?.onCmpError(ChoiceError.INVALID_URL)
        } }
    } }
}
