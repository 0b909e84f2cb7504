package app.sync

// Function reference that creates the next semaphore segment.
internal class SegmentFactory private constructor() : (Long, SemaphoreSegment?) -> SemaphoreSegment {
    /**
     * Stateless: every call builds a new segment linked to prev, third argument 0.
     */
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment = SemaphoreSegment(id, prev, 0)

    companion object {
        @JvmField
        val INSTANCE = SegmentFactory()
    }
}
