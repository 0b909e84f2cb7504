package V

/** The value handed to a [y.ValueCallback] callback. */
class CallbackValue
