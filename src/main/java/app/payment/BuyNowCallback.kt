/*
 * Keeps the result handler and exposes it again through handler.
 */
package app.payment

/** Callback of the Satispay / BancomatPay verify request (BarcodeWriter scope 4). */
class BuyNowCallback(val resultHandler: PaymentResultHandler) {
    val handler: PaymentResultHandler
        get() = resultHandler
}
