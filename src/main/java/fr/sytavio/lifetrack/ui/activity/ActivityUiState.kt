package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.activity.ActivityCalibration
import fr.sytavio.lifetrack.data.activity.DayActivity
import fr.sytavio.lifetrack.data.activity.DayEnergy
import fr.sytavio.lifetrack.data.activity.StepsGoal
import fr.sytavio.lifetrack.data.activity.Workout
import fr.sytavio.lifetrack.model.WireFormats
import fr.sytavio.lifetrack.sync.BackgroundReliability
import fr.sytavio.lifetrack.sync.HealthConnectAvailability
import fr.sytavio.lifetrack.sync.SyncFailure
import fr.sytavio.lifetrack.sync.SyncOutcome
import fr.sytavio.lifetrack.sync.SyncPhase
import fr.sytavio.lifetrack.sync.SyncState
import fr.sytavio.lifetrack.sync.health.DailyHealthSummary
import fr.sytavio.lifetrack.ui.health.HealthPanelUi
import fr.sytavio.lifetrack.ui.main.MainUiState
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Input is trimmed and lowercased first, so " Running " still maps to sport_running. Blank or
 * unlisted types fall back to sport_other.
 */
fun sportLabelRes(sportType: String): Int = when (sportType.trim().lowercase()) {
    "running" -> R.string.sport_running
    "treadmill_run" -> R.string.sport_treadmill_run
    "cycling" -> R.string.sport_cycling
    "walking" -> R.string.sport_walking
    "treadmill_walk" -> R.string.sport_treadmill_walk
    "hiking" -> R.string.sport_hiking
    "strength" -> R.string.sport_strength
    "yoga" -> R.string.sport_yoga
    "hiit" -> R.string.sport_hiit
    "swimming" -> R.string.sport_swimming
    else -> R.string.sport_other
}

/**
 * État d'affichage de l'écran Activité : le jour affiché et ses entraînements,
 * l'état de sync (partagé avec l'accueil), le panneau santé, l'éventuelle
 * erreur et les formulaires ou confirmations ouverts.
 *
 * Bilan énergétique : [energy] est optionnel et indépendant de [today].
 * [fallbackActiveKcal] sert de repli quand le bilan manque.
 */
data class ActivityUiState(
    val loading: Boolean = true,
    val today: DayActivity? = null,
    val workouts: List<Workout> = emptyList(),
    val sync: SyncState = SyncState(),
    val reliability: BackgroundReliability? = null,
    val health: HealthPanelUi = HealthPanelUi(),
    val date: LocalDate = LocalDate.of(1970, 1, 1),
    val syncing: Boolean = false,
    val error: String? = null,
    val staleLabel: String? = null,
    val now: Instant = Instant.EPOCH,
    val bmrKcalPerDay: Double? = null,
    val zone: ZoneId = WireFormats.DEFAULT_ZONE,
    /** Formulaire d'entraînement ouvert, le cas échéant. */
    val workoutForm: WorkoutForm? = null,
    /** Confirmation de suppression d'entraînement ouverte. */
    val workoutPendingDeletion: Boolean = false,
    /** Explication « comment c'est calculé » dépliée. */
    val energyExpanded: Boolean = false,
    /** Notice sur le bilan énergétique affichée. */
    val energyNoticeVisible: Boolean = false,
    /** Détail d'un entraînement ouvert, le cas échéant. */
    val workoutDetail: WorkoutDetailUi? = null,
    /** Réglage de calibration de l'activité. */
    val calibration: ActivityCalibration? = null,
    /** Formulaire du réglage de calibration. */
    val calibrationForm: CalibrationForm? = null,
    /** Objectif quotidien de pas, absent s'il n'est pas réglé. */
    val stepsGoal: StepsGoal? = null,
    /** Formulaire du réglage de l'objectif de pas, absent s'il est fermé. */
    val stepsGoalForm: StepsGoalForm? = null,
    /** Identifiant de l'observation en attente de suppression. */
    val observationPendingDeletion: Long? = null,
    /** Notice d'entraînement à afficher, le cas échéant. */
    val workoutNotice: Int? = null,
) {
    /** Le jour a-t-il une activité à montrer ? */
    val hasToday: Boolean get() = today != null && !today.isEmpty

    /** Bilan énergétique du jour, s'il existe. */
    val energy: DayEnergy? get() = today?.energy

    /** Repli : l'actif porté par le jour lui-même, hors bilan. */
    val fallbackActiveKcal: Double? get() = today?.activeKcal

    /**
     * Chiffre d'actif affiché : celui du bilan s'il est là, sinon le repli.
     * Absent tant qu'aucun des deux n'est disponible.
     */
    val activeKcal: Double?
        get() = energy?.activeKcal ?: fallbackActiveKcal

    /** Actif mesuré non calibré du jour. */
    val measuredActiveKcal: Double?
        get() = energy?.calibration?.activeKcalUncalibrated

    /** Résumé de la dernière nuit. */
    val lastNight: DailyHealthSummary? get() = health.lastNight(date)

    /** Dernier rythme cardiaque du jour. */
    val heartRateToday: DailyHealthSummary? get() = health.latestHeartRate(date)

    /** La nuit affichée est-elle une vieille nuit ? */
    val nightIsStale: Boolean get() = health.isStaleNight(date)

    /** Enregistrements en attente de synchronisation. */
    val pendingRecords: Int get() = sync.pendingRecords

    /** Une synchronisation est-elle en cours ? */
    val isSyncing: Boolean
        get() =
            syncing ||
                sync.phase == SyncPhase.PREPARING ||
                sync.phase == SyncPhase.READING ||
                sync.phase == SyncPhase.UPLOADING

    /**
     * La synchro immédiate est-elle proposable ? Faux pendant une synchro en
     * cours ; sinon il faut une sync configurée et Health Connect disponible.
     */
    val canSyncNow: Boolean
        get() = !isSyncing && sync.configured && sync.healthConnect == HealthConnectAvailability.AVAILABLE

    /** Cause nommée de la dernière tentative ratée, si tel est le résultat. */
    val lastFailure: SyncFailure?
        get() = (sync.lastOutcome as? SyncOutcome.Failure)?.failure

    /** Message du serveur lors du dernier échec, rogné, absent s'il est vide. */
    val lastFailureServerMessage: String?
        get() = (sync.lastOutcome as? SyncOutcome.Failure)?.serverMessage?.trim()?.takeIf { it.isNotEmpty() }

    /** Ligne résumée : opérationnel ou le blocage à signaler. */
    val syncSummaryRes: Int
        get() =
            when {
                // Branches are tested in order and the first match wins, so a missing
                // configuration is reported before any Health Connect or permission problem, even
                // when those also apply. Moving this branch lower would hide the "not configured"
                // message behind a permissions message.
                !sync.configured -> R.string.activity_sync_not_configured
                // Any Health Connect state other than AVAILABLE shows the same permissions-missing
                // message as refused permissions. Because this branch comes before the permission
                // check, permissionsGranted is never consulted while Health Connect is
                // unavailable. This matches the availability condition in canSyncNow.
                sync.healthConnect != HealthConnectAvailability.AVAILABLE -> R.string.activity_sync_permissions_missing
                // This branch is reached only when sync is configured and Health Connect is
                // AVAILABLE. Passing it leads to the operational message. The summary looks only
                // at configuration, availability and permissions: neither lastOutcome nor a sync
                // in progress changes it, so a failed last attempt still reads as operational
                // here. Failures are exposed separately through lastFailure and
                // lastFailureServerMessage.
                !sync.permissionsGranted -> R.string.activity_sync_permissions_missing
                else -> R.string.activity_sync_operational
            }

    /** Vue écran d'accueil : même état de sync, fiabilité et horloge. */
    fun toMainUiState(): MainUiState =
        MainUiState(
            sync = sync,
            reliability = reliability,
            now = now,
        )
}
