package V

/** The value handed to a [y.i_2] callback. */
class a_2
