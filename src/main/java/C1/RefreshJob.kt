package C1

/** The refresh job of a token refresher (c) for the named app instance. */
class a_2(@JvmField val c: Any, appName: String) : Runnable {
    override fun run() {
        val refresher = c as K1.h
        refresher.a = System.currentTimeMillis() + refresher.b * 1000
    }
}
