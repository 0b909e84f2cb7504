package V4

import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.concurrent.CompletableFuture

// HTTP-call pieces that app.core.Dispatcher carries: the call, its response and callbacks, the
// body converter and the future call adapter.

/** Answer of an enqueued call. */
interface e {
    fun e(call: c_2, throwable: Throwable)
    fun m(call: c_2, response: P_2)
}

/** Converts a response body to a value. */
interface f_2 {
    fun convert(body: Any?): Any?
}

/** Adapts a call to another return type. */
interface k_2 {
    fun h(): Type
    fun i(call: w_2): Any
}

/** An HTTP call: c() is its request. */
interface c_2 {
    fun c(): y4.z_2
}

/** A call that can be enqueued with a callback. */
interface w_2 : c_2 {
    fun o(callback: Any)
}

/** The future that a call adapter hands out for a call; cancelling it cancels nothing more. */
class g(val call: w_2) : CompletableFuture<Any?>()

/** A response: b the raw HTTP response, c the converted body (null when absent). */
class P_2(@JvmField val b: Any, @JvmField val c: Any?)

/** The service method that a request was made for. */
class o(@JvmField val a: Method)
