package O3

/** A value that must not be null was null. */
class c_2(message: String) : NullPointerException(message)
