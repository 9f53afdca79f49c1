/*
 * Holds one row of a meeting's call history: a TYPE_DATE row carries only the formatted date, and
 * a TYPE_CALL row adds time and status. Equality by value lets the list compare rows by content.
 */
package app.zalvovo

class MeetingRecordItem(
    val type: Int,
    val date: String,
    val time: String? = null,
    val status: String? = null
) {

    companion object {
        const val TYPE_CALL = 1
        const val TYPE_DATE = 0
    }

    /**
     * Two rows are equal only when all four fields match, so rows rebuilt from the same call log
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeetingRecordItem) return false
        if (type != other.type) return false
        if (date != other.date) return false
        if (time != other.time) return false
        if (status != other.status) return false
        return true
    }

    /**
     * Mixes the same four fields as equals, with null treated as zero.
     */
    override fun hashCode(): Int {
        var result = type
        result = 31 * result + date.hashCode()
        result = 31 * result + (time?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        return result
    }
}
