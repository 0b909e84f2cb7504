/*
 * An untyped pair: readers must cast first and second to whatever type the writer stored there.
 */
package model

import java.io.Serializable

/** Two values read together from the gateway's payment. */
class ValuePair : Serializable {
    var first: Any? = null
    var second: Any? = null
}
