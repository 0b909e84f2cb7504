/*
 * Three nullable labels, all null until set, serialized along with CardInfo.
 */
package model

import java.io.Serializable

/** Labels of a card saved for later payments. */
class TokenizeInfo : Serializable {
    var alias: String? = null
    var cardLabel: String? = null
    var cardNumber: String? = null
}
