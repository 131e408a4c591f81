package fr.sytavio.lifetrack.ui.journal

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.journal.FoodImageKind
import fr.sytavio.lifetrack.data.journal.JournalEntry
import fr.sytavio.lifetrack.sync.food.FoodPortions
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import java.time.Duration
import kotlin.math.abs

/** Minutes in an hour. */
private const val MINUTES_PER_HOUR = 60L

/** The journal's section heading resource for this meal. */
fun Meal.journalLabelRes(): Int = when (this) {
    Meal.BREAKFAST -> R.string.journal_meal_breakfast
    Meal.LUNCH -> R.string.journal_meal_lunch
    Meal.DINNER -> R.string.journal_meal_dinner
    Meal.SNACK -> R.string.journal_meal_snack
}

@Composable
fun Meal.journalLabel(): String = stringResource(journalLabelRes())

/** The placeholder glyph for an entry's [FoodImageKind]. */
fun FoodImageKind.glyphRes(): Int = when (this) {
    // Photo and product entries share the same glyph.
    FoodImageKind.PHOTO -> R.drawable.ic_restaurant
    FoodImageKind.PRODUCT -> R.drawable.ic_restaurant
    FoodImageKind.RECIPE -> R.drawable.ic_recipe
    FoodImageKind.MANUAL -> R.drawable.ic_keyboard
}

/** The words for today / yesterday, otherwise the formatted date. */
@Composable
fun DayLabel.text(): String = when (this) {
    DayLabel.Today -> stringResource(R.string.journal_today)
    DayLabel.Yesterday -> stringResource(R.string.journal_yesterday)
    is DayLabel.Absolute -> text
}

// ───────────────────────── Localized string formatting ─────────────────────────

@Composable
fun mealSubtitle(kcal: Double, entryCount: Int): String =
    stringResource(
        R.string.journal_meal_subtitle,
        LifeTrackFormat.integer(kcal),
        pluralStringResource(R.plurals.journal_meal_items, entryCount, entryCount),
    )

@Composable
fun entrySupporting(entry: JournalEntry): String {
    val kcal = LifeTrackFormat.integer(entry.kcal)
    val label = entry.portionLabel
    return if (label != null) {
        // A named portion replaces the quantity and unit.
        stringResource(
            R.string.journal_entry_supporting_label,
            label,
            kcal,
        )
    } else {
        stringResource(
            R.string.journal_entry_supporting,
            LifeTrackFormat.grams(entry.quantity),
            unitLabel(entry.unit, entry.quantity),
            kcal,
        )
    }
}

/**
 * The translated unit word for a raw [unit] code and a count. The unknown-code fallback repeats the raw
 * value: an unrecognized unit stays visible rather than being hidden behind a guess.
 */
@Composable
fun unitLabel(unit: String, quantity: Double, measureName: String? = null): String {
    // 1.5 portions stays singular and 2 turns plural. -3 is plural too, since the sign is dropped.
    val plural = isPlural(quantity)
    // A measure unit shows its own name when it has one, otherwise the generic "measure" word.
    val named = measureName?.trim()?.takeIf { it.isNotEmpty() }
    // Measure units are settled before the code table, so they never reach the raw-code fallback.
    if (FoodPortions.isMeasureUnit(unit)) {
        return named ?: stringResource(
            if (plural) {
                R.string.journal_unit_measures
            } else {
                R.string.journal_unit_measure
            },
        )
    }
    // Matching ignores case and surrounding spaces, but the fallback returns [unit] untouched,
    // spaces included.
    return when (unit.trim().lowercase()) {
        "piece" -> stringResource(if (plural) R.string.journal_unit_pieces else R.string.journal_unit_piece)
        "package" -> stringResource(if (plural) R.string.journal_unit_packages else R.string.journal_unit_package)
        "portion", "serving" -> stringResource(if (plural) R.string.journal_unit_portions else R.string.journal_unit_portion)
        else -> unit
    }
}

/** The [duration] in minutes below an hour, otherwise in hours and minutes. */
@Composable
fun workoutDuration(duration: Duration): String {
    // Seconds are truncated: 59 min 59 s shows as 59 minutes, and 135 minutes shows as 2 h 15.
    val total = duration.toMinutes()
    return if (total < MINUTES_PER_HOUR) {
        stringResource(R.string.journal_duration_minutes, LifeTrackFormat.integer(total.toInt()))
    } else {
        stringResource(
            R.string.journal_duration_hours,
            (total / MINUTES_PER_HOUR).toInt(),
            (total % MINUTES_PER_HOUR).toInt(),
        )
    }
}

@Composable
fun JournalMessage.text(): String? = when {
    // A non-blank literal wins even when [textRes] is set. A blank one falls through to the
    // resource.
    !literal.isNullOrBlank() -> literal
    // With neither a literal nor a resource there is no text, and null is returned.
    textRes == null -> null
    // When both format arguments are set, the literal [formatArg] is used and [formatArgRes] is
    // ignored.
    formatArg != null -> stringResource(textRes, formatArg)
    formatArgRes != null -> stringResource(textRes, stringResource(formatArgRes))
    else -> stringResource(textRes)
}

/** Whether [quantity] takes the plural noun: only when its absolute value is at least two. */
fun isPlural(quantity: Double): Boolean = abs(quantity) >= 2.0
