package L1

/** A call answered with a non-2xx HTTP status. */
class HttpStatusException(@JvmField val response: V4.CallResponse) : RuntimeException("HTTP " + ((response.raw as? y4.RawResponse)?.code ?: 0))
