package k4

/** The heap that holds S nodes. */
typealias T_2 = app.util4.MinHeap
