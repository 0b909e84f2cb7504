package config

/** Defaults of the consent tool's configuration. */
object CMPConfigDefaults {
    /** The US region assumed when none is configured: none of the states with their own law. */
    const val DefaultRegion = ""
}
