/*
 * Maps setup and profile enums to Android string resource ids for labels, help texts, step titles
 * and missing-step notices. Each mapping is an exhaustive when with no else branch, so adding a
 * constant to one of these enums fails compilation until it gets a resource here. The functions
 * only return raw Int ids and read no resources themselves.
 */
package fr.sytavio.lifetrack.ui.setup

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.calorierange.CheatDayMode
import fr.sytavio.lifetrack.data.goal.GoalMode
import fr.sytavio.lifetrack.data.physiological.FeedingMode
import fr.sytavio.lifetrack.data.physiological.PhysiologicalStateKind
import fr.sytavio.lifetrack.data.profile.ActivityLevel
import fr.sytavio.lifetrack.data.profile.Sex

fun Sex.labelRes(): Int = when (this) {
    Sex.MALE -> R.string.setup_profile_sex_male
    Sex.FEMALE -> R.string.setup_profile_sex_female
    Sex.OTHER -> R.string.setup_profile_sex_other
}

fun ActivityLevel.labelRes(): Int = when (this) {
    ActivityLevel.SEDENTARY -> R.string.setup_profile_activity_sedentary
    ActivityLevel.LIGHT -> R.string.setup_profile_activity_light
    ActivityLevel.MODERATE -> R.string.setup_profile_activity_moderate
    ActivityLevel.ACTIVE -> R.string.setup_profile_activity_active
    ActivityLevel.VERY_ACTIVE -> R.string.setup_profile_activity_very_active
}

fun GoalMode.labelRes(): Int = when (this) {
    GoalMode.WEEKLY_RATE -> R.string.setup_goal_mode_weekly_rate
    GoalMode.TARGET_DATE -> R.string.setup_goal_mode_target_date
    GoalMode.MAINTAIN -> R.string.setup_goal_mode_maintain
    GoalMode.RECOMPOSITION -> R.string.setup_goal_mode_recomposition
}

/**
 * Gives each goal mode a help text id that is separate from the label id returned by labelRes.
 */
fun GoalMode.helpRes(): Int = when (this) {
    GoalMode.WEEKLY_RATE -> R.string.setup_goal_mode_weekly_rate_help
    GoalMode.TARGET_DATE -> R.string.setup_goal_mode_target_date_help
    GoalMode.MAINTAIN -> R.string.setup_goal_mode_maintain_help
    GoalMode.RECOMPOSITION -> R.string.setup_goal_mode_recomposition_help
}

fun CheatDayMode.labelRes(): Int = when (this) {
    CheatDayMode.MAINTENANCE -> R.string.setup_cheat_mode_maintenance
    CheatDayMode.PLUS_KCAL -> R.string.setup_cheat_mode_plus_kcal
    CheatDayMode.FREE -> R.string.setup_cheat_mode_free
}

/**
 * Same split as for goal modes: each cheat day mode has a help text id alongside its label id.
 */
fun CheatDayMode.helpRes(): Int = when (this) {
    CheatDayMode.MAINTENANCE -> R.string.setup_cheat_mode_maintenance_help
    CheatDayMode.PLUS_KCAL -> R.string.setup_cheat_mode_plus_kcal_help
    CheatDayMode.FREE -> R.string.setup_cheat_mode_free_help
}

/**
 * The when has no else branch, so these two kinds are the whole enum.
 */
fun PhysiologicalStateKind.labelRes(): Int = when (this) {
    PhysiologicalStateKind.PREGNANCY -> R.string.physio_state_pregnancy
    PhysiologicalStateKind.BREASTFEEDING -> R.string.physio_state_breastfeeding
}

fun FeedingMode.labelRes(): Int = when (this) {
    FeedingMode.EXCLUSIVE -> R.string.physio_feeding_exclusive
    FeedingMode.PARTIAL -> R.string.physio_feeding_partial
    FeedingMode.WEANING -> R.string.physio_feeding_weaning
}

/**
 * SetupUiState numbers steps by ordinal, so reordering the enum constants changes the step numbers
 * but leaves these title mappings as they are.
 */
fun SetupStep.titleRes(): Int = when (this) {
    SetupStep.ACCOUNT -> R.string.setup_account_title
    SetupStep.PROFILE -> R.string.setup_profile_title
    SetupStep.GOAL -> R.string.setup_goal_title
    SetupStep.TARGETS -> R.string.setup_targets_title
    SetupStep.PRECISION -> R.string.setup_precision_title
}

/**
 * Gives the notice text for a step that is still missing. It covers every step, including ACCOUNT,
 * even though SetupUiState never lets that step be skipped.
 */
fun SetupStep.missingLabelRes(): Int = when (this) {
    SetupStep.ACCOUNT -> R.string.setup_notice_missing_account
    SetupStep.PROFILE -> R.string.setup_notice_missing_profile
    SetupStep.GOAL -> R.string.setup_notice_missing_goal
    SetupStep.TARGETS -> R.string.setup_notice_missing_targets
    SetupStep.PRECISION -> R.string.setup_notice_missing_precision
}
