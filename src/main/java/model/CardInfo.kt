/*
 * The lists start empty and flags starts as a new CardFlags, so only the nullable fields need null
 * checks. Every field is a String, a list, or a Serializable type.
 */
package model

import java.io.Serializable

/**
 * The payment read from the gateway (getPayment), handed from PaymentSelectorActivity to
 * PaymentActivity: cards.first is the payer's payInstrToken and cards.second its saved cards;
 * tokenizeOptions holds isTokenizationActive and isTokenizationImplicitActive.
 */
class CardInfo : Serializable {
    var showSavedCard: Boolean? = null
    var products: ArrayList<Product> = ArrayList()
    var currencyId: String? = null
    var cards: ValuePair? = null
    var brands: ArrayList<String> = ArrayList()
    var circuits: ArrayList<String> = ArrayList()
    var tokenizeOptions: ValuePair? = null
    var implicitLabel: ImplicitLabel? = null
    var tokenizeInfo: TokenizeInfo? = null
    var flags: CardFlags = CardFlags()
}
