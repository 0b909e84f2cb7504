/*
 * Sets the refresher's nextRefreshTime to now plus delaySeconds in milliseconds, so a 30 s delay
 * gives now + 30000.
 */
package C1

/** The refresh job of a token refresher ([refresher]) for the named app instance. */
class RefreshJob(@JvmField val refresher: Any, appName: String) : Runnable {
    override fun run() {
        val refresher = refresher as K1.TokenRefresher
        refresher.nextRefreshTime = System.currentTimeMillis() + refresher.delaySeconds * 1000
    }
}
