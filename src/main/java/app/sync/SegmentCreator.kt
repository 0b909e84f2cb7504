package app.sync

// Function reference that creates the next semaphore segment.
internal class SegmentCreator private constructor() : (Long, SemaphoreSegment?) -> SemaphoreSegment {
    companion object {
        @JvmField
        val INSTANCE = SegmentCreator()
    }

    /**
     * Same as SegmentFactory: a new segment after prev, third argument 0.
     */
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment = SemaphoreSegment(id, prev, 0)
}
