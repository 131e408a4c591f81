/*
 * Renders the sleep and heart-rate health cards from a nullable daily summary. When the summary is
 * missing, or lacks that kind of data, each card shows the status-dependent empty message instead.
 * The sleep card stacks the night totals, then either a no-stages note or a Canvas bar from
 * StageBar with one row per stage. StageBar, sleepStageColors and SLEEP_STAGE_LABELS all rely on
 * the same stage index order, and frenchDuration formats every duration shown.
 */
package fr.sytavio.lifetrack.ui.health

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.health.DailyHealthSummary
import fr.sytavio.lifetrack.ui.common.LabelledValue
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.theme.LifeTrackFigures

/**
 * Carte sommeil : durée totale, durée endormie, et la répartition par phase
 * dans une barre segmentée, avec le détail des phases en plus petit juste
 * dessous. Sans détail des phases, on le dit plutôt que d'afficher une barre
 * vide.
 */
@Composable
fun SleepCard(
    summary: DailyHealthSummary?,
    status: HealthTypeStatus,
    modifier: Modifier = Modifier,
    /** Vrai si les données affichées ne sont que locales : une note sobre est ajoutée sous la carte. */
    stale: Boolean = false,
) {
    SectionCard(titleRes = R.string.health_sleep_title, modifier = modifier) {
        // return@SectionCard leaves only the card's content lambda, so the title still shows; past
        // this check the summary is smart-cast to non-null.
        if (summary == null || !summary.hasSleep) {
            Text(
                stringResource(status.emptyMessageRes()),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            return@SectionCard
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom,
        ) {
            Column {
                Text(
                    stringResource(R.string.health_sleep_last_night),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(frenchDuration(summary.sleepMinutes), style = LifeTrackFigures.large)
            }
            // The asleep column is added only when that value is known, so the row then holds just
            // the total on the left.
            if (summary.asleepMinutes != null) {
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        stringResource(R.string.health_sleep_asleep),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(frenchDuration(summary.asleepMinutes), style = LifeTrackFigures.small)
                }
            }
        }

        // Sans détail des phases, une simple mention ; sinon une barre
        // segmentée et une ligne par phase de durée non nulle.
        val stages = summary.stageMinutes
        // A null list means no stage breakdown; any non-null list, even one of zeros, takes the
        // bar branch.
        if (stages == null) {
            Text(
                stringResource(R.string.health_sleep_no_stages),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            StageBar(stages, sleepStageColors())
            // Index i picks the label from SLEEP_STAGE_LABELS, so the stage list must follow its
            // order; an index past 3 would throw there. Zero-minute stages get no row, matching
            // the bar, which skips them too.
            stages.forEachIndexed { i, minutes ->
                if (minutes > 0) LabelledValue(SLEEP_STAGE_LABELS[i], frenchDuration(minutes))
            }
        }
        // Note discrète en sous-ligne quand les données ne sont que locales.
        if (stale) {
            Text(
                stringResource(R.string.health_local_only),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Shows resting, average, min and max rates in that fixed order, each row only when its value is
 * non-null, all suffixed with the same bpm unit; unlike SleepCard it has no local-only note.
 */
@Composable
fun HeartRateCard(
    summary: DailyHealthSummary?,
    status: HealthTypeStatus,
    modifier: Modifier = Modifier,
) {
    SectionCard(titleRes = R.string.health_heart_title, modifier = modifier) {
        if (summary == null || !summary.hasHeartRate) {
            Text(
                stringResource(status.emptyMessageRes()),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            return@SectionCard
        }
        // The unit is read once and reused in every row below.
        val bpm = stringResource(R.string.health_unit_bpm)
        // Only the resting rate carries the measured-or-estimated line, chosen from
        // heartRateRestingMeasured.
        summary.heartRateResting?.let {
            LabelledValue(
                R.string.health_heart_resting,
                "${LifeTrackFormat.integer(it)} $bpm",
            )
            // Note placée SOUS la valeur : mesurée ou estimée, pour qu'un
            // nombre estimé ne passe jamais pour une mesure.
            Text(
                stringResource(
                    if (summary.heartRateRestingMeasured) R.string.health_heart_resting_measured
                    else R.string.health_heart_resting_estimated
                ),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        summary.heartRateAvg?.let {
            LabelledValue(
                R.string.health_heart_avg,
                "${LifeTrackFormat.integer(it)} $bpm",
            )
        }
        summary.heartRateMin?.let {
            LabelledValue(
                R.string.health_heart_min,
                "${LifeTrackFormat.integer(it)} $bpm",
            )
        }
        summary.heartRateMax?.let {
            LabelledValue(
                R.string.health_heart_max,
                "${LifeTrackFormat.integer(it)} $bpm",
            )
        }
    }
}

/**
 * Order is deep, light, REM, awake; sleepStageColors and the stage minutes list must use the same
 * order.
 */
private val SLEEP_STAGE_LABELS = listOf(
    R.string.health_sleep_stage_deep,
    R.string.health_sleep_stage_light,
    R.string.health_sleep_stage_rem,
    R.string.health_sleep_stage_awake,
)

/**
 * Barre horizontale segmentée dessinée sur Canvas, largeurs proportionnelles
 * aux minutes. Chaque segment à 0 minute est simplement sauté.
 */
@Composable
private fun StageBar(stageMinutes: List<Int>, colors: List<Color>) {
    // coerceAtLeast(1) keeps the division below finite: for [0, 0, 0, 0] the total becomes 1,
    // every segment is skipped and only the track is drawn. For [90, 180, 60, 30] the total is 360
    // and the deep segment takes a quarter of the width.
    val total = stageMinutes.sum().coerceAtLeast(1)
    val track = MaterialTheme.colorScheme.surfaceContainerHighest
    // The card title becomes the bar's only accessible description, replacing any semantics of the
    // drawing.
    val description = stringResource(R.string.health_sleep_title)
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(14.dp)
            .clearAndSetSemantics {
                contentDescription = description
            },
    ) {
        val radius = CornerRadius(size.height / 2, size.height / 2)
        // The full-width track is drawn first so the stage segments paint over it.
        drawRoundRect(color = track, topLeft = Offset.Zero, size = size, cornerRadius = radius)
        var x = 0f
        stageMinutes.forEachIndexed { i, minutes ->
            if (minutes <= 0) return@forEachIndexed
            val width = size.width * (minutes.toFloat() / total)
            // A stage with no matching color falls back to the track color and blends into the
            // background.
            val color = colors.getOrElse(i) { track }
            drawRoundRect(color = color, topLeft = Offset(x, 0f), size = Size(width, size.height), cornerRadius = radius)
            // x accumulates the widths drawn so far, so segments are laid left to right in list
            // order.
            x += width
        }
    }
}

@Composable
private fun sleepStageColors(): List<Color> {
    // Colors are read from the current theme, which is why this must be a composable call.
    val scheme = MaterialTheme.colorScheme
    return listOf(
        scheme.primary, // profond
        scheme.primary.copy(alpha = 0.55f), // léger
        scheme.tertiary, // paradoxal
        scheme.outline, // éveil
    )
}

/** Formate des minutes en durée : heures et minutes sur deux chiffres, ou minutes seules. */
@Composable
fun frenchDuration(minutes: Int?): String {
    // A null duration shows the shared unknown-value text rather than a number.
    if (minutes == null) return stringResource(R.string.stats_kpi_unknown)
    // Example: 425 gives h = 7 and m = 5, sent as "7" and "05" to the hours-and-minutes string; 45
    // gives h = 0 and falls to the minutes-only string with "45".
    val h = minutes / 60
    val m = minutes % 60
    return if (h > 0) {
        // Minutes under 10 get a leading zero only in the hours form; the minutes-only form uses
        // the plain number.
        stringResource(R.string.health_duration_hours_minutes, h.toString(), m.let { if (it < 10) "0$it" else "$it" })
    } else {
        stringResource(R.string.health_duration_minutes, m.toString())
    }
}
