package v4

/** The US-privacy (MSPA) configuration: its consent sections. */
class MspaConfig(var sections: List<MspaSection>? = null)
