/*
 * Declaration order gives DEFAULT ordinal 0, COMPACT 1 and INLINE 2.
 */
package app.payment

/** How PaymentActivity lays out the card form: COMPACT and INLINE hide the name fields. */
enum class ViewType {
    DEFAULT, COMPACT, INLINE
}
