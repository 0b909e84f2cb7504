package T1

/** Crash-report settings in force when an uncaught exception is handled. */
class CrashSettings
