/*
 * Declaration order fixes each method's ordinal, starting from 0 for the first.
 */
package app.payment

/** The payment methods PaymentActivity can run; PaymentSelectorActivity picks one by its label. */
enum class PaymentMethod {
    CREDIT_CARD, ALIPAY, WECHATPAY, MYBANK, SATISPAY, BANCOMATPAY
}
