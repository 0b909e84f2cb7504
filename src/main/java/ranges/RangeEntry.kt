/*
 * panLength is null when the key is missing or holds JSON null. getString returns a numeric value
 * as its text.
 */
package ranges

import org.json.JSONObject

/** One card range of the gateway's BIN check ("items" entry), with the card number's length. */
class RangeEntry(json: JSONObject) {
    val panLength: String? = if (json.has("panLength") && !json.isNull("panLength")) json.getString("panLength") else null
}
