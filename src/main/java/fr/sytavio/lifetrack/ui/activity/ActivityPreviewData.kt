package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.data.activity.DayActivity
import fr.sytavio.lifetrack.data.activity.DayEnergy
import fr.sytavio.lifetrack.data.activity.DayEnergyCalibration
import fr.sytavio.lifetrack.data.activity.DayEnergyCalibrationTerm
import fr.sytavio.lifetrack.data.activity.EnergySession
import fr.sytavio.lifetrack.data.activity.StepsGoal
import fr.sytavio.lifetrack.data.activity.StepsObservation
import fr.sytavio.lifetrack.data.activity.Workout
import fr.sytavio.lifetrack.sync.BackgroundReliability
import fr.sytavio.lifetrack.sync.DeviceVendor
import fr.sytavio.lifetrack.sync.HealthConnectAvailability
import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.SyncFailure
import fr.sytavio.lifetrack.sync.SyncOutcome
import fr.sytavio.lifetrack.sync.SyncPhase
import fr.sytavio.lifetrack.sync.SyncState
import fr.sytavio.lifetrack.sync.health.DailyHealthSummary
import fr.sytavio.lifetrack.ui.health.HealthPanelUi
import fr.sytavio.lifetrack.ui.health.HealthTypeStatus
import java.time.Duration
import java.time.Instant
import java.time.LocalDate

/**
 * Fixtures of the Activity screen, one per state it has to render.
 */
object ActivityPreviewData {
    /** The fixed moment every fixture is dated against, so relative ages render the same on any day. */
    val NOW: Instant = Instant.parse("2026-08-16T18:30:00Z")

    /** The normal case: a day with data on every panel, synced twelve minutes ago. */
    fun loaded(): ActivityUiState = ActivityUiState(
        loading = false,
        today = DayActivity(
            date = LocalDate.of(2026, 8, 16),
            steps = 9432,
            activeKcal = 486.0,
            totalKcal = 2610.0,
            distanceMeters = 7120,
            activeMinutes = 74,
            floors = 8,
            energy = healthyEnergy(),
        ),
        workouts = workouts(),
        sync = healthySync(),
        reliability = healthyReliability(),
        health = health(),
        day = LocalDate.of(2026, 8, 16),
        now = NOW,
        stepsGoal = stepsGoal(),
    )

    /**
     * A personal goal above the default, with the observed days behind it.
     */
    fun stepsGoal(): StepsGoal = StepsGoal(
        goal = 12_000,
        defaultStepsGoal = 10_000,
        minimum = 1,
        maximum = 100_000,
        observed = StepsObservation(
            firstDate = LocalDate.of(2026, 7, 20),
            lastDate = LocalDate.of(2026, 8, 15),
            observedDays = 28,
            daysAtOrAboveDefault = 26,
            p80 = 8420,
            trailing28 = 8100,
            daysAtOrAboveGoal = 9,
        ),
    )

    /**
     * The goal back at the default, with nothing observed to ground it.
     */
    fun stepsGoalUnmeasured(): StepsGoal = stepsGoal().copy(
        goal = stepsGoal().defaultStepsGoal,
        observed = stepsGoal().observed.copy(
            daysAtOrAboveDefault = 0,
            p80 = null,
            trailing28 = null,
            daysAtOrAboveGoal = 0,
        ),
    )

    /**
     * A day whose source total is refused for falling below the resting metabolism, with both
     * bias warnings raised.
     */
    fun rejectedTotal(): ActivityUiState {
        // Built once and copied, so the refused-total day keeps the loaded sync, reliability,
        // health, workouts, steps goal, day and NOW. Only today and the two bias flags differ.
        // calibrated() calls this function twice, once for its base and once for today. Both calls
        // give equal values because every fixture is built from constants and NOW.
        val loaded = loaded()
        // today is replaced whole rather than copied, so floors becomes null and every figure
        // comes from this block. totalKcal 1764 and activeKcal 25 are the same figures the energy
        // block carries as statedKcal and basalKcal. Keep each pair equal when editing, or the
        // fixture contradicts itself.
        return loaded.copy(
            today = DayActivity(
                date = LocalDate.of(2026, 8, 16),
                steps = 6120,
                activeKcal = 25.0,
                totalKcal = 1764.0,
                distanceMeters = 4300,
                activeMinutes = 62,
                floors = null,
                energy = reconciledEnergy(),
            ),
            dailyTrackingMayBeBiased = true,
            dailyWorkoutKcalMayBeStated = true,
        )
    }

    /**
     * The refused-total day once its energy is calibrated, with the calibration tile filled in.
     */
    fun calibrated(): ActivityUiState = rejectedTotal().copy(
        today = rejectedTotal().today?.copy(energy = calibratedEnergy()),
        calibration = CalibrationPreviewData.several(),
    )

    /** The reconciled day after calibration: the session scaled up, the residual left as is. */
    private fun calibratedEnergy(): DayEnergy =
        reconciledEnergy().let { day ->
            day.copy(
                kcal = 186.0,
                total = "186 kcal",
                restingActiveKcal = 2359.0,
                residualKcal = 25.0,
                calibration = DayEnergyCalibration(
                    scale = 1.075,
                    scaleFactorDisplay = "×1,08",
                    scaleSource = "observations",
                    uncalibratedKcal = 173.0,
                    sessionContributionKcal = 148.0,
                    sessionContributionCalibrationResidualKcal = 13.0,
                    sessionContributionDisplay = "×1,08 sur cette journée",
                    effectDetail = "186 kcal — 173 kcal mesurées, ajustées par tes constats.",
                    termCount = 2,
                    terms = listOf(
                        DayEnergyCalibrationTerm(
                            kind = "treadmill_walk",
                            priority = "session",
                            uncalibratedKcal = 148.0,
                            calibratedKcal = 161.0,
                            bias = 13.0,
                            scale = 1.089,
                            scaleFactorDisplay = "×1,09",
                            scaleSource = "observations",
                            priorRepresentedLevels = 2,
                            evidenceExerciseSessionId = 812L,
                            evidenceExerciseKind = "treadmill_walk",
                            evidenceSpeedKmhFixed1 = null,
                            evidenceSourceProvider = "health_connect",
                            evidenceDurationSeconds = 3600.0,
                        ),
                        DayEnergyCalibrationTerm(
                            kind = "residual",
                            priority = "residual",
                            uncalibratedKcal = 25.0,
                            calibratedKcal = 25.0,
                            bias = 0.0,
                            scale = null,
                            scaleFactorDisplay = null,
                            scaleSource = "none",
                            priorRepresentedLevels = 0,
                            evidenceExerciseSessionId = null,
                            evidenceExerciseKind = null,
                            evidenceSpeedKmhFixed1 = null,
                            evidenceSourceProvider = null,
                            evidenceDurationSeconds = null,
                        ),
                    ),
                ),
            )
        }

    /** A day whose source total is retained as written. */
    private fun healthyEnergy(): DayEnergy = DayEnergy(
        kcal = 486.0,
        method = "aggregate",
        basalKcal = 486.0,
        activeKcal = 305.0,
        bandLow = 1,
        bandHigh = 0,
        sessionCount = 0,
        total = "486 kcal",
        detail = "486 kcal mesurées sur la journée, séances comprises.",
        sessions = emptyList(),
        statedKcal = 2610.0,
        stated = true,
        rejectionReason = null,
        statedWarning = "Total écrit par la source\u00a0: 2 610 kcal — retenu comme dépense du jour",
        belowBmrWarning = null,
        kcalFormulaBmrKcal = 2173.0,
        restingActiveKcal = 2610.0,
        restingActiveSource = "measured_total",
        restingActiveWarning = "Total mesuré par la source",
    )

    /**
     * A day whose measured total leaves out a 148 kcal session and whose source total falls
     * below the resting metabolism.
     */
    private fun reconciledEnergy(): DayEnergy {
        // Session 812 spans one hour, from NOW minus 2 h to NOW minus 1 h. That matches the first
        // calibration term in calibratedEnergy: evidenceExerciseSessionId 812,
        // evidenceDurationSeconds 3600 and uncalibratedKcal 148. countedKcal equals kcal, so the
        // day's 173 kcal is the 25 measured kcal plus all 148 of this session. Changing any of
        // these means updating that term and the 148 in the doc comment above.
        val walk = EnergySession(
            exerciseSessionId = 812,
            start = NOW.minus(Duration.ofHours(2)),
            end = NOW.minus(Duration.ofHours(1)),
            activityKind = "walking",
            label = "Marche",
            kcal = 148.0,
            pace = null,
            countedKcal = 148.0,
            coverage = "bound",
            sourceProvider = "health_connect",
        )
        return DayEnergy(
            kcal = 173.0,
            method = "reconciled",
            basalKcal = 25.0,
            activeKcal = 148.0,
            bandLow = 1,
            bandHigh = 0,
            sessionCount = 1,
            total = "173 kcal",
            detail = "25 kcal mesurées sur la journée, plus 148 kcal de séances que cette mesure ne contient pas.",
            sessions = listOf(walk),
            statedKcal = 1764.0,
            stated = false,
            rejectionReason = "below_bmr",
            statedWarning = "Total écrit par la source\u00a0: 1 764 kcal — non retenu",
            belowBmrWarning =
                "LifeTrack retient 2 346 kcal. Le total écrit par la source, 1 764 kcal, est sous " +
                    "ton métabolisme de repos (2 173 kcal), qui se dépense même immobile\u00a0: " +
                    "sur 24 h on ne peut pas descendre dessous.",
            kcalFormulaBmrKcal = 2173.0,
            // Resting metabolism plus the day's 173 active kcal.
            restingActiveKcal = 2346.0,
            restingActiveSource = "bmr_plus_active",
            restingActiveWarning = "Métabolisme de repos + calories actives",
        )
    }

    /** Two nights of sleep and heart rate, both types ready. */
    fun health(): HealthPanelUi = HealthPanelUi(
        days = listOf(
            DailyHealthSummary(
                date = "2026-08-15",
                timeInBedMinutes = 402, sleepMinutes = 381,
                deepSleepMinutes = 84, lightSleepMinutes = 231, remSleepMinutes = 66, awakeMinutes = 21,
                avgHeartRateBpm = 71, minHeartRateBpm = 48, maxHeartRateBpm = 158, restingHeartRateBpm = 52,
                complete = true,
            ),
            DailyHealthSummary(
                date = "2026-08-16",
                timeInBedMinutes = 437, sleepMinutes = 412,
                deepSleepMinutes = 92, lightSleepMinutes = 246, remSleepMinutes = 74, awakeMinutes = 25,
                avgHeartRateBpm = 68, minHeartRateBpm = 47, maxHeartRateBpm = 171, restingHeartRateBpm = 51,
                complete = true,
            ),
        ),
        sleep = HealthTypeStatus.ready(HealthDataType.SLEEP),
        heartRate = HealthTypeStatus.ready(HealthDataType.HEART_RATE),
    )

    /** The permission is missing: a call to action, not a silent hole. */
    fun healthPermissionMissing(): HealthPanelUi = HealthPanelUi(
        sleep = HealthTypeStatus(HealthDataType.SLEEP, requested = true, granted = false, hasData = false),
        heartRate = HealthTypeStatus(HealthDataType.HEART_RATE, requested = true, granted = false, hasData = false),
    )

    /**
     * The last success three days back, the latest attempt failed on the network and the
     * background run overdue by the same three days.
     */
    fun stalled(): ActivityUiState = loaded().copy(
        sync = healthySync().copy(
            phase = SyncPhase.FAILED,
            recordedContextDays = 37,
            lastSuccessAt = NOW.minus(Duration.ofDays(3)),
            lastOutcome = SyncOutcome.Failure(
                at = NOW.minus(Duration.ofHours(2)),
                kind = SyncFailure.NETWORK,
                pendingRecords = 37,
            ),
        ),
        reliability = healthyReliability().copy(
            healthConnectInstalled = false,
            lastAgeMinutes = 4320,
        ),
    )

    /** First launch: nothing synced yet, the day empty and the health permissions missing. */
    fun empty(): ActivityUiState = ActivityUiState(
        loading = false,
        today = DayActivity(
            date = LocalDate.of(2026, 8, 16),
            steps = null,
            activeKcal = null,
            totalKcal = null,
            distanceMeters = null,
            activeMinutes = null,
            floors = null,
        ),
        workouts = emptyList(),
        sync = healthySync().copy(
            recordedContextDays = 0,
            lastCheckAt = null,
            lastSuccessAt = null,
        ),
        reliability = healthyReliability(),
        health = healthPermissionMissing(),
        day = LocalDate.of(2026, 8, 16),
        now = NOW,
    )

    /** Nothing loaded and the server out of reach. */
    fun failed(): ActivityUiState = ActivityUiState(
        loading = false,
        sync = healthySync(),
        reliability = healthyReliability(),
        error = "Serveur injoignable. Vérifie ta connexion.",
        now = NOW,
    )

    /**
     * Health Connect available, every permission granted, last sync twelve minutes ago.
     */
    private fun healthySync(): SyncState = SyncState(
        phase = SyncPhase.IDLE,
        enabled = true,
        availability = HealthConnectAvailability.AVAILABLE,
        hasAllPermissions = true,
        hasBackgroundPermission = true,
        autoEnabled = true,
        deepSleepAvailable = true,
        recordedContextDays = 0,
        lastCheckAt = NOW.minus(Duration.ofMinutes(12)),
        lastSuccessAt = NOW.minus(Duration.ofMinutes(12)),
        lastOutcome = SyncOutcome.Success(NOW.minus(Duration.ofMinutes(12)), 24, 20, 4, 0, 0, 0),
    )

    /** A Xiaomi device whose background runs are on schedule, the last one twelve minutes ago. */
    private fun healthyReliability(): BackgroundReliability = BackgroundReliability(
        vendor = DeviceVendor.XIAOMI,
        healthConnectInstalled = true,
        notificationsGranted = true,
        ignoringBatteryOptimizations = true,
        restrictedBackground = true,
        lastAgeMinutes = 12,
        windowMinutes = 60,
    )

    /**
     * Ordered newest first: the starts fall 20 hours, 2 days and 4 days before NOW, and the ids
     * fall 12, 11, 9. Each kind leaves null the fields it has no reading for, such as distance and
     * steps on the manual strength session and steps on the ride. That way both present and null
     * fields are covered. paceSecPerKm is null throughout, while avgSpeedKmh is set for the
     * running and cycling entries.
     */
    private fun workouts(): List<Workout> = listOf(
        Workout(
            id = 12,
            start = NOW.minus(Duration.ofHours(20)),
            end = NOW.minus(Duration.ofHours(19)),
            duration = Duration.ofMinutes(65),
            kind = "running",
            label = null,
            caloriesKcal = 612.0,
            distanceMeters = 10240,
            steps = 9100,
            avgHeartRateBpm = 148,
            maxHeartRateBpm = 172,
            avgSpeedKmh = 9.5,
            elevationGainM = 84,
            paceSecPerKm = null,
            sourceProvider = "health_connect",
        ),
        Workout(
            id = 11,
            start = NOW.minus(Duration.ofDays(2)),
            end = NOW.minus(Duration.ofDays(2)).plus(Duration.ofMinutes(45)),
            duration = Duration.ofMinutes(45),
            kind = "strength",
            label = "Haut du corps",
            caloriesKcal = 305.0,
            distanceMeters = null,
            steps = null,
            avgHeartRateBpm = 112,
            maxHeartRateBpm = 141,
            avgSpeedKmh = null,
            elevationGainM = null,
            paceSecPerKm = null,
            sourceProvider = "manual",
        ),
        Workout(
            id = 9,
            start = NOW.minus(Duration.ofDays(4)),
            end = NOW.minus(Duration.ofDays(4)).plus(Duration.ofMinutes(95)),
            duration = Duration.ofMinutes(95),
            kind = "cycling",
            label = null,
            caloriesKcal = 780.0,
            distanceMeters = 38500,
            steps = null,
            avgHeartRateBpm = 131,
            maxHeartRateBpm = 165,
            avgSpeedKmh = 24.3,
            elevationGainM = 320,
            paceSecPerKm = null,
            sourceProvider = "health_connect",
        ),
    )
}
