package F1

/** An analytics connection. */
interface a_2

/** An analytics connection that logs events: origin, name, parameters. */
interface b_2 : a_2 {
    fun a(origin: String, name: String, params: android.os.Bundle)
}
