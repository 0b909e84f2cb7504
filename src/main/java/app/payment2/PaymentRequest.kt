/*
 * A Runnable that builds a JSON payment body and sends it with fixed headers through
 * BarcodeWriter.sendRequest, reporting to the given callback. A non-empty saved card token selects
 * a body with the amount, both tokens, the payment id and the CVV; otherwise the raw card fields
 * are sent. The target URL is read from the shared reference only when run executes.
 */
package app.payment2

import app.util3.AppUtils
import app.barcode.BarcodeWriter
import org.json.JSONObject
import app.payment.ExecuteCallback
import java.util.HashMap

internal class PaymentRequest(
    private val payCardToken: String?,
    private val cardNumber: String?,
    private val tokenize: Boolean?,
    private val cardCvv: String?,
    private val cardExpiration: String?,
    private val cardBrand: String?,
    private val amount: String?,
    private val payInstrToken: String?,
    private val savedCardCvv: String?,
    private val executeUrl: kotlin.jvm.internal.Ref.ObjectRef<String>?,
    private val listener: ExecuteCallback?
) : Runnable {
    override fun run() {
        val requestData: String
        // A null token and an empty token both take the card-details branch.
        if (!payCardToken.isNullOrEmpty()) {
            // paying with saved card token
            val json = JSONObject()
            json.put("amount", this.amount)
            json.put("payCardToken", this.payCardToken)
            json.put("payInstrToken", this.payInstrToken)
            json.put("paymentID", AppUtils.paymentId)
            json.put("card_cvv", this.savedCardCvv)
            requestData = json.toString()
        } else {
            val json = JSONObject()
            json.put("card_number", this.cardNumber)
            json.put("tokenize", this.tokenize)
            json.put("card_cvv", this.cardCvv)
            json.put("card_expiration", this.cardExpiration)
            json.put("card_brand", this.cardBrand)
            requestData = json.toString()
        }
        val headers = HashMap<String?, String?>()
        headers["Content-type"] = "application/json"
        headers["x-license-type"] = "ANDROID"
        // The license key header is left out when AppUtils.userAgent is null.
        AppUtils.userAgent?.let { headers["x-license-key"] = it }
        BarcodeWriter.sendRequest(1, executeUrl!!.element as String, 2, headers, requestData, listener!!)
    }
}
