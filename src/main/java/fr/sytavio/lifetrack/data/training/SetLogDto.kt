package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── Sync ──

@Serializable
data class SetLogDto(
    val id: Long = 0,
    @SerialName("session_item_id") val sessionItemId: Long? = null,
    @SerialName("exercise_id") val exerciseId: Long = 0,
    /** Position dans la série. */
    val index: Int = 0,
    /** Horodatage, analysé de façon tolérante. */
    @SerialName("posted_at") val postedAt: String? = null,
    val reps: Int? = null,
    @SerialName("reps_other_side") val repsOtherSide: Int? = null,
    @SerialName("duration_s") val durationS: Int? = null,
    @SerialName("weight_kg") val weightKg: Double? = null,
    @SerialName("speed_kmh") val speedKmh: Double? = null,
    val level: String? = null,
    val note: String? = null,
    @SerialName("equipment_kind") val equipmentKind: String? = null,
    @SerialName("is_unilateral") val isUnilateral: Boolean = false,
    @SerialName("total_reps") val totalReps: Int? = null,
    @SerialName("load_per_rep_kg") val loadPerRepKg: Double? = null,
    @SerialName("volume_kg") val volumeKg: Double? = null,
    val text: String = "",
) {
    /** Convertit en [LiveSet] ; les identifiants, index et mesures non positifs sont ignorés. */
    fun toSet(fallbackIndex: Int): LiveSet = LiveSet(
        id = id,
        sessionItemId = sessionItemId?.takeIf { it > 0 },
        exerciseId = exerciseId,
        index = index.takeIf { it > 0 } ?: fallbackIndex,
        postedAt = parseInstantLenient(postedAt),
        reps = reps,
        repsOtherSide = repsOtherSide,
        durationS = durationS,
        weightKg = weightKg?.takeIf { it > 0 },
        speedKmh = speedKmh?.takeIf { it > 0 },
        level = level.clean(),
        note = note.clean(),
        equipmentKind = EquipmentKind.of(equipmentKind),
        isUnilateral = isUnilateral,
        totalReps = totalReps,
        loadPerRepKg = loadPerRepKg?.takeIf { it > 0 },
        volumeKg = volumeKg?.takeIf { it > 0 },
        text = text.trim(),
    )
}
