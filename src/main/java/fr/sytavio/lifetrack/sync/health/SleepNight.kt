package fr.sytavio.lifetrack.sync.health

import fr.sytavio.lifetrack.model.SleepSessionPayload
import fr.sytavio.lifetrack.model.SleepStagePayload
import fr.sytavio.lifetrack.model.WireFormats
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * One night of sleep, with its optional stage breakdown.
 *
 * The [day] hangs on the wake date, i.e. the date of [endTime].
 */
data class SleepNight(
    val startTime: Instant,
    val endTime: Instant,
    val totalSeconds: Long,
    val asleepSeconds: Long?,
    val deepSeconds: Long?,
    val lightSeconds: Long?,
    val remSeconds: Long?,
    val awakeSeconds: Long?,
    val stages: List<SleepStagePayload>,
    val title: String?,
    val originApp: String?,
) {
    /** The wake date the night is attributed to, in [zone]. */
    fun day(zone: ZoneId = WireFormats.DEFAULT_ZONE): LocalDate =
        endTime.atZone(zone).toLocalDate()

    /** The wire form of this night. */
    fun toPayload(): SleepSessionPayload = SleepSessionPayload(
        startTime = WireFormats.timestamp(startTime),
        endTime = WireFormats.timestamp(endTime),
        durationSeconds = totalSeconds,
        asleepSeconds = asleepSeconds,
        deepSeconds = deepSeconds,
        lightSeconds = lightSeconds,
        remSeconds = remSeconds,
        awakeSeconds = awakeSeconds,
        stages = stages,
        title = title,
        originApp = originApp,
    )
}
