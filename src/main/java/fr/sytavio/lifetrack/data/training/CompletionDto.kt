package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.math.roundToInt

/**
 * API-DTO für eine Erledigung. Lenient: fehlende Felder fallen auf ihre Standardwerte (`0` bzw. `null`).
 *
 * [toPerformed] bildet die Mengen-Felder (`reps`/`distance_m`/`duration_s` …) auf [CompletionValues] ab; [toExtra]
 * baut zusätzlich einen [TrainingExtraCompletion] aus dem Übungsnamen.
 */
@Serializable
data class CompletionDto(
    val id: Long = 0,
    val day: String? = null,
    @SerialName("session_item_id") val sessionItemId: Long? = null,
    @SerialName("exercise_name") val exerciseName: String? = null,
    val origin: String? = null,
    @SerialName("completed_at") val completedAt: String? = null,
    /** Server-eigene Workout-Id; `null`, wenn keine mitgeliefert wird. */
    @SerialName("workout_id") val workoutId: Long? = null,
    val sets: Int? = null,
    val reps: Int? = null,
    @SerialName("weight_kg") val weightKg: Double? = null,
    @SerialName("duration_s") val durationS: Int? = null,
    @SerialName("distance_m") val distanceM: Int? = null,
    val note: String? = null,
) {
    /**
     * Übernimmt diese Erledigung in [item]: markiert ihn erledigt, setzt den Zeitpunkt (sonst der bisherige), das
     * Quell-Badge (unbekannter Origin → manuell), [TrainingItem.completionId] (nur bei `id > 0`, sonst die bisherige)
     * sowie [TrainingItem.performed] aus den übertragenen Werten (leer → die bisherigen).
     */
    fun applyTo(item: TrainingItem): TrainingItem = item.copy(
        done = true,
        doneAt = parseInstantLenient(completedAt) ?: item.doneAt,
        doneSource = TrainingCheckSource.Companion.of(origin) ?: TrainingCheckSource.MANUAL,
        completionId = id.takeIf { it > 0 } ?: item.completionId,
        performed = toPerformed() ?: item.performed,
    )

    /** Baut einen [TrainingExtraCompletion] samt seiner [CompletionValues] oder `null`, wenn kein echter Name vorliegt. */
    fun toExtra(): TrainingExtraCompletion? {
        // Without a name that survives clean() there is nothing to show, so no extra is built.
        val name = exerciseName.clean() ?: return null
        val source = TrainingCheckSource.Companion.of(origin) ?: TrainingCheckSource.MANUAL
        // The id is passed on unchanged, even 0, unlike applyTo, which keeps the old id then.
        return TrainingExtraCompletion(completionId = id, name = name, source = source, performed = toPerformed())
    }

    /** Mappt die API-Mengen-Felder nach [CompletionValues]. `null` = komplett leer (die Erledigung ist trotzdem
     *  erledigt — nur ohne Werte). */
    fun toPerformed(): CompletionValues? {
        // duration_s is SECONDS → round to whole minutes.
        val durationMin = durationS?.takeIf { it > 0 }?.let { (it / 60.0).roundToInt() }
        // distance_m is metres → km.
        val distanceKm = distanceM?.takeIf { it > 0 }?.let { it / 1000.0 }
        // Zero or negative duration and distance are dropped before this, but short durations are
        // not: 90 s gives 2 min, 20 s gives 0 min, which still counts as a value. 2500 m gives 2.5
        // km.
        val values = CompletionValues(
            sets = sets,
            reps = reps,
            weightKg = weightKg,
            durationMin = durationMin,
            distanceKm = distanceKm,
            note = note.clean(),
        )
        // Compared against a default-built CompletionValues, so null means nothing was sent;
        // applyTo then keeps the item's previous performed values instead of wiping them.
        return values.takeIf { it != CompletionValues() }
    }
}
