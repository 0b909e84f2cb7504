/*
 * Reads optional fields from an org.json object without throwing on keys that are absent.
 */
package json

import org.json.JSONObject

/** Field readers of the payment gateway's JSON: a missing or null field reads as "" or null. */
object JsonFields {

    @JvmStatic
    fun readString(key: String, json: JSONObject): String {
        if (!json.has(key) || json.isNull(key)) return ""
        val value = json.getString(key)
        // A stored string "null" also reads as empty.
        return if (value == "null") "" else value
    }

    @JvmStatic
    fun readFlag(key: String, json: JSONObject): Boolean? {
        if (!json.has(key) || json.isNull(key)) return null
        // optBoolean gives false for a value that is neither a boolean nor "true" or "false" text.
        return json.optBoolean(key)
    }
}
