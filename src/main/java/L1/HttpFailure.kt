package L1

/** A call answered with a non-2xx HTTP status. */
class l_2(@JvmField val response: V4.P_2) : RuntimeException("HTTP " + ((response.b as? y4.D_2)?.code ?: 0))
