/*
 * A request ends in exactly one of two ways: onSuccess with the parsed object, or onError with a
 * message that may be null.
 */
package callbacks

import org.json.JSONObject

/** Receives a JSON answer of the payment gateway sent through BarcodeWriter.sendRequest. */
interface JsonCallback {
    fun onSuccess(json: JSONObject)
    fun onError(error: String?)
}
