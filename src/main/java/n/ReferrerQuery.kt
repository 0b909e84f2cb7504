package n

/** Install-referrer query of MultiTaskRunnable 7: b is the package name, c the referrer client. */
class ReferrerQuery {
    @JvmField
    var b: Any? = null
    @JvmField
    var c: Any? = null
}
