package fr.sytavio.lifetrack.data.training

/** Kind of a training reminder: on the session's day or the day before. */
enum class ReminderKind(val wire: String) {
    SESSION_DAY("session_day"),
    DAY_BEFORE("day_before");

    companion object {
        /** Case and outer spaces are ignored; null or unknown values give SESSION_DAY. */
        fun of(raw: String?): ReminderKind {
            val key = raw?.trim()?.lowercase()
            return entries.firstOrNull { it.wire == key } ?: SESSION_DAY
        }
    }
}
