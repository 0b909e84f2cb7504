/*
 * The three label strings start empty rather than null, so an unset language reads as blank text.
 */
package model

import java.io.Serializable

/** The gateway's "save card" label in Italian, English and French. */
class ImplicitLabel : Serializable {
    var italian: String = ""
    var english: String = ""
    var french: String = ""
}
