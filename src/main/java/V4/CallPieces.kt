/*
 * Describes the HTTP call pipeline. An EnqueueableCall is enqueued with a callback that receives
 * either onFailure or onResponse. A BodyConverter turns the raw body into a value, and a
 * CallAdapter wraps a call into another return type, such as a CallFuture. Invocation records the
 * service method a request came from.
 */
package V4

import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.concurrent.CompletableFuture

// HTTP-call pieces that app.core.Dispatcher carries: the call, its response and callbacks, the
// body converter and the future call adapter.

/** Answer of an enqueued call. */
interface CallCallback {
    fun onFailure(call: HttpCall, throwable: Throwable)
    fun onResponse(call: HttpCall, response: CallResponse)
}

/** Converts a response body to a value. */
interface BodyConverter {
    fun convert(body: Any?): Any?
}

/** Adapts a call to another return type. */
interface CallAdapter {
    /**
     * responseType is the body type the converter must produce, and adapt wraps the call into the
     * adapted return value.
     */
    fun responseType(): Type
    fun adapt(call: EnqueueableCall): Any
}

/** An HTTP call: request() is its request. */
interface HttpCall {
    fun request(): y4.HttpRequest
}

/** A call that can be enqueued with a callback. */
interface EnqueueableCall : HttpCall {
    fun enqueue(callback: Any)
}

/** The future that a call adapter hands out for a call; cancelling it cancels nothing more. */
class CallFuture(val call: EnqueueableCall) : CompletableFuture<Any?>()

/** A response: raw the raw HTTP response, body the converted body (null when absent). */
class CallResponse(@JvmField val raw: Any, @JvmField val body: Any?)

/** The service method that a request was made for. */
class Invocation(@JvmField val method: Method)
