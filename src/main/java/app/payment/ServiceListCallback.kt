/*
 * Parses a service-list JSON response into BankService entries on the caller's list and reports
 * back through the activity. Success requires the code string "200". Otherwise the message, if
 * there is one, goes to onError, which posts DelayedAction 18 on the UI thread.
 */
package app.payment

import android.util.Log
import callbacks.DelayedAction
import callbacks.JsonCallback
import com.velneto.payment.PaymentActivity
import json.JsonFields
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import task.TaskRunnable

/**
 * Fills serviceList from the "result" array, one BankService per service, then posts action 23 to
 * the UI thread.
 */
class ServiceListCallback(
    var activity: PaymentActivity,
    var serviceList: ArrayList<BankService>,
    var holder: Ref.ObjectRef<Any?>
) :
    JsonCallback {

    override fun onSuccess(jsonObject: JSONObject) {
        if (jsonObject.getString("code") == "200") {
            // Entries collect in a local list and join serviceList only after the loop. A
            // JSONException from a missing key therefore leaves serviceList unchanged.
            val services = ArrayList<BankService>()
            jsonObject.getJSONArray("result")
            val results = jsonObject.getJSONArray("result")
            val serviceCount = results.length()
            var i = 0
            while (i < serviceCount) {
                val service = results.getJSONObject(i)
                val serviceResult = BankService().apply {
                    serviceId = ""
                    country = ""
                    serviceAliases = ArrayList()
                    serviceId = JsonFields.readString(
                        "serviceId",
                        service
                    )
                    country = JsonFields.readString(
                        "country",
                        service
                    )
                    service.getJSONArray("serviceAlias")
                    val alias = service.getJSONArray("serviceAlias")
                    val count = alias.length()
                    var j = 0
                    while (j < count) {
                        val input = alias.getJSONObject(j)
                        // Each alias is the name, a space and the country, so name "Bank" with
                        // country "IT" gives "Bank IT". ItemClickListener matches tapped items
                        // against these strings.
                        val serviceName = input.getString("name") + " " + country
                        serviceAliases.add(serviceName)
                        j++
                    }
                }
                services.add(serviceResult)
                Log.e("serviceAlias", results.getJSONObject(i).toString())
                // services[i] is this loop's group, since exactly one is added per pass.
                Log.e("ServiceId", services[i].serviceId)
                i++
            }
            serviceList.addAll(services)
            activity.runOnUiThread(TaskRunnable(this, 23))


        } else {
            var error = ""
            if (jsonObject.has("message")) {
                try {
                    error = jsonObject.getString("message")
                    // A JSON null read as a string gives "null", which is treated as no message. A
                    // read failure also leaves the message empty.
                    if (error == "null") {
                        error = ""
                    }
                } catch (_: JSONException) {
                }
            }
            onError(error)
        }
        // This runs after both the success path and the error path.
        activity.updateUiOnMainThread()
    }


    override fun onError(error: String?) {
        val action = DelayedAction(18, this, error)
        activity.runOnUiThread(action)
    }
}
