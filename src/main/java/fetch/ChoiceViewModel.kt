/*
 * A plain mutable flag that stays false until something sets it.
 */
package fetch

/** The consent screen's state: whether its data has been loaded. */
class ChoiceViewModel {
    var loaded = false
}
