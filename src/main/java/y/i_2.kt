package y

/** A callback that takes one [V.a_2] value. */
interface i_2 {
    fun c(value: V.a_2?)
}
