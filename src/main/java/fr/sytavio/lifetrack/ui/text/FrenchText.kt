/*
 * Maps each value of the sync enums to an Android string or plural resource ID, and turns some of
 * those IDs into text inside Compose. The `*Res` functions are not composable and return plain
 * resource IDs, so they can be called outside a composition. The `@Composable` helpers resolve
 * those IDs with `stringResource` or `pluralStringResource`. Several enums have two or three
 * parallel tables (short label, explanation, group), and all of them must be extended together
 * when a value is added. Relative timestamps and sync intervals become quantity-aware phrases
 * built from plural resources.
 */
package fr.sytavio.lifetrack.ui.text

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.ConfigurationProblem
import fr.sytavio.lifetrack.sync.HealthConnectAvailability
import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.OemSettingsTarget
import fr.sytavio.lifetrack.sync.SyncFailure
import fr.sytavio.lifetrack.sync.SyncMode
import fr.sytavio.lifetrack.sync.SyncPhase
import fr.sytavio.lifetrack.sync.SyncTrigger
import fr.sytavio.lifetrack.sync.health.HealthDiscardReason
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Libellés français, un par concept métier, tous regroupés ici et lus depuis les ressources.
 *
 * Chaque libellé vit sous un `when` total (sans `else`) : ajouter un cas sans le libeller ne
 * compile pas.
 */

/** Ressource de libellé d'une nature d'échec de synchronisation. */
fun SyncFailure.labelRes(): Int = when (this) {
    // Each failure kind has its own label resource. In remedyRes below, by contrast, several kinds
    // share a null result.
    SyncFailure.NOT_CONFIGURED -> R.string.sync_failure_not_configured
    SyncFailure.PERMISSION_DENIED -> R.string.sync_failure_permission_denied
    SyncFailure.HEALTH_CONNECT_UNAVAILABLE -> R.string.sync_failure_health_connect_unavailable
    SyncFailure.NETWORK -> R.string.sync_failure_network
    SyncFailure.UNAUTHORIZED -> R.string.sync_failure_unauthorized
    SyncFailure.FORBIDDEN -> R.string.sync_failure_forbidden
    SyncFailure.RATE_LIMITED -> R.string.sync_failure_rate_limited
    SyncFailure.SERVER -> R.string.sync_failure_server
    SyncFailure.PAYLOAD -> R.string.sync_failure_payload
    SyncFailure.CLEARTEXT_BLOCKED -> R.string.sync_failure_cleartext_blocked
    SyncFailure.UNKNOWN -> R.string.sync_failure_unknown
}

/**
 * Resolves the ID from labelRes, so this composable text and any non-composable use of the same ID
 * always match.
 */
@Composable
fun SyncFailure.frenchLabel(): String = stringResource(labelRes())

/**
 * Ressource de la remède par nature. `null` quand aucune remède propre n'existe.
 */
fun SyncFailure.remedyRes(): Int? = when (this) {
    SyncFailure.NOT_CONFIGURED -> R.string.sync_remedy_not_configured
    SyncFailure.PERMISSION_DENIED -> R.string.sync_remedy_permission_denied
    SyncFailure.HEALTH_CONNECT_UNAVAILABLE -> R.string.sync_remedy_health_connect
    SyncFailure.NETWORK -> R.string.sync_remedy_network
    SyncFailure.UNAUTHORIZED -> R.string.sync_remedy_unauthorized
    SyncFailure.FORBIDDEN -> R.string.sync_remedy_forbidden
    // These three kinds have no remedy text. Callers receive null here and must handle its
    // absence.
    SyncFailure.RATE_LIMITED, SyncFailure.SERVER, SyncFailure.UNKNOWN -> null
    SyncFailure.PAYLOAD -> R.string.sync_remedy_payload
    SyncFailure.CLEARTEXT_BLOCKED -> R.string.sync_remedy_cleartext
}

// ── Anomalie de configuration ──────────────────────────────────────────────────────

/** Ressource de libellé d'une anomalie de configuration. */
fun ConfigurationProblem.labelRes(): Int = when (this) {
    // Each configuration problem maps to its own resource: four distinct problems for the server
    // URL and two for the device key.
    ConfigurationProblem.SERVER_URL_EMPTY -> R.string.config_problem_url_empty
    ConfigurationProblem.SERVER_URL_MALFORMED -> R.string.config_problem_url_malformed
    ConfigurationProblem.SERVER_URL_UNSUPPORTED_SCHEME -> R.string.config_problem_url_scheme
    ConfigurationProblem.SERVER_URL_CLEARTEXT_NOT_ALLOWED -> R.string.config_problem_url_cleartext
    ConfigurationProblem.DEVICE_KEY_EMPTY -> R.string.config_problem_key_empty
    ConfigurationProblem.DEVICE_KEY_MALFORMED -> R.string.config_problem_key_malformed
    ConfigurationProblem.INTERVAL_TOO_SHORT -> R.string.config_problem_interval
    ConfigurationProblem.HISTORY_DAYS_OUT_OF_RANGE -> R.string.config_problem_history
}

/**
 * Follows the same pattern as SyncFailure.frenchLabel: labelRes supplies the ID, and it is
 * resolved in the current composition.
 */
@Composable
fun ConfigurationProblem.frenchLabel(): String = stringResource(labelRes())

/** Mot court d'une cible de réglage du téléphone. */
fun OemSettingsTarget.labelRes(): Int = when (this) {
    // Pairs value for value with explanationRes below. Adding a target means adding an entry to
    // both tables.
    OemSettingsTarget.BATTERY_OPTIMIZATION -> R.string.oem_target_battery_optimization
    OemSettingsTarget.AUTOSTART -> R.string.oem_target_autostart
    OemSettingsTarget.APP_BATTERY_SAVER -> R.string.oem_target_app_battery_saver
    OemSettingsTarget.NOTIFICATIONS -> R.string.oem_target_notifications
    OemSettingsTarget.HEALTH_CONNECT -> R.string.oem_target_health_connect
}

/** Explication d'une cible de réglage du téléphone. */
fun OemSettingsTarget.explanationRes(): Int = when (this) {
    // Gives the longer text for the same five targets that labelRes lists above, using matching
    // resource names with `explain` in place of `target`.
    OemSettingsTarget.BATTERY_OPTIMIZATION -> R.string.oem_explain_battery_optimization
    OemSettingsTarget.AUTOSTART -> R.string.oem_explain_autostart
    OemSettingsTarget.APP_BATTERY_SAVER -> R.string.oem_explain_app_battery_saver
    OemSettingsTarget.NOTIFICATIONS -> R.string.oem_explain_notifications
    OemSettingsTarget.HEALTH_CONNECT -> R.string.oem_explain_health_connect
}

// ── Disponibilité de Health Connect ──────────────────────────────────────────────

/** Mot court de la disponibilité de Health Connect. */
fun HealthConnectAvailability.labelRes(): Int = when (this) {
    // Gives the short state word. explanationRes below maps the same four states to a full
    // sentence.
    HealthConnectAvailability.AVAILABLE -> R.string.hc_available
    HealthConnectAvailability.UPDATE_REQUIRED -> R.string.hc_update_required
    HealthConnectAvailability.NOT_INSTALLED -> R.string.hc_not_installed
    HealthConnectAvailability.NOT_SUPPORTED -> R.string.hc_not_supported
}

/** Phrase d'explication de la disponibilité de Health Connect. */
fun HealthConnectAvailability.explanationRes(): Int = when (this) {
    HealthConnectAvailability.AVAILABLE -> R.string.hc_available_explain
    HealthConnectAvailability.UPDATE_REQUIRED -> R.string.hc_update_required_explain
    HealthConnectAvailability.NOT_INSTALLED -> R.string.hc_not_installed_explain
    HealthConnectAvailability.NOT_SUPPORTED -> R.string.hc_not_supported_explain
}

/** Mot court de l'étape de synchronisation en cours. */
fun SyncPhase.labelRes(): Int = when (this) {
    // FAILED only yields a phase word. The kind of failure is labelled separately by
    // SyncFailure.labelRes.
    SyncPhase.IDLE -> R.string.phase_idle
    SyncPhase.PREPARING -> R.string.phase_preparing
    SyncPhase.READING -> R.string.phase_reading
    SyncPhase.UPLOADING -> R.string.phase_uploading
    SyncPhase.FAILED -> R.string.phase_failed
}

/** Mot de la raison qui a déclenché une synchronisation. */
fun SyncTrigger.labelRes(): Int = when (this) {
    // RETRY has its own label, so a retried run is shown distinctly from a manual or periodic one.
    SyncTrigger.MANUAL -> R.string.trigger_manual
    SyncTrigger.PERIODIC -> R.string.trigger_periodic
    SyncTrigger.BOOT -> R.string.trigger_boot
    SyncTrigger.APP_UPDATED -> R.string.trigger_app_updated
    SyncTrigger.RETRY -> R.string.trigger_retry
}

/** Mot du mode de synchronisation. */
fun SyncMode.labelRes(): Int = when (this) {
    SyncMode.INCREMENTAL -> R.string.mode_incremental
    SyncMode.FULL_HISTORY -> R.string.mode_full_history
}

/** Mot court d'une nature de donnée. */
fun HealthDataType.labelRes(): Int = when (this) {
    // Gives one short name per data type. descriptionRes and groupRes below cover the same 23
    // values, so a new type needs an entry in all three tables.
    HealthDataType.WEIGHT -> R.string.data_type_weight
    HealthDataType.BODY_FAT -> R.string.data_type_body_fat
    HealthDataType.STEPS -> R.string.data_type_steps
    HealthDataType.DISTANCE -> R.string.data_type_distance
    HealthDataType.ACTIVE_CALORIES -> R.string.data_type_active_calories
    HealthDataType.TOTAL_CALORIES -> R.string.data_type_total_calories
    HealthDataType.FLOORS -> R.string.data_type_floors
    HealthDataType.ELEVATION -> R.string.data_type_elevation
    HealthDataType.EXERCISE_SESSION -> R.string.data_type_exercise
    HealthDataType.NUTRITION -> R.string.data_type_nutrition
    HealthDataType.HYDRATION -> R.string.data_type_hydration
    HealthDataType.SLEEP -> R.string.data_type_sleep
    HealthDataType.HEART_RATE -> R.string.data_type_heart_rate
    HealthDataType.RESTING_HEART_RATE -> R.string.data_type_resting_heart_rate
    HealthDataType.HRV -> R.string.data_type_hrv
    HealthDataType.VO2_MAX -> R.string.data_type_vo2_max
    HealthDataType.SPO2 -> R.string.data_type_spo2
    HealthDataType.RESPIRATORY_RATE -> R.string.data_type_respiratory_rate
    HealthDataType.BODY_TEMPERATURE -> R.string.data_type_body_temperature
    HealthDataType.LEAN_BODY_MASS -> R.string.data_type_lean_body_mass
    HealthDataType.BONE_MASS -> R.string.data_type_bone_mass
    HealthDataType.BLOOD_PRESSURE -> R.string.data_type_blood_pressure
    HealthDataType.BLOOD_GLUCOSE -> R.string.data_type_blood_glucose
}

/** Phrase d'explication d'une nature de donnée. */
fun HealthDataType.descriptionRes(): Int = when (this) {
    // Resource names repeat those in labelRes with a `_desc` suffix, which keeps the two tables
    // easy to compare line by line.
    HealthDataType.WEIGHT -> R.string.data_type_weight_desc
    HealthDataType.BODY_FAT -> R.string.data_type_body_fat_desc
    HealthDataType.STEPS -> R.string.data_type_steps_desc
    HealthDataType.DISTANCE -> R.string.data_type_distance_desc
    HealthDataType.ACTIVE_CALORIES -> R.string.data_type_active_calories_desc
    HealthDataType.TOTAL_CALORIES -> R.string.data_type_total_calories_desc
    HealthDataType.FLOORS -> R.string.data_type_floors_desc
    HealthDataType.ELEVATION -> R.string.data_type_elevation_desc
    HealthDataType.EXERCISE_SESSION -> R.string.data_type_exercise_desc
    HealthDataType.NUTRITION -> R.string.data_type_nutrition_desc
    HealthDataType.HYDRATION -> R.string.data_type_hydration_desc
    HealthDataType.SLEEP -> R.string.data_type_sleep_desc
    HealthDataType.HEART_RATE -> R.string.data_type_heart_rate_desc
    HealthDataType.RESTING_HEART_RATE -> R.string.data_type_resting_heart_rate_desc
    HealthDataType.HRV -> R.string.data_type_hrv_desc
    HealthDataType.VO2_MAX -> R.string.data_type_vo2_max_desc
    HealthDataType.SPO2 -> R.string.data_type_spo2_desc
    HealthDataType.RESPIRATORY_RATE -> R.string.data_type_respiratory_rate_desc
    HealthDataType.BODY_TEMPERATURE -> R.string.data_type_body_temperature_desc
    HealthDataType.LEAN_BODY_MASS -> R.string.data_type_lean_body_mass_desc
    HealthDataType.BONE_MASS -> R.string.data_type_bone_mass_desc
    HealthDataType.BLOOD_PRESSURE -> R.string.data_type_blood_pressure_desc
    HealthDataType.BLOOD_GLUCOSE -> R.string.data_type_blood_glucose_desc
}

/** Catégorie de la nature de donnée. */
fun HealthDataType.groupRes(): Int = when (this) {
    // Splits the 23 types into five groups: body (4), activity (7), intake (2), cardio (5) and
    // vitals (5). Each type appears in exactly one branch.
    HealthDataType.WEIGHT, HealthDataType.BODY_FAT,
    HealthDataType.LEAN_BODY_MASS, HealthDataType.BONE_MASS -> R.string.data_group_body
    HealthDataType.STEPS, HealthDataType.DISTANCE,
    HealthDataType.ACTIVE_CALORIES, HealthDataType.TOTAL_CALORIES,
    HealthDataType.FLOORS, HealthDataType.ELEVATION,
    HealthDataType.EXERCISE_SESSION -> R.string.data_group_activity
    HealthDataType.NUTRITION, HealthDataType.HYDRATION -> R.string.data_group_intake
    // SLEEP is placed in the cardio group alongside the heart measures.
    HealthDataType.SLEEP, HealthDataType.HEART_RATE,
    HealthDataType.RESTING_HEART_RATE, HealthDataType.HRV,
    HealthDataType.VO2_MAX -> R.string.data_group_cardio
    HealthDataType.SPO2, HealthDataType.RESPIRATORY_RATE,
    HealthDataType.BODY_TEMPERATURE, HealthDataType.BLOOD_PRESSURE,
    HealthDataType.BLOOD_GLUCOSE -> R.string.data_group_vitals
}

/** Mot court d'une raison de rejet de mesure. */
fun HealthDiscardReason.labelRes(): Int = when (this) {
    // Each discard reason gets one short label. No explanation table exists for these reasons.
    HealthDiscardReason.NOT_A_NUMBER -> R.string.discard_not_a_number
    HealthDiscardReason.OUT_OF_RANGE -> R.string.discard_out_of_range
    HealthDiscardReason.NO_DURATION -> R.string.discard_no_duration
    HealthDiscardReason.PERMISSION_MISSING -> R.string.discard_permission_missing
    HealthDiscardReason.CONSENT_OFF -> R.string.discard_consent_off
    HealthDiscardReason.READ_TRUNCATED -> R.string.discard_read_truncated
    HealthDiscardReason.ENERGY_DERIVED_FROM_TOTAL -> R.string.discard_energy_derived
    HealthDiscardReason.BASAL_METABOLISM_UNKNOWN -> R.string.discard_basal_unknown
}

/**
 * Libellé d'horodatage : relatif, ou date-heure locale pour [RelativeTime.Absolute].
 * Un horodatage futur s'affiche comme « à l'instant ».
 */
@Composable
fun RelativeTime.frenchLabel(): String = when (this) {
    // Both branches use one resource ID, so every future timestamp renders the same text as a
    // moment just past.
    RelativeTime.JustNow, RelativeTime.InFuture -> stringResource(R.string.relative_just_now)
    is RelativeTime.Minutes -> {
        val count = value
        // The Int conversion selects the plural form, and the trailing argument fills the
        // placeholder. Under French plural rules, 0 and 1 both select the singular form, while 5
        // selects the plural; the printed number is always the original value.
        pluralStringResource(R.plurals.relative_minutes, count.toInt(), count)
    }
    is RelativeTime.Hours -> {
        val count = value
        // Splits quantity and argument the same way as the Minutes branch, using the hours plural
        // resource.
        pluralStringResource(R.plurals.relative_hours, count.toInt(), count)
    }
    is RelativeTime.Days -> {
        val count = value
        // Splits quantity and argument the same way again, using the days plural resource.
        pluralStringResource(R.plurals.relative_days, count.toInt(), count)
    }
    is RelativeTime.Absolute -> {
        // The date layout comes from a string resource, so it can be changed in the resources
        // without touching this code.
        val pattern = stringResource(R.string.date_time_pattern)
        // Remembers the formatter instead of rebuilding it on every recomposition. It is keyed by
        // the pattern, so a different pattern resource produces a new formatter.
        val formatter = remember(pattern) {
            // Locale.FRANCE fixes month and day names to French whatever the device locale is.
            // withZone supplies the device's default zone for values that carry none; that zone is
            // read once, when the remembered formatter is built.
            DateTimeFormatter.ofPattern(pattern, Locale.FRANCE).withZone(ZoneId.systemDefault())
        }
        // Inserts the formatted date-time into the wrapper sentence from relative_absolute instead
        // of showing it bare.
        stringResource(R.string.relative_absolute, formatter.format(at))
    }
}

/**
 * Intervalle donné en minutes : affiché en heures seulement s'il s'agit d'heures entières,
 * sinon en minutes.
 */
@Composable
fun frenchInterval(minutes: Long): String =
    if (minutes >= 60L && minutes % 60L == 0L) {
        // Only whole hours reach this branch, so the division is exact: 60 gives 1, 120 gives 2
        // and 180 gives 3.
        val hours = minutes / 60L
        pluralStringResource(R.plurals.interval_hours, hours.toInt(), hours)
    } else {
        // Every other value is shown in minutes. 90 stays 90 here because 90 % 60 is 30, and 45, 0
        // and any negative value fail the `>= 60` test and also land here.
        pluralStringResource(R.plurals.interval_minutes, minutes.toInt(), minutes)
    }
