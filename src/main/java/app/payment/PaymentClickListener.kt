/*
 * Drives the card payment screen's buttons, with each instance bound to one action code. The
 * form-toggling actions switch visibility between the saved-card list and the new-card form on the
 * activity. The submit path reads the card fields from the activity and builds the execute URL
 * from AppUtils.baseUrl and paymentId. It then runs a PaymentRequest on a new thread with an
 * ExecuteCallback as its handler. Analytics likewise runs on its own thread, with a
 * PaymentCallback.
 */
package app.payment

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.AnalyticsTask
import app.payment2.PaymentRequest
import app.util3.AppUtils
import com.velneto.payment.PaymentActivity
import kotlin.jvm.internal.Ref
import app.payment2.InitiateType
import com.velneto.payment.R
import model.CardItem

/**
 * action selects what a click does: 0 shows the new-card form, 1 returns to the card list or leaves,
 * 2 and 3 go back, 4 starts analytics task 5, anything else submits the card payment.
 */
class PaymentClickListener(var activity: PaymentActivity, private var action: Int) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                activity.findViewById<LinearLayout>(R.id.cardListLayout).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.container_layout).visibility =
                    View.VISIBLE
                // A fresh CardItem marks a new card entry; a non-null cardStore later makes payCardToken
                // an empty string.
                activity.cardStore = CardItem()
            }

            1 -> {

                showCardListOrLeave()
            }

            2 -> {
                activity.onBackPressed()
            }

            3 -> {
                activity.onBackPressed()
            }

            4 -> {
                // UiTask mode 1 is queued on the UI thread first. The analytics task then runs on
                // a new thread, so the click returns at once.
                activity.runOnUiThread(UiTask(activity, 1))
                Thread(
                    AnalyticsTask(
                        5,
                        activity.selectedServiceId,
                        InitiateType.initiate,
                        PaymentCallback(activity, 0)
                    )
                ).start()
            }

            else -> {

                activity.runOnUiThread(
                    UiTask(
                        activity,
                        1
                    )
                )

                // This must be assigned before requestHandler is read below with !!, which would
                // otherwise throw.
                activity.requestHandler =
                    ExecuteCallback(activity)

                // Spaces are removed, so "4111 1111" becomes "41111111".
                val cardNumber = activity.cardNumberField?.text.toString().replace(
                    " ",
                    "",
                    false
                )
                val cvv = activity.cvvField?.text.toString()
                // The slash is dropped the same way, so "12/34" becomes "1234".
                val expiry = activity.expiryField?.text.toString().replace(
                    "/",
                    "",
                    false
                )
                val cardBrand = activity.cardBrand
                val tokenizeBox = activity.findViewById<CheckBox>(R.id.flag_tokenize)
                // A hidden checkbox means no tokenizing, even if it is checked.
                val tokenize: Boolean = if (tokenizeBox.visibility == View.VISIBLE) {
                    activity.findViewById<CheckBox>(R.id.flag_tokenize).isChecked
                } else false

                val amount = activity.paymentData?.currencyId
                val payCardToken = if (activity.cardStore != null) "" else null
                val payInstrToken= activity.paymentData?.cards?.first as String?
                val requestHandler = activity.requestHandler!!
                val savedCardCvv = activity.savedCardCvv
                // The URL travels in a Ref.ObjectRef, so PaymentRequest receives a mutable holder.
                // The raw path is stored first and then replaced by the normalized one.
                val executeUrl = Ref.ObjectRef<String>()
                val executePath =
                    AppUtils.baseUrl + "/wizard/v1/payment/execute/" + AppUtils.paymentId
                executeUrl.element = executePath
                // Collapses doubled slashes in the joined path, e.g. "a//wizard" becomes
                // "a/wizard"; the "//" after the scheme stays.
                executeUrl.element = executePath.replace(Regex("(?<!:)//"), "/")
                val paymentRequest = PaymentRequest(
                    payCardToken, cardNumber, tokenize, cvv, expiry,
                    cardBrand, amount, payInstrToken, savedCardCvv, executeUrl, requestHandler
                )
                // The request runs off the UI thread and reports through the handler built from
                // the activity.
                Thread(paymentRequest).start()

            }
        }
    }


    /**
     * Returns to the card list only when saved cards exist and the new-card form is showing.
     * Otherwise, including when cardsList is empty or null, it leaves the screen.
     */
    private fun showCardListOrLeave() {
        if (!activity.cardsList.isNullOrEmpty() &&
            activity.findViewById<ConstraintLayout>(R.id.container_layout).visibility == View.VISIBLE
        ) {
            activity.findViewById<LinearLayout>(R.id.cardListLayout).visibility = View.VISIBLE
            activity.findViewById<ConstraintLayout>(R.id.container_layout).visibility =
                View.GONE
        } else {
            activity.onBackPressed()
        }
    }
}
