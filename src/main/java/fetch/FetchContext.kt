/*
 * Declares suspending loads, a timer and an awaited result, and gathers them in FetchContext.
 * Every result is an untyped Any?, so callers have to cast what they get back.
 */
package fetch

/** A suspending load of one resource. */
interface Loader {
    suspend fun load(): Any?
}

/** A timer started with an interval in milliseconds. */
interface FetchTimer {
    suspend fun start(interval: Long): Any?
}

class FetchOptions(val interval: Long)

class FetchHost(val options: FetchOptions)

/** A result that is awaited. */
interface PendingResult {
    suspend fun await(): Any?
}

/** The first-commit names of two further suspending steps. */
interface StepA {
    suspend fun a(): Any?
}

interface StepI {
    suspend fun i(): Any?
}

/** What FetchSuspendLambda runs, one member per kind. */
class FetchContext(
    val adController: Loader,
    val timer: FetchTimer,
    val host: FetchHost,
    val pendingTask: PendingResult,
    val facebookTask: StepA,
    val facebookClient: StepI,
    val adController2: Loader,
    val settingsLoader: Loader,
)
