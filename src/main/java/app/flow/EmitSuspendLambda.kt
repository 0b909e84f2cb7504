/*
 * Wraps a collector's emit as a suspend lambda forwarding values.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector

fun emitSuspendLambda(collector: FlowCollector<Any?>): suspend (Any?) -> Unit =
    { value -> collector.emit(value) }
