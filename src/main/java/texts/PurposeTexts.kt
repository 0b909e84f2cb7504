package texts

/** Texts and links of the TCF screen. */
class PurposeTexts(val policyUrl: String = "")
