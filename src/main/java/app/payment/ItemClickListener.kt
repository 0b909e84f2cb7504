/*
 * Handles taps on list items in two modes fixed at construction. In mode 0 it matches the tapped
 * item against each BankService's aliases and stores the match on the hosting PaymentActivity. In
 * any other mode it maps the tapped row's label text to a PaymentMethod. It then starts
 * PaymentActivity for a result, passing that method, the ViewType and the selector's paymentData.
 * The activity must be the type each mode casts to, or the cast throws ClassCastException.
 */
package app.payment

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.velneto.payment.PaymentActivity
import com.velneto.payment.PaymentSelectorActivity
import com.velneto.payment.R
import java.io.Serializable
import java.util.ArrayList

/**
 * mode 0 picks a service on PaymentActivity, with executionId holding the BankService list;
 * any other value opens PaymentActivity for the tapped method, with executionId holding a
 * ViewType.
 */
class ItemClickListener(
    private var activity: AppCompatActivity,

    private var executionId: Serializable?,

    private var mode: Int
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (mode) {

            0 -> {
                // Returns the first service whose serviceAliases contains the tapped item. Aliases
                // are built as a name, a space and a country, so the list entries must use that
                // same form.
                val result =
                    (executionId as ArrayList<*>).firstOrNull {
                        parent!!.getItemAtPosition(position) in (it as BankService).serviceAliases
                    } as BankService?

                (activity as PaymentActivity).apply {
                    selectedService = result
                    serviceSelected = true
                    updatePayButtonState()

                    // A match is required: when no alias matches, result is null and the !!
                    // throws.
                    selectedServiceId = result!!.serviceId
                }
            }

            else -> {
                val title = view!!.findViewById<TextView>(R.id.bank).text
                val isCreditCard = title == (activity as PaymentSelectorActivity).resources.getString(
                    R.string.lb_credit_card
                )
                // Labels are compared against localized resource strings in order, with credit
                // card checked first. An unmatched label also falls back to CREDIT_CARD, while a
                // row titled with lb_alipay's text yields ALIPAY.
                val method = when {
                    isCreditCard -> PaymentMethod.CREDIT_CARD
                    title == (activity as PaymentSelectorActivity).resources.getString(
                        R.string.lb_wechat
                    ) -> PaymentMethod.WECHATPAY

                    title == (activity as PaymentSelectorActivity).resources.getString(
                        R.string.lb_alipay
                    ) -> PaymentMethod.ALIPAY

                    title == (activity as PaymentSelectorActivity).resources.getString(
                        R.string.lb_bancomat_pay
                    ) -> PaymentMethod.BANCOMATPAY

                    title == (activity as PaymentSelectorActivity).resources.getString(
                        R.string.lb_satispay
                    ) -> PaymentMethod.SATISPAY

                    title == (activity as PaymentSelectorActivity).resources.getString(
                        R.string.lb_one
                    ) -> PaymentMethod.MYBANK

                    else -> PaymentMethod.CREDIT_CARD
                }

                // The result comes back to PaymentSelectorActivity under request code 901.
                val intent = Intent(activity, PaymentActivity::class.java).apply {
                    putExtra("paymentType", method)
                    // executionId is a ViewType, or null when the caller gave none (PaymentActivity keeps DEFAULT).
                    putExtra("viewType", executionId as ViewType?)
                    putExtra("item", (activity as PaymentSelectorActivity).paymentData)

                }

                (activity as PaymentSelectorActivity).startActivityForResult(
                    intent, 901
                )
            }
        }
    }
}
