/*
 * Looks components up by type plus qualifier annotation and returns an untyped, nullable result.
 */
package components

/**
 * Hands out components by qualified type.
 */
interface ComponentContainer {
    fun get(qualified: Qualified): Any?
}
