package G

/** What app.core.Dispatcher kind 4 pools (obtainBuffer, recycle); nothing reads it. */
class WriteLock
