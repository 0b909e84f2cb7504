/*
 * name() returns the lower-case step names; validate is declared first.
 */
package app.payment2

/** Steps of the MyBank request; the names are the gateway's values. */
enum class InitiateType {
    validate, initiate
}
