/*
 * Wraps a nested Config whose regionType and skipStateCheck are fixed at construction.
 */
package portal

/** The consent portal's configuration of the US regulation: national only, or states too. */
class PortalConfig(val config: Config) {
    class Config(val regionType: String, val skipStateCheck: Boolean)
}
