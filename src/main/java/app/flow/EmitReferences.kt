package app.flow

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.FlowCollector

// The suspending emit reference seen as a plain function taking the continuation as third argument
@Suppress("UNCHECKED_CAST")
val emitReference =
    FlowCollector<Any?>::emit as Function3<FlowCollector<Any?>, Any?, Continuation<Unit>, Any?>
