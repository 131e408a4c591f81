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
            distanceM = 7120,
            activeMinutes = 74,
            floors = 8,
            energy = healthyEnergy(),
        ),
        workouts = workouts(),
        sync = healthySync(),
        reliability = healthyReliability(),
        health = health(),
        date = LocalDate.of(2026, 8, 16),
        now = NOW,
        stepsGoal = stepsGoal(),
    )

    /**
     * A personal goal above the default, with the observed days behind it.
     */
    fun stepsGoal(): StepsGoal = StepsGoal(
        stepsGoal = 12_000,
        defaultStepsGoal = 10_000,
        minStepsGoal = 1,
        maxStepsGoal = 100_000,
        observed = StepsObservation(
            from = LocalDate.of(2026, 7, 20),
            to = LocalDate.of(2026, 8, 15),
            windowDays = 28,
            trackedDays = 26,
            avgSteps = 8420,
            medianSteps = 8100,
            daysGoalReached = 9,
        ),
    )

    /**
     * The goal back at the default, with nothing observed to ground it.
     */
    fun stepsGoalUnmeasured(): StepsGoal = stepsGoal().copy(
        stepsGoal = stepsGoal().defaultStepsGoal,
        observed = stepsGoal().observed.copy(
            trackedDays = 0,
            avgSteps = null,
            medianSteps = null,
            daysGoalReached = 0,
        ),
    )

    /**
     * A day whose source total is refused for falling below the resting metabolism, with both
     * bias warnings raised.
     */
    fun rejectedTotal(): ActivityUiState {
        // Built once and copied, so the refused-total day keeps the loaded sync, reliability,
        // health, workouts, steps goal, date and NOW. Only today differs.
        // calibrated() calls this function twice, once for its base and once for today. Both calls
        // give equal values because every fixture is built from constants and NOW.
        val loaded = loaded()
        // today is replaced whole rather than copied, so floors becomes null and every figure
        // comes from this block. totalKcal 1764 and activeKcal 25 are the same figures the energy
        // block carries as totalKcalReported and aggregateActiveKcal. Keep each pair equal when
        // editing, or the fixture contradicts itself.
        return loaded.copy(
            today = DayActivity(
                date = LocalDate.of(2026, 8, 16),
                steps = 6120,
                activeKcal = 25.0,
                totalKcal = 1764.0,
                distanceM = 4300,
                activeMinutes = 62,
                floors = null,
                energy = reconciledEnergy(),
            ),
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
                activeKcal = 186.0,
                activeLabel = "186 kcal",
                tdeeKcal = 2359.0,
                residualKcal = 25.0,
                calibration = DayEnergyCalibration(
                    factor = 1.075,
                    factorLabel = "×1,08",
                    factorSource = "observations",
                    activeKcalUncalibrated = 173.0,
                    baseKcal = 148.0,
                    deltaKcal = 13.0,
                    label = "×1,08 sur cette journée",
                    detail = "186 kcal — 173 kcal mesurées, ajustées par tes constats.",
                    observationsCount = 2,
                    terms = listOf(
                        DayEnergyCalibrationTerm(
                            key = "812",
                            kind = DayEnergyCalibrationTerm.KIND_SESSION,
                            rawKcal = 148.0,
                            calibratedKcal = 161.0,
                            deltaKcal = 13.0,
                            factor = 1.089,
                            factorLabel = "×1,09",
                            factorSource = "observations",
                            observationsCount = 2,
                            workoutId = 812L,
                            sportType = "treadmill_walk",
                            sportLabel = null,
                            source = "health_connect",
                            durationS = 3600.0,
                        ),
                        DayEnergyCalibrationTerm(
                            key = "residual",
                            kind = DayEnergyCalibrationTerm.KIND_RESIDUAL,
                            rawKcal = 25.0,
                            calibratedKcal = 25.0,
                            deltaKcal = 0.0,
                            factor = null,
                            factorLabel = null,
                            factorSource = "none",
                            observationsCount = 0,
                            workoutId = null,
                            sportType = null,
                            sportLabel = null,
                            source = null,
                            durationS = null,
                        ),
                    ),
                ),
            )
        }

    /** A day whose source total is retained as written. */
    private fun healthyEnergy(): DayEnergy = DayEnergy(
        activeKcal = 486.0,
        activeSource = DayEnergy.SOURCE_AGGREGATE,
        aggregateActiveKcal = 486.0,
        sessionsActiveKcal = 305.0,
        sessionsCounted = 0,
        sessionsOverlappingDropped = 0,
        sessionsWithoutWindow = 0,
        activeLabel = "486 kcal",
        activeDetail = "486 kcal mesurées sur la journée, séances comprises.",
        sessions = emptyList(),
        totalKcalReported = 2610.0,
        totalKcalAccepted = true,
        totalKcalRejectReason = null,
        totalKcalLabel = "Total écrit par la source\u00a0: 2 610 kcal — retenu comme dépense du jour",
        totalKcalNotice = null,
        bmrKcal = 2173.0,
        tdeeKcal = 2610.0,
        tdeeMethod = "measured_total",
        tdeeLabel = "Total mesuré par la source",
    )

    /**
     * A day whose measured total leaves out a 148 kcal session and whose source total falls
     * below the resting metabolism.
     */
    private fun reconciledEnergy(): DayEnergy {
        // Session 812 spans one hour, from NOW minus 2 h to NOW minus 1 h. That matches the first
        // calibration term in calibratedEnergy: workoutId 812, durationS 3600 and rawKcal 148.
        // countedKcal equals kcal, so the day's 173 kcal is the 25 measured kcal plus all 148 of
        // this session. Changing any of these means updating that term and the 148 in the doc
        // comment above.
        val walk = EnergySession(
            workoutId = 812,
            startedAt = NOW.minus(Duration.ofHours(2)),
            endedAt = NOW.minus(Duration.ofHours(1)),
            sportType = "walking",
            sportLabel = "Marche",
            kcal = 148.0,
            windowActiveKcal = null,
            contributionKcal = 148.0,
            basis = EnergySession.BASIS_BOUND,
            source = "health_connect",
            countedKcal = 148.0,
        )
        return DayEnergy(
            activeKcal = 173.0,
            activeSource = DayEnergy.SOURCE_RECONCILED,
            aggregateActiveKcal = 25.0,
            sessionsActiveKcal = 148.0,
            sessionsCounted = 1,
            sessionsOverlappingDropped = 0,
            sessionsWithoutWindow = 0,
            activeLabel = "173 kcal",
            activeDetail = "25 kcal mesurées sur la journée, plus 148 kcal de séances que cette mesure ne contient pas.",
            sessions = listOf(walk),
            totalKcalReported = 1764.0,
            totalKcalAccepted = false,
            totalKcalRejectReason = "below_bmr",
            totalKcalLabel = "Total écrit par la source\u00a0: 1 764 kcal — non retenu",
            totalKcalNotice =
                "LifeTrack retient 2 346 kcal. Le total écrit par la source, 1 764 kcal, est sous " +
                    "ton métabolisme de repos (2 173 kcal), qui se dépense même immobile\u00a0: " +
                    "sur 24 h on ne peut pas descendre dessous.",
            bmrKcal = 2173.0,
            // Resting metabolism plus the day's 173 active kcal.
            tdeeKcal = 2346.0,
            tdeeMethod = "bmr_plus_active",
            tdeeLabel = "Métabolisme de repos + calories actives",
        )
    }

    /** Two nights of sleep and heart rate, both types ready. */
    fun health(): HealthPanelUi = HealthPanelUi(
        days = listOf(
            DailyHealthSummary(
                day = "2026-08-15",
                sleepMinutes = 402, asleepMinutes = 381,
                deepMinutes = 84, lightMinutes = 231, remMinutes = 66, awakeMinutes = 21,
                heartRateAvg = 71, heartRateMin = 48, heartRateMax = 158, heartRateResting = 52,
                heartRateRestingMeasured = true,
            ),
            DailyHealthSummary(
                day = "2026-08-16",
                sleepMinutes = 437, asleepMinutes = 412,
                deepMinutes = 92, lightMinutes = 246, remMinutes = 74, awakeMinutes = 25,
                heartRateAvg = 68, heartRateMin = 47, heartRateMax = 171, heartRateResting = 51,
                heartRateRestingMeasured = true,
            ),
        ),
        sleep = HealthTypeStatus.ready(HealthDataType.SLEEP),
        heartRate = HealthTypeStatus.ready(HealthDataType.HEART_RATE),
    )

    /** The permission is missing: a call to action, not a silent hole. */
    fun healthPermissionMissing(): HealthPanelUi = HealthPanelUi(
        sleep = HealthTypeStatus(HealthDataType.SLEEP, consented = true, granted = false, everSeen = false),
        heartRate = HealthTypeStatus(HealthDataType.HEART_RATE, consented = true, granted = false, everSeen = false),
    )

    /**
     * The last success three days back, the latest attempt failed on the network and the
     * background run overdue by the same three days.
     */
    fun stalled(): ActivityUiState = loaded().copy(
        sync = healthySync().copy(
            phase = SyncPhase.FAILED,
            pendingRecords = 37,
            lastAttemptAt = NOW.minus(Duration.ofHours(2)),
            lastSuccessAt = NOW.minus(Duration.ofDays(3)),
            lastOutcome = SyncOutcome.Failure(
                at = NOW.minus(Duration.ofHours(2)),
                failure = SyncFailure.NETWORK,
                queued = 37,
            ),
        ),
        reliability = healthyReliability().copy(
            periodicWorkScheduled = false,
            minutesSinceLastSuccess = 4320,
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
            distanceM = null,
            activeMinutes = null,
            floors = null,
        ),
        workouts = emptyList(),
        sync = healthySync().copy(
            pendingRecords = 0,
            lastAttemptAt = null,
            lastSuccessAt = null,
            lastOutcome = null,
        ),
        reliability = healthyReliability(),
        health = healthPermissionMissing(),
        date = LocalDate.of(2026, 8, 16),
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
        configured = true,
        healthConnect = HealthConnectAvailability.AVAILABLE,
        permissionsGranted = true,
        backgroundReadGranted = true,
        periodicSyncScheduled = true,
        historyReadGranted = true,
        pendingRecords = 0,
        lastAttemptAt = NOW.minus(Duration.ofMinutes(12)),
        lastSuccessAt = NOW.minus(Duration.ofMinutes(12)),
        lastOutcome = SyncOutcome.Success(NOW.minus(Duration.ofMinutes(12)), 24, 20, 4, 0, 0, 0),
    )

    /** A Xiaomi device whose background runs are on schedule, the last one twelve minutes ago. */
    private fun healthyReliability(): BackgroundReliability = BackgroundReliability(
        vendor = DeviceVendor.XIAOMI,
        batteryOptimizationIgnored = true,
        notificationsAllowed = true,
        backgroundReadGranted = true,
        periodicWorkScheduled = true,
        minutesSinceLastSuccess = 12,
        expectedIntervalMinutes = 60,
    )

    /**
     * Ordered newest first: the starts fall 20 hours, 2 days and 4 days before NOW, and the ids
     * fall 12, 11, 9. Each kind leaves null the fields it has no reading for, such as distance and
     * steps on the manual strength session and steps on the ride. That way both present and null
     * fields are covered. note is null throughout, while avgSpeedKmh is set for the
     * running and cycling entries.
     */
    private fun workouts(): List<Workout> = listOf(
        Workout(
            id = 12,
            startedAt = NOW.minus(Duration.ofHours(20)),
            endedAt = NOW.minus(Duration.ofHours(20)).plus(Duration.ofMinutes(65)),
            duration = Duration.ofMinutes(65),
            sportType = "running",
            sportLabel = null,
            kcal = 612.0,
            distanceM = 10240,
            steps = 9100,
            avgHr = 148,
            maxHr = 172,
            avgSpeedKmh = 9.5,
            elevationM = 84,
            note = null,
            source = "health_connect",
        ),
        Workout(
            id = 11,
            startedAt = NOW.minus(Duration.ofDays(2)),
            endedAt = NOW.minus(Duration.ofDays(2)).plus(Duration.ofMinutes(45)),
            duration = Duration.ofMinutes(45),
            sportType = "strength",
            sportLabel = "Haut du corps",
            kcal = 305.0,
            distanceM = null,
            steps = null,
            avgHr = 112,
            maxHr = 141,
            avgSpeedKmh = null,
            elevationM = null,
            note = null,
            source = "manual",
        ),
        Workout(
            id = 9,
            startedAt = NOW.minus(Duration.ofDays(4)),
            endedAt = NOW.minus(Duration.ofDays(4)).plus(Duration.ofMinutes(95)),
            duration = Duration.ofMinutes(95),
            sportType = "cycling",
            sportLabel = null,
            kcal = 780.0,
            distanceM = 38500,
            steps = null,
            avgHr = 131,
            maxHr = 165,
            avgSpeedKmh = 24.3,
            elevationM = 320,
            note = null,
            source = "health_connect",
        ),
    )
}
