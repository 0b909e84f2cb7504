package O3

/** A value that must not be null was null. */
class NullValueException(message: String) : NullPointerException(message)
