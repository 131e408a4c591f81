package fr.sytavio.lifetrack.data.training

import java.time.Instant

/** A set logged in the running session. */
data class LiveSet(
    val id: Long,
    val sessionItemId: Long?,
    val exerciseId: Long,
    val index: Int,
    val postedAt: Instant? = null,
    val reps: Int? = null,
    val repsOtherSide: Int? = null,
    val durationS: Int? = null,
    val weightKg: Double? = null,
    val speedKmh: Double? = null,
    val level: String? = null,
    val note: String? = null,
    val equipmentKind: EquipmentKind? = null,
    val isUnilateral: Boolean = false,
    val totalReps: Int? = null,
    val loadPerRepKg: Double? = null,
    val volumeKg: Double? = null,
    val text: String,
)
