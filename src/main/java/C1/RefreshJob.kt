package C1

/** The refresh job of a token refresher (c) for the named app instance. */
class RefreshJob(@JvmField val c: Any, appName: String) : Runnable {
    override fun run() {
        val refresher = c as K1.TokenRefresher
        refresher.a = System.currentTimeMillis() + refresher.b * 1000
    }
}
