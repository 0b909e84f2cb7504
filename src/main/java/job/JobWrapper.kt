package job

/** The job service that measurement upload jobs run in. */
class JobWrapper(val service: Any)
