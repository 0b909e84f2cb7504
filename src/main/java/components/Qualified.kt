package components

/**
 * A component type together with the qualifier annotation that tells its variants apart.
 */
data class Qualified(val qualifier: Class<out Annotation>, val type: Class<*>)
