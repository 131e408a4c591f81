/*
 * Turns food-tracking values (meals, units, portion choices, nutrition-label columns, kcal and
 * macro amounts) into display text through Android string resources. The plain labelRes mappers
 * return resource ids, while every @Composable helper resolves text with stringResource and so
 * must run during composition. amountWithUnit is the shared piece: portion chips, column choices
 * and supporting text all embed its "amount + unit" output.
 */
package fr.sytavio.lifetrack.ui.foods

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.sync.food.FoodUnit
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.sync.food.PortionChoice
import fr.sytavio.lifetrack.sync.food.ocr.ColumnBasis
import fr.sytavio.lifetrack.sync.food.ocr.LabelColumn
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat

/** Ressource du libellé FR d'un [Meal]. */
@StringRes fun Meal.labelRes(): Int = when (this) {
    Meal.BREAKFAST -> R.string.food_meal_breakfast
    Meal.LUNCH -> R.string.food_meal_lunch
    Meal.DINNER -> R.string.food_meal_dinner
    Meal.SNACK -> R.string.food_meal_snack
}

@Composable
fun Meal.frenchLabel(): String = stringResource(labelRes())

@StringRes fun FoodUnit.labelRes(): Int = when (this) {
    FoodUnit.GRAM -> R.string.food_unit_g
    FoodUnit.MILLILITRE -> R.string.food_unit_ml
}

@Composable
fun FoodUnit.frenchLabel(): String = stringResource(labelRes())

/** Présente une quantité suivie de son unité. */
@Composable
fun amountWithUnit(amount: Double, unit: FoodUnit): String =
    stringResource(R.string.food_quantity_with_unit, formatAmount(amount), unit.frenchLabel())

/** Le libellé d'un [PortionChoice], en FR, depuis les valeurs brutes résolues. */
@Composable
fun PortionChoice.frenchLabel(unit: FoodUnit): String {
    // Le libellé déclaré ne vaut que pour une seule portion.
    val declared = portion.declaredLabel?.takeIf { FoodMath.sameQuantity(quantity, 1.0) }
    // A declared label is used only when the quantity equals exactly one portion by
    // FoodMath.sameQuantity, so two portions fall through to a built label.
    if (declared != null) return declared
    val amountLabel = amountWithUnit(amount, unit)
    if (portion.isMeasure) {
        // A measure with no name falls back to the portion's displayLabel, then to the plain
        // amount.
        val localizedName = portion.measureName
            ?: return portion.displayLabel ?: amountLabel
        // The singular form covers every quantity up to 1, including 0.5.
        return if (quantity <= 1.0) {
            stringResource(R.string.food_chip_measure_one, localizedName, amountLabel)
        } else {
            // The count is truncated by toInt, so a quantity of 2.5 reads as 2 measures.
            stringResource(R.string.food_chip_measure_many, quantity.toInt(), localizedName, amountLabel)
        }
    }
    return when {
        portion.isServing -> if (quantity <= 1.0) stringResource(R.string.food_chip_serving_one, amountLabel)
        else stringResource(R.string.food_chip_serving_many, quantity.toInt(), amountLabel)
        // At or below 0.5 reads as half a package and anything above as the whole one; for
        // example, 0.75 gives the whole-package label.
        portion.isPackage -> if (quantity <= 0.5) stringResource(R.string.food_chip_package_half, amountLabel)
        else stringResource(R.string.food_chip_package_whole, amountLabel)
        // Plain portions get the round label only for an amount equal to 100 of the unit; any
        // other amount gets the usual label.
        FoodMath.sameQuantity(amount, 100.0) -> stringResource(R.string.food_chip_round, amountLabel)
        else -> stringResource(R.string.food_chip_usual, amountLabel)
    }
}

/** Libellé des kcal pour 100 g ou 100 ml. */
@Composable
fun per100Label(kcal100: Double, unit: FoodUnit): String =
    stringResource(R.string.foods_per_100, LifeTrackFormat.integer(kcal100), unit.frenchLabel())

@Composable
fun kcalLabel(kcal: Int): String = stringResource(R.string.food_live_kcal, kcal)

@Composable
fun macroValue(grams: Double?): String = grams?.let {
    stringResource(R.string.macro_bar_value_no_goal, LifeTrackFormat.grams(it))
} ?: stringResource(R.string.foods_macro_unknown)

@Composable
fun portionSupporting(amount: Double, unit: FoodUnit, kcal: Double): String =
    stringResource(R.string.food_frequents_usual, amountWithUnit(amount, unit), FoodMath.roundKcal(kcal))

/** Libellé d'une [LabelColumn] pour le choix de colonne, suivi de ses kcal si connues. */
@Composable
fun LabelColumn.frenchChoiceLabel(position: Int): String {
    val source = caption
    val amount = source?.amount
    // Order matters: the millilitre case is tested before the generic per-100 case, so a per-100
    // column with no caption or unit reads as per 100 g. A serving column without an amount gets
    // the bare serving label. Other bases are numbered from one, so position 0 shows as column 1.
    val base = when {
        basis == ColumnBasis.PER_100 && source?.unit == FoodUnit.MILLILITRE ->
            stringResource(R.string.foods_label_column_per_100_ml)
        basis == ColumnBasis.PER_100 ->
            stringResource(R.string.foods_label_column_per_100_g)
        basis == ColumnBasis.PER_SERVING && amount != null ->
            stringResource(R.string.foods_label_column_serving_amount, amountWithUnit(amount, source?.unit ?: FoodUnit.GRAM))
        basis == ColumnBasis.PER_SERVING -> stringResource(R.string.foods_label_column_serving)
        else -> stringResource(R.string.foods_label_column_generic, position + 1)
    }
    // Kcal are appended, rounded, only when the column has them; otherwise the base label stands
    // alone.
    return kcal?.let { stringResource(R.string.foods_label_column_choice, base, stringResource(R.string.food_live_kcal, FoodMath.roundKcal(it))) } ?: base
}
