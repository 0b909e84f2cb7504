package config

/** The consent portal's settings: which privacy strings to write (a PrivacyEncodingMode value). */
class PortalConfig(var privacyEncodingMode: String = "TCF")

/** The consent configuration in use. */
class ConfigHolder(val portalConfig: PortalConfig = PortalConfig())
