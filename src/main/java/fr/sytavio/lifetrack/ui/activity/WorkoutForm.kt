package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.data.activity.Workout
import fr.sytavio.lifetrack.data.activity.WorkoutDraft
import fr.sytavio.lifetrack.data.training.TrainingSportType
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.roundToInt

// ─────────────────────────────────────────────────────────────────────────────
// FORMULAIRE (état de l'éditeur)
// ─────────────────────────────────────────────────────────────────────────────

/**
 * État de l'éditeur d'une séance manuelle : heure de début/fin à la minute
 * près — les deux sont OBLIGATOIRES —, type de sport, libellé libre
 * [label], et mesures optionnelles (kcal/distance/FC moy) laissées vides
 * plutôt que saisies à zéro. `workoutId != null` = édition d'une séance
 * existante ; `null` = création.
 *
 * `showsTimeError` et `showsOrderError` indiquent s'il faut afficher
 * respectivement l'erreur d'heure invalide et l'erreur « Fin avant le
 * début ».
 */
data class WorkoutForm(
    val workoutId: Long? = null,
    val sportType: TrainingSportType = TrainingSportType.STRENGTH,
    val label: String = "",
    val date: LocalDate = LocalDate.of(1970, 1, 1),
    val start: String = "",
    val end: String = "",
    val kcal: String = "",
    val distanceKm: String = "",
    val avgHr: String = "",
    val note: String = "",
    val saving: Boolean = false,
    val showsTimeError: Boolean = false,
    val showsOrderError: Boolean = false,
) {
    val isNew: Boolean get() = workoutId == null

    /**
     * Compose le brouillon d'ajout/édition, ou `null` si l'heure de début
     * ou de fin est absente/illisible.
     */
    fun toDraft(zone: ZoneId): WorkoutDraft? {
        val startTime = parseTime(start) ?: return null
        val endTime = parseTime(end) ?: return null
        // atZone moves a local time that falls in a daylight-saving gap later by the gap length,
        // and puts an ambiguous one on the earlier offset.
        val startedAt = date.atTime(startTime).atZone(zone).toInstant()
        // Une fin inférieure ou égale au début est placée au lendemain.
        val endDate = if (endTime <= startTime) date.plusDays(1) else date
        // Example: 22:30 to 01:15 gives 2 h 45 min, and equal times give a full 24 hours.
        val endedAt = endDate.atTime(endTime).atZone(zone).toInstant()
        // Bad optional measures become null rather than failing the draft. A heart rate outside
        // 1..250 is dropped, and distance is rounded to whole metres, so 5.2567 km gives 5257 m.
        return WorkoutDraft(
            startedAt = startedAt,
            endedAt = endedAt,
            sportType = sportType.wire,
            sportLabel = label.trim().ifEmpty { null },
            kcal = kcal.toPositiveDouble(),
            distanceM = distanceKm.toPositiveDouble()?.let { (it * 1000.0).roundToInt() },
            avgHr = avgHr.trim().toIntOrNull()?.takeIf { it in 1..250 },
            note = note.trim().ifEmpty { null },
        )
    }

    companion object {
        fun blank(date: LocalDate) = WorkoutForm(date = date)

        fun of(workout: Workout, zone: ZoneId): WorkoutForm {
            // Only the start's date is kept, and toDraft rebuilds the end day from the times
            // alone. kcal keeps its decimals, so 312.7 gives "312.7".
            val start = workout.startedAt.atZone(zone)
            val end = workout.endedAt.atZone(zone)
            return WorkoutForm(
                workoutId = workout.id,
                sportType = TrainingSportType.of(workout.sportType) ?: TrainingSportType.OTHER,
                label = workout.sportLabel.orEmpty(),
                date = start.toLocalDate(),
                start = formatTime(start.toLocalTime()),
                end = formatTime(end.toLocalTime()),
                kcal = workout.kcal?.let { trimmed(it) }.orEmpty(),
                distanceKm = workout.distanceKm?.let { trimmed(it) }.orEmpty(),
                avgHr = workout.avgHr?.toString().orEmpty(),
                note = workout.note.orEmpty(),
            )
        }
    }
}
