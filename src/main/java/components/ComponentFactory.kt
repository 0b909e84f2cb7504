/*
 * A fun interface, so a lambda can serve as the factory.
 */
package components

/**
 * Makes one component from the others held by a container.
 */
fun interface ComponentFactory {
    fun create(container: ComponentContainer): Any
}
