/*
 * Maps training enums and server weekday indexes to Android string resource ids, and formats plan
 * dates, loads and treadmill speeds in the French locale. Server weekdays run 0 to 6 from Monday,
 * and serverWeekday() produces them from a LocalDate by subtracting one from the java.time value.
 * The load and speed formatters print with Locale.FRANCE so the decimal separator is a comma. They
 * then strip trailing zeros, and after that a bare comma, so 20.0 gives "20,00", then "20,", then
 * "20", while 12.5 gives "12,5". Each enum label function is a `when` expression over every
 * constant, so a new enum constant fails compilation until it gets a label.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.annotation.StringRes
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.ActivityStatus
import fr.sytavio.lifetrack.data.training.EquipmentKind
import fr.sytavio.lifetrack.data.training.EquipmentMeasure
import fr.sytavio.lifetrack.data.training.ExerciseCategory
import fr.sytavio.lifetrack.data.training.ExerciseUnit
import fr.sytavio.lifetrack.data.training.SessionKind
import fr.sytavio.lifetrack.data.training.TrainingSportType
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

// Ordre canonique des jours côté serveur : 0 = lundi … 6 = dimanche.
val WEEKDAY_ORDER = 0..6

/**
 * Formatter built once and shared: the pattern prints the day without a leading zero and the month
 * spelled out in French, whatever the device locale.
 */
private val PLAN_DATE = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.FRANCE)

// Convertit un jour du calendrier (lundi=1 … dimanche=7 pour java.time) vers le jour du serveur (lundi=0 … dimanche=6).
fun LocalDate.serverWeekday(): Int = dayOfWeek.value - 1

/**
 * Indexes 0 to 5 map to their own resource and every other value falls to the else branch, so 6
 * and out-of-range input such as -1 or 7 all yield the seventh day rather than throwing. A
 * Wednesday has java.time value 3, server index 2, and so gets training_weekday_3.
 */
@StringRes
fun weekdayName(weekday: Int): Int = when (weekday) {
    // Resource suffixes are one-based, so each suffix is the server index plus one.
    0 -> R.string.training_weekday_1
    1 -> R.string.training_weekday_2
    2 -> R.string.training_weekday_3
    3 -> R.string.training_weekday_4
    4 -> R.string.training_weekday_5
    5 -> R.string.training_weekday_6
    else -> R.string.training_weekday_7
}

/**
 * Same fallback as weekdayName; both tables must stay aligned, or the full name and the initial
 * will disagree for a day.
 */
@StringRes
fun weekdayInitial(weekday: Int): Int = when (weekday) {
    0 -> R.string.training_weekday_short_1
    1 -> R.string.training_weekday_short_2
    2 -> R.string.training_weekday_short_3
    3 -> R.string.training_weekday_short_4
    4 -> R.string.training_weekday_short_5
    5 -> R.string.training_weekday_short_6
    else -> R.string.training_weekday_short_7
}

/**
 * The when has no else branch, so each ExerciseCategory constant must appear here.
 */
@StringRes
fun ExerciseCategory.labelRes(): Int = when (this) {
    ExerciseCategory.CARDIO -> R.string.training_exercise_category_cardio
    ExerciseCategory.STRENGTH -> R.string.training_exercise_category_strength
    ExerciseCategory.MOBILITY -> R.string.training_exercise_category_mobility
    ExerciseCategory.OTHER -> R.string.training_exercise_category_other
}

@StringRes
fun ExerciseUnit.labelRes(): Int = when (this) {
    ExerciseUnit.REPS -> R.string.training_exercise_unit_reps
    ExerciseUnit.TIME -> R.string.training_exercise_unit_time
    ExerciseUnit.DISTANCE -> R.string.training_exercise_unit_distance
}

@StringRes
fun TrainingSportType.labelRes(): Int = when (this) {
    TrainingSportType.TREADMILL_WALK -> R.string.training_sport_treadmill_walk
    TrainingSportType.TREADMILL_RUN -> R.string.training_sport_treadmill_run
    TrainingSportType.WALKING -> R.string.training_sport_walking
    TrainingSportType.RUNNING -> R.string.training_sport_running
    TrainingSportType.CYCLING -> R.string.training_sport_cycling
    TrainingSportType.SWIMMING -> R.string.training_sport_swimming
    TrainingSportType.STRENGTH -> R.string.training_sport_strength
    TrainingSportType.HIIT -> R.string.training_sport_hiit
    TrainingSportType.YOGA -> R.string.training_sport_yoga
    TrainingSportType.HIKING -> R.string.training_sport_hiking
    TrainingSportType.OTHER -> R.string.training_sport_other
}

@StringRes
fun EquipmentKind.labelRes(): Int = when (this) {
    EquipmentKind.BODYWEIGHT -> R.string.training_equipment_kind_bodyweight
    EquipmentKind.DUMBBELLS -> R.string.training_equipment_kind_dumbbells
    // DUMBBELL and DUMBBELLS are distinct constants with separate labels, and loadUnitRes also
    // gives them different units.
    EquipmentKind.DUMBBELL -> R.string.training_equipment_kind_dumbbell
    EquipmentKind.KETTLEBELL -> R.string.training_equipment_kind_kettlebell
    EquipmentKind.BARBELL -> R.string.training_equipment_kind_barbell
    EquipmentKind.BAND -> R.string.training_equipment_kind_band
    EquipmentKind.MACHINE -> R.string.training_equipment_kind_machine
    EquipmentKind.SUPPORT -> R.string.training_equipment_kind_support
    EquipmentKind.TREADMILL -> R.string.training_equipment_kind_treadmill
}

// Unité affichée à côté du champ de charge, selon le matériel : par main pour des haltères, total barre pour une
// barre, niveau pour un élastique, aucune pour le poids du corps, un support ou un tapis.
@StringRes
fun EquipmentKind.loadUnitRes(): Int = when (this) {
    // Kinds that carry no load still return a resource id, the "none" unit, so the function never
    // returns null.
    EquipmentKind.BODYWEIGHT, EquipmentKind.SUPPORT, EquipmentKind.TREADMILL -> R.string.training_equipment_unit_none
    // A pair of dumbbells is entered per hand, while a single DUMBBELL below is a plain kilogram
    // value.
    EquipmentKind.DUMBBELLS -> R.string.training_equipment_unit_per_hand
    EquipmentKind.DUMBBELL, EquipmentKind.KETTLEBELL, EquipmentKind.MACHINE -> R.string.training_equipment_unit_kg
    // A barbell load is read as the total on the bar.
    EquipmentKind.BARBELL -> R.string.training_equipment_unit_bar_total
    // A band has no kilogram value; its load is a level.
    EquipmentKind.BAND -> R.string.training_equipment_unit_level
}

@StringRes
fun EquipmentMeasure.labelRes(): Int = when (this) {
    EquipmentMeasure.LOAD -> R.string.training_equipment_measure_load
    EquipmentMeasure.LEVELS -> R.string.training_equipment_measure_levels
    EquipmentMeasure.SPEED -> R.string.training_equipment_measure_speed
    // NONE still has its own label, unlike SessionKind.UNKNOWN, which has none.
    EquipmentMeasure.NONE -> R.string.training_equipment_measure_none
}

// Formate une charge en kilos (jusqu'à 2 décimales, sans zéros superflus).
fun formatLoadKg(value: Double): String =
    String.format(Locale.FRANCE, "%,.2f", value).trimEnd('0').trimEnd(',')

// Vitesse tapis (km/h) : une décimale (« 8,5 »), pas de zéros de queue superflus.
fun formatSpeedKmh(value: Double): String =
    String.format(Locale.FRANCE, "%,.1f", value).trimEnd('0').trimEnd(',')

@StringRes
fun ActivityStatus.labelRes(): Int = when (this) {
    ActivityStatus.DONE -> R.string.training_history_status_done
    ActivityStatus.PLANNED -> R.string.training_history_status_planned
    // DONE_UNPLANNED maps to the "unplanned" history label.
    ActivityStatus.DONE_UNPLANNED -> R.string.training_history_status_unplanned
    ActivityStatus.REST -> R.string.training_history_status_rest
}

// Étiquette du type de séance. UNKNOWN ne porte pas d'étiquette.
@StringRes
fun sessionKindLabelRes(kind: SessionKind): Int? = when (kind) {
    SessionKind.STRENGTH -> R.string.training_session_kind_strength
    SessionKind.CARDIO -> R.string.training_session_kind_cardio
    SessionKind.MOBILITY -> R.string.training_session_kind_mobility
    SessionKind.MIXED -> R.string.training_session_kind_mixed
    // The only null result; callers must handle it, for example by showing no session kind.
    SessionKind.UNKNOWN -> null
}

// Date complète d'un plan, au format français (« d MMMM yyyy »).
fun formatPlanDate(date: LocalDate): String = PLAN_DATE.format(date)
