package fr.sytavio.lifetrack.ui.journal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.activity.Workout
import fr.sytavio.lifetrack.data.journal.DaySummary
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * The day's activity as the journal shows it, read-only: burned kcal, steps and distance when
 * known, then the day's workouts. With none of these it says there was no activity, in words
 * for today or for a past day.
 */
@Composable
fun JournalActivityCard(
    dailySummary: DaySummary?,
    workouts: List<Workout>,
    isToday: Boolean,
    modifier: Modifier = Modifier,
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Column(
            modifier = Modifier.padding(LifeTrackSpacing.insideCard),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        ) {
            Text(stringResource(R.string.journal_activity_title), style = MaterialTheme.typography.titleMedium)
            val burned = dailySummary?.burnedKcal
            val steps = dailySummary?.steps
            val distance = dailySummary?.distanceM
            if (workouts.isEmpty() && burned == null && steps == null && distance == null) {
                Text(
                    stringResource(if (isToday) R.string.journal_activity_none else R.string.journal_activity_none_past),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            burned?.let {
                ActivityFigure(
                    stringResource(R.string.journal_activity_burned),
                    stringResource(R.string.activity_workout_kcal, LifeTrackFormat.integer(it)),
                )
            }
            steps?.let {
                ActivityFigure(stringResource(R.string.journal_activity_steps), LifeTrackFormat.integer(it))
            }
            distance?.let {
                ActivityFigure(
                    stringResource(R.string.journal_activity_distance),
                    stringResource(R.string.activity_workout_distance, LifeTrackFormat.decimal(it / 1000.0, 1)),
                )
            }
            workouts.forEach { WorkoutLine(it) }
            Text(
                stringResource(R.string.journal_activity_readonly),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun ActivityFigure(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth()) {
        Text(
            label,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}

/** One workout: its sport, then its duration and, when known, its kcal. */
@Composable
private fun WorkoutLine(workout: Workout) {
    Column {
        Text(
            workout.sportLabel?.takeIf { it.isNotBlank() } ?: stringResource(R.string.journal_workout_unnamed),
            style = MaterialTheme.typography.titleSmall,
        )
        val duration = workoutDuration(workout.duration)
        Text(
            workout.kcal?.let {
                stringResource(R.string.journal_workout_supporting, duration, LifeTrackFormat.integer(it))
            } ?: stringResource(R.string.journal_workout_supporting_no_kcal, duration),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
