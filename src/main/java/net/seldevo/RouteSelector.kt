/*
 * RouteSelector stores seven untyped fields that each method casts to its own types, so callers
 * must fill them to match the method they call. fetchConsentString and buildUrl treat them as
 * network, API, storage, locale and region objects. build reads them as registration values.
 * next() treats them as an address, a proxy list, a failed-route store and a postponed-route list,
 * with number as the index of the next proxy across calls.
 */
package net.seldevo

import com.inmobi.cmp.ChoiceCmp
import com.inmobi.cmp.model.ChoiceError
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.SocketAddress
import java.net.SocketException
import java.net.UnknownHostException
import java.util.Locale
import java.util.NoSuchElementException
import api.ConsentApi
import app.core.Dispatcher
import app.events.EventPersister
import errors.FetchException
import http.Address
import http.Route
import model.ConsentInfo
import parsing.ConsentParser
import regions.ConsentRegion
import storage.Preferences

class RouteSelector {

    // Each method reads these fields as the types it works with.
    @JvmField var number: Int = 0
    /**
     * Read as a Locale in buildUrl, a String in build and an Address in next().
     */
    @JvmField var source: Any? = null
    /**
     * Read as a Dispatcher, a String, or the failed-route Preferences in next().
     */
    @JvmField var registry: Any? = null
    @JvmField var service: Any? = null
    /**
     * Read as Preferences, a Long in build, or the List of proxies in next().
     */
    @JvmField var store: Any? = null
    /**
     * Read as a ConsentRegion or a Long. next() overwrites it with the socket addresses of the
     * proxy it is handling.
     */
    @JvmField var current: Any? = null
    /**
     * Read as a ConsentParser, a String, or the ArrayList of postponed routes in next().
     */
    @JvmField var handler: Any? = null

    // Falls back to the stored consent string when offline or when the fetch fails.
    suspend fun fetchConsentString(): Any? {
        // Offline, the error callback is notified only if one is set. The chosen string, even one
        // read from storage, is written back under key 42 before parsing.
        val consent = try {
            if (!(registry as Dispatcher).isNetworkAvailable()) {
                ChoiceCmp.callback?.onCmpError(ChoiceError.NO_CONNECTION)
                (store as Preferences).getString(42)
            } else {
                (service as ConsentApi).fetchConsent(buildUrl())
            }
        } catch (e: FetchException) {
            (store as Preferences).getString(42)
        }
        (store as Preferences).putString(42, consent)
        return (handler as ConsentParser).parse(consent)
    }

    fun buildUrl(): String {
        val consentPath: String
        // Only number 2 looks at the region. Other values go straight to the national path.
        if (number == 2) {
            val region = current as ConsentRegion
            // Region ordinals 0 to 4 map to state codes, and any other ordinal gives an empty
            // code.
            consentPath = when (region.ordinal) {
                0 -> "ca"
                1 -> "co"
                2 -> "ct"
                3 -> "ut"
                4 -> "va"
                else -> ""
            }.let {
                if (it.isNotEmpty()) {
                    // The version is set to 2 for a state path and to 1 for the national path.
                    EventPersister.version = 2
                    val version = when (region.ordinal) {
                        0 -> "ca"
                        1 -> "co"
                        2 -> "ct"
                        3 -> "ut"
                        4 -> "va"
                        else -> ""
                    }
                    // For ordinal 1 this gives "us-mspa/v1/purposes-state-co-", which buildUrl
                    // completes with "en.json".
                    String.format("us-mspa/v1/purposes-state-%s-", version)
                } else {
                    EventPersister.version = 1
                    "us-mspa/v1/purposes-national-"
                }
            }
        } else {
            EventPersister.version = 1
            consentPath = "us-mspa/v1/purposes-national-"
        }
        // Lowercasing "en" under any locale still gives "en".
        val code = "en".lowercase(source as Locale)
        return "https://cmp.inmobi.com/$consentPath$code.json"
    }

    fun build(): ConsentInfo {
        // Collects the name of each missing value. For example, number 0 with a null store gives
        // "Missing required properties: registrationStatus expiresInSecs", which check throws as
        // IllegalStateException.
        var missing = ""
        if (number == 0) {
            missing += " registrationStatus"
        }
        if ((store as Long?) == null) {
            missing += " expiresInSecs"
        }
        if ((current as Long?) == null) {
            missing += " tokenCreationEpochInSecs"
        }
        check(missing.isEmpty()) { "Missing required properties:$missing" }
        return ConsentInfo(source as String?, number, registry as String?, service as String?, store as Long, current as Long, handler as String?)
    }

    @Suppress("UNCHECKED_CAST")
    operator fun next(): Selection {
        val proxies = store as List<Proxy>
        // Throws only when every proxy has been used and no postponed routes remain.
        if (number >= proxies.size && (handler as ArrayList<Route>).isEmpty()) {
            throw NoSuchElementException()
        }

        // Collect a batch of non-failed routes for this attempt.
        val routes = ArrayList<Route>()
        // Takes proxies one at a time until one yields at least one route that has not failed
        // before.
        while (number < proxies.size) {
            val address = source as Address
            if (number >= proxies.size) {
                throw SocketException("No route to ${address.url.host}; exhausted proxy configurations: $proxies")
            }
            // Post-increment, so number always points at the next proxy still to try.
            val proxy = proxies[number++]
            val socketAddresses = ArrayList<InetSocketAddress>()
            current = socketAddresses

            val hostName: String?
            val port: Int
            // HTTP proxies are dialled at their own address. DIRECT and SOCKS use the target URL's
            // host and port.
            if (proxy.type() != Proxy.Type.DIRECT && proxy.type() != Proxy.Type.SOCKS) {
                val proxyAddress: SocketAddress = proxy.address()
                if (proxyAddress !is InetSocketAddress) {
                    throw IllegalArgumentException("Proxy.address() is not an InetSocketAddress: ${proxyAddress.javaClass}")
                }
                val inetAddress = proxyAddress.address
                // Uses the numeric address text when resolved, otherwise the unresolved host name.
                hostName = if (inetAddress == null) proxyAddress.hostName else inetAddress.hostAddress
                port = proxyAddress.port
            } else {
                hostName = address.url.host
                port = address.url.port
            }

            if (port < 1 || port > 65535) {
                throw SocketException("No route to $hostName:$port; port is out of range")
            }

            if (proxy.type() == Proxy.Type.SOCKS) {
                // SOCKS addresses stay unresolved, so the proxy does the name lookup.
                socketAddresses.add(InetSocketAddress.createUnresolved(hostName, port))
            } else {
                if (hostName == null) {
                    throw UnknownHostException("hostname == null")
                }
                val inetAddresses = try {
                    InetAddress.getAllByName(hostName).asList()
                } catch (e: NullPointerException) {
                    // A NullPointerException from the lookup is rethrown as UnknownHostException
                    // with the original as its cause.
                    throw UnknownHostException("Broken system behaviour for dns lookup of $hostName").apply { initCause(e) }
                }
                if (inetAddresses.isEmpty()) {
                    throw UnknownHostException("${address.dns} returned no addresses for $hostName")
                }
                for (inetAddress in inetAddresses) {
                    socketAddresses.add(InetSocketAddress(inetAddress, port))
                }
            }

            for (inetSocketAddress in socketAddresses) {
                val route = Route(address, proxy, inetSocketAddress)
                val routeDatabase = registry as Preferences
                // Reads of failedRoutes are made while holding the route database's lock.
                val shouldPostpone = synchronized(routeDatabase) {
                    routeDatabase.failedRoutes.contains(route)
                }
                // Postponed routes are always tried last. For example, if we have 2 proxies and all the
                // routes for proxy1 should be postponed, we'll move to proxy2. Only after we run out of
                // proxies do we attempt the previously postponed routes.
                if (shouldPostpone) {
                    (handler as ArrayList<Route>).add(route)
                } else {
                    routes += route
                }
            }

            // Later proxies are left for the next call.
            if (routes.isNotEmpty()) {
                break
            }
        }

        // If no fresh route was found, all postponed routes are returned at once and the list is
        // cleared. With two proxies whose routes all failed, the first call returns both postponed
        // sets and the next call throws NoSuchElementException.
        if (routes.isEmpty()) {
            routes += handler as ArrayList<Route>
            (handler as ArrayList<Route>).clear()
        }

        return Selection(routes)
    }
}
