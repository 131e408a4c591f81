package fr.sytavio.lifetrack.data.repair

import java.time.Duration
import java.time.Instant

/**
 * Une séance dont la dépense calorique semble sous-déclarée.
 */
data class SuspectWorkout(
    val id: Long,
    val externalId: String?,
    val source: String,
    val startedAt: Instant,
    val duration: Duration,
    val sportType: String,
    val sportLabel: String?,
    /** Calories enregistrées, si présentes. */
    val kcal: Double?,
    /** kcal/min enregistré, si calculable. */
    val kcalPerMin: Double?,
    /** Dépense minimale attendue, en kcal. */
    val expectedMinKcal: Double,
    /** Raison de la suspicion. */
    val reason: String,
)
