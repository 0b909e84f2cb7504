package qualifiers

/** Qualifies the executor for blocking work. */
annotation class Blocking

/** Qualifies the executor for short non-blocking work. */
annotation class Lightweight

/** Qualifies the executor for longer background work. */
annotation class Background

/** Qualifies the main-thread executor. */
annotation class UiThread
