package app.payment

import android.util.Log
import com.velneto.payment.PaymentActivity
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import kotlin.jvm.internal.Ref

/**
 * Fills serviceList from the "result" array, one CardGroup per service, then posts action 23 to
 * the UI thread.
 */
class ServiceListCallback(
    var activity: PaymentActivity,
    private var serviceList: ArrayList<CardGroup>,
    private var executionId: Ref.ObjectRef<*>
) :
    JsonCallback {

    override fun onResponse(jsonObject: JSONObject) {
        val activity2: PaymentActivity = activity
        // The code is compared as a string; anything other than "200" is reported as an error.
        if (jsonObject.getString("code") == "200") {
            val tempArray = ArrayList<CardGroup>()
            jsonObject.getJSONArray("result")
            val serviceAliasJSON = jsonObject.getJSONArray("result")
            val theCount = serviceAliasJSON.length()
            var i = 0
            while (i < theCount) {
                val service = serviceAliasJSON.getJSONObject(i)
                val serviceResult = CardGroup().apply {
                    serviceId = ""
                    country = ""
                    serviceAliases = ArrayList()
                    serviceId = JsonUtils.getString(
                        "serviceId",
                        service
                    )
                    country = JsonUtils.getString(
                        "country",
                        service
                    )
                    service.getJSONArray("serviceAlias")
                    val alias = service.getJSONArray("serviceAlias")
                    val count = alias.length()
                    var j = 0
                    while (j < count) {
                        val input = alias.getJSONObject(j)
                        // Each alias is labelled with its country, e.g. name "Pay" and country
                        // "IT" give "Pay IT".
                        val serviceName = input.getString("name") + " " + country
                        serviceAliases.add(serviceName)
                        j++
                    }
                }
                tempArray.add(serviceResult)
                Log.e("serviceAlias", serviceAliasJSON.getJSONObject(i).toString())
                // tempArray[i] is this loop's group, since exactly one is added per pass.
                Log.e("ServiceId", tempArray[i].serviceId)
                i++
            }
            // Added only after every entry parsed, so a JSONException midway leaves serviceList
            // unchanged.
            serviceList.addAll(tempArray)
            val i1 = TaskRunnable(this, 23)
            activity2.runOnUiThread(i1)


        } else {
            var error = ""
            if (jsonObject.has("message")) {
                try {
                    error = jsonObject.getString("message")
                    // A JSON null reads back as the text "null"; it is shown as an empty message.
                    if (error == "null") {
                        error = ""
                    }
                } catch (_: JSONException) {
                }
            }
            showError(error)
        }
        // Runs on both paths, after the result or the error has been posted.
        activity2.updateUiOnMainThread()
    }


    override fun showError(error: String?) {
        val i = DelayedAction(18, this, error)
        activity.runOnUiThread(i)
    }
}
