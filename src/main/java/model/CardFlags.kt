/*
 * Two nullable options, both false until set, serialized along with CardInfo's flags field.
 */
package model

import java.io.Serializable

/** Saved-card options of a payment. */
class CardFlags : Serializable {
    var cvvAddidional: Boolean? = false
    var threeDsOnly: Boolean? = false
}
