/*
 * name() returns each constant exactly as spelled, already in lower case.
 */
package app.payment2

/** Wallets of the "buy now" payment; the names are the gateway's values. */
enum class BuyNowMethod {
    satispay, bancomatpay
}
