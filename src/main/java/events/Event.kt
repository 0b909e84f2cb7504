package events

/**
 * A recorded app event: its type code and when it happened (epoch milliseconds).
 */
class Event(val eventType: Int, val timestamp: Long)
