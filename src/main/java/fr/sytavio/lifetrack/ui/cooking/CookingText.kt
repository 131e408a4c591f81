package fr.sytavio.lifetrack.ui.cooking

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.food.Cooking
import fr.sytavio.lifetrack.sync.food.CookingDeclarationProblem
import fr.sytavio.lifetrack.sync.food.CookingGuess
import fr.sytavio.lifetrack.sync.food.CookingReason
import fr.sytavio.lifetrack.sync.food.CookingStateSource
import fr.sytavio.lifetrack.sync.food.CookingYieldSource
import fr.sytavio.lifetrack.sync.food.FoodUnit
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat

/*
 * The human-readable lines for a resolved [Cooking], so each consumer reads one string rather
 * than rebuilding the cooked/raw logic. A tri-state [Cooking.valuesAreCooked] that is absent
 * degrades to the neutral "status to confirm" reading that never asserts a state the data does
 * not support.
 */

/** The conversion-state badge label: the stored label when present, else a values-driven reading. */
@Composable
fun Cooking.sheetStateLabel(): String = stateLabel ?: when {
    // The state is unstated — say so, never asserting a state the values do not support.
    valuesAreCooked == null -> stringResource(R.string.cooking_sheet_unknown)
    // Reached only with a non-null value, so the null branch must stay first; raw values read raw
    // whatever their source.
    !valuesAreCooked -> stringResource(R.string.cooking_sheet_raw)
    // "Préparé", not "Cuit": a manufacturer-stated state describes an industrial preparation.
    stateSource == CookingStateSource.MANUFACTURER -> stringResource(R.string.cooking_sheet_prepared)
    else -> stringResource(R.string.cooking_sheet_cooked)
}

/** Where a conversion state was read from. */
fun CookingStateSource.labelRes(): Int = when (this) {
    // No else branch, so adding a constant to any of these enums fails to compile until it gets a
    // label.
    CookingStateSource.DECLARED -> R.string.cooking_source_declared
    CookingStateSource.MANUFACTURER -> R.string.cooking_source_manufacturer
}

/** Where a conversion coefficient came from. */
fun CookingYieldSource.labelRes(): Int = when (this) {
    CookingYieldSource.MEASURED -> R.string.cooking_yield_source_measured
    CookingYieldSource.DECLARED -> R.string.cooking_yield_source_declared
    CookingYieldSource.DEFAULT -> R.string.cooking_yield_source_default
}

/** Why a conversion cannot start, in LifeTrack's own words. */
fun CookingReason.labelRes(): Int = when (this) {
    CookingReason.STATE_UNKNOWN -> R.string.cooking_conversion_no_state
    CookingReason.YIELD_UNKNOWN -> R.string.cooking_conversion_no_yield
}

/** A rule of a measured coefficient the form refused to save. */
fun CookingDeclarationProblem.labelRes(): Int = when (this) {
    CookingDeclarationProblem.HALF_MEASUREMENT -> R.string.cooking_declare_error_pair
    CookingDeclarationProblem.BOTH_FORMS -> R.string.cooking_declare_error_both
    CookingDeclarationProblem.NOT_POSITIVE -> R.string.cooking_declare_error_positive
    CookingDeclarationProblem.OUT_OF_RANGE -> R.string.cooking_declare_error_range
}

/** The warning state a guessed cut is labelled with. */
@Composable
fun guessStateLabel(cooked: Boolean): String = stringResource(
    if (cooked) R.string.cooking_guess_state_cooked else R.string.cooking_guess_state_raw,
)

/**
 * The density line that sits next to a [guessStateLabel]: the guess's own reason when it has one,
 * else the kcal/100g figures behind the inference, or null when either figure is missing.
 */
@Composable
fun CookingGuess.densityLabel(): String? {
    // A guess's own reason always wins, even when both density figures are present.
    reasonLabel?.let { return it }
    // Both figures are needed for the sentence, so a missing one drops the whole line rather than
    // showing half of it.
    val energy = energyKcal100g ?: return null
    val threshold = thresholdKcal100g ?: return null
    // Energy comes before threshold to match the placeholder order in both resources.
    return stringResource(
        if (valuesAreCooked) R.string.cooking_guess_density_cooked
        else R.string.cooking_guess_density_raw,
        LifeTrackFormat.integer(energy),
        LifeTrackFormat.integer(threshold),
    )
}

/**
 * One row of the Cuisson section: what was weighed (the food's own measuring unit) and in what
 * conversion state.
 */
@Composable
fun cookingAmountLabel(
    value: Double,
    unit: FoodUnit,
    cooked: Boolean,
): String = stringResource(
    R.string.cooking_amount,
    LifeTrackFormat.grams(value),
    stringResource(unit.labelRes()),
    stringResource(if (cooked) R.string.cooking_state_cooked else R.string.cooking_state_raw),
)

/** The inline label a measured weighing carries next to each figure — bare state, no amount. */
@Composable
fun weighedStateLabel(cooked: Boolean): String =
    stringResource(
        if (cooked) R.string.cooking_entry_cooked else R.string.cooking_entry_raw,
    )

/**
 * Gives the unit word for cookingAmountLabel; exhaustive, like the public mappings.
 */
private fun FoodUnit.labelRes(): Int = when (this) {
    FoodUnit.GRAM -> R.string.food_unit_g
    FoodUnit.MILLILITRE -> R.string.food_unit_ml
}
