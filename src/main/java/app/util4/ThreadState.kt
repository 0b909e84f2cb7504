package app.util4

/**
 * The thread-context state carried through a CombineOperation fold.
 */
class ThreadState
