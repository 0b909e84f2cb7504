package fetch

// kind selects which of the context's suspending loads this lambda runs.
class FetchSuspendLambda(
    private val kind: Int,
    private val context: FetchContext,
) {

    /**
     * Any kind outside 0 to 5 runs the settings loader, so an unknown kind never throws.
     */
    suspend fun invokeSuspend(): Any? {
        return when (kind) {
            0 -> context.adController.load()
            1 -> context.timer.start(context.host.options.interval)
            2 -> context.pendingTask.await()
            3 -> context.facebookTask.a()
            4 -> context.facebookClient.i()
            5 -> context.adController2.load()
            else -> context.settingsLoader.load()
        }
    }
}
