/*
 * toString returns the description, so an adapter built from these shows that text.
 */
package model

/** A phone country code of asset country.json; the picker shows its description. */
class Country {
    var code: String = ""
    var description: String = ""

    override fun toString(): String = description
}
