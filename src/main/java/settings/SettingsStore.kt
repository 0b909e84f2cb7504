package settings

/** Consent settings kept for the TCF screen. */
class SettingsStore(val values: MutableMap<String, Any?> = HashMap())
