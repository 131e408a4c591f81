package fr.sytavio.lifetrack.data.journal

/**
 * Plage calorique du jour telle que fournie par le backend. LifeTrack ne
 * recalcule pas les seuils : il applique la zone calculee cote serveur
 * (`zone`) et son libelle (`zoneLabel`).
 *
 * Les seuils peuvent etre null ; l'UI doit alors afficher un etat neutre.
 *
 * Les champs `cheatDaySource`, `activityMeasuredKcal`,
 * `activityReferenceKcal`, `shiftAbsentReason` et `shiftAbsentLabel` sont
 * optionnels (null par defaut).
 */
data class CalorieRange(
    val targetKcal: Double?,
    val greenLowKcal: Double?,
    val greenHighKcal: Double?,
    val orangeLowKcal: Double?,
    val orangeHighKcal: Double?,
    val redLowKcal: Double?,
    val redHighKcal: Double?,
    val bmrKcal: Double?,
    val maintenanceKcal: Double?,
    val shiftKcal: Double,
    val shiftReasons: List<CalorieShiftReason>,
    val cheatDay: Boolean,
    val cheatDayMode: String?,
    val precisionPct: Double,
    val cheatDaySource: String? = null,
    val zone: CalorieZone,
    val zoneLabel: String,
    val intakeKcal: Double?,
    val activityMeasuredKcal: Double? = null,
    val activityReferenceKcal: Double? = null,
    val shiftAbsentReason: String? = null,
    val shiftAbsentLabel: String? = null,
) {
    /** Tous les seuils sont disponibles. */
    val hasZones: Boolean
        get() = targetKcal != null
            && greenLowKcal != null && greenHighKcal != null
            && orangeLowKcal != null && orangeHighKcal != null
            && redLowKcal != null && redHighKcal != null

    /** Le jour est en cheat-day sans objectif calorique. */
    val isFreeDay: Boolean get() = cheatDay && targetKcal == null

    /** Un decalage calorique non nul accompagne d'au moins une raison. */
    val hasShift: Boolean get() = shiftKcal != 0.0 && shiftReasons.isNotEmpty()
}
