/*
 * Two untyped fields, exposed to Java as plain fields through JvmField and null until set.
 */
package n

/** Install-referrer query of MultiTaskRunnable 7: packageName is the package name, referrer the referrer client. */
class ReferrerQuery {
    @JvmField
    var packageName: Any? = null
    @JvmField
    var referrer: Any? = null
}
