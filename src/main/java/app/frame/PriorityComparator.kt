/*
 * Orders frames by ascending priority.
 */
package app.frame

object PriorityComparator : Comparator<FrameData> {
    override fun compare(
        a: FrameData,
        b: FrameData
    ): Int {
        // A missing attribute or priority counts as 0, so priorities 2, null and -1 sort as -1,
        // null, 2.
        return (a.attribute?.priority ?: 0).compareTo(b.attribute?.priority ?: 0)
    }
}
