package fr.sytavio.lifetrack.ui.cooking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.sync.food.Cooking
import fr.sytavio.lifetrack.sync.food.CookingGuess
import fr.sytavio.lifetrack.sync.food.CookingReason
import fr.sytavio.lifetrack.sync.food.CookingStateSource
import fr.sytavio.lifetrack.sync.food.CookingYieldDefault
import fr.sytavio.lifetrack.sync.food.CookingYieldSource
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

/** Converted with a default yield and its CIQUAL citation. */
@Preview(name = "Cooking, converted", group = "health-food-cooking")
@Composable
private fun CookingSwitchConvertedPreview() {
    Frame {
        // The callbacks are no-ops and no per-unit raw weight is passed, so only the converted
        // state itself is shown.
        CookingSwitch(
            cooking = DryRice,
            enabled = true,
            rawUnitWeightG = null,
            onToggle = {},
            onDeclare = {},
            onDismissHint = {},
        )
    }
}

/** Nothing known: no cooking data. */
@Preview(name = "Cooking, unset", group = "health-food-cooking")
@Composable
private fun CookingSwitchUnsetPreview() {
    Frame {
        // With cooking null there is no row at all, unlike NoYield, which has a row but no yield.
        CookingSwitch(
            cooking = null,
            enabled = true,
            rawUnitWeightG = null,
            onToggle = {},
            onDeclare = {},
            onDismissHint = {},
        )
    }
}

/** The deduction path, with the "peu fiable" hint. */
@Preview(name = "Cooking, CIQUAL guess", group = "health-food-cooking")
@Composable
private fun CookingSwitchGuessPreview() {
    Frame {
        CookingSwitch(
            cooking = GuessedRice,
            enabled = true,
            rawUnitWeightG = null,
            onToggle = {},
            onDeclare = {},
            onDismissHint = {},
        )
    }
}

/** No calibration for the row. */
@Preview(name = "Cooking, no calibration", group = "health-food-cooking")
@Composable
private fun CookingSwitchNoYieldPreview() {
    Frame {
        CookingSwitch(
            cooking = NoYield,
            enabled = true,
            rawUnitWeightG = null,
            onToggle = {},
            onDeclare = {},
            onDismissHint = {},
        )
    }
}

/** A declared prepared food: the package's values and the full preparation. */
@Preview(name = "Prepared values", group = "health-food-cooking")
@Composable
private fun PreparedValuesPreview() {
    Frame {
        PreparedValues(cooking = PreparedSoup)
    }
}

/** Declaring a raw-intake value by measuring a sample. */
@Preview(name = "Cooking, declare by measurement", group = "health-food-cooking")
@Composable
private fun CookingDeclareMeasurePreview() {
    Frame {
        CookingValuesSheet(
            current = DryRice,
            kind = CookingValuesKind.RAW_INTAKE,
            onConfirmOneShot = {},
            onConfirmSticky = {},
            onDismiss = {},
        )
    }
}

/** Declaring a value as a range. */
@Preview(name = "Cooking, declare a range", group = "health-food-cooking")
@Composable
private fun CookingDeclareRangePreview() {
    Frame {
        CookingDeclareSheet(
            row = DryRice,
            fugitiveLabel = null,
            confirmLabel = "Confirmer",
            onConfirmValue = {},
            onDismiss = {},
        )
    }
}

/**
 * Every preview gets the app theme and a Surface so colours and typography resolve as in the app.
 * Items are stacked with the large spacing between them.
 */
@Composable
private fun Frame(content: @Composable () -> Unit) {
    LifeTrackTheme {
        Surface {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(LifeTrackSpacing.gutter),
                verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.large),
            ) { content() }
        }
    }
}

/**
 * A declared row with no yield given. waterAbsorptionReason gives why there is no absorption
 * figure, and an energyRatio of 1.0 leaves energy as for the raw product.
 */
private val NoYield = Cooking(
    hasForm = false,
    source = CookingStateSource.DECLARED,
    status = "Valeurs pour le produit cru",
    energyRatio = 1.0,
    waterAbsorptionReason = CookingReason.YIELD_UNKNOWN,
)

/**
 * Yield 3.0 and waterAbsorption 1/3 are reciprocals: 100 g raw give 300 g cooked, so 300 g cooked
 * count as 100 g raw. An energyRatio of 1.0 keeps calories per raw gram unchanged, as the
 * explanation says. The citation's no-break spaces keep the colon and guillemets attached to their
 * words.
 */
private val DryRice = Cooking(
    hasForm = false,
    source = CookingStateSource.DECLARED,
    status = "Valeurs pour le produit cru",
    yieldByWeight = 3.0,
    yieldSource = CookingYieldSource.DEFAULT,
    yieldReason = "100 g crus donnent 300 g cuits",
    yieldDefault = CookingYieldDefault(
        categorySlug = "basmati_rice",
        label = "Riz basmati",
        multiplier = 3.0,
        citation = "CIQUAL 2020\u00a0: «\u00a0Riz thaï ou basmati, cru\u00a0» (9119, 353 kcal)",
    ),
    waterAbsorption = 1.0 / 3.0,
    energyRatio = 1.0,
    explanation = "Le riz, les pâtes et les légumes secs absorbent de l'eau à la cuisson\u00a0: " +
        "leur poids change, pas leurs calories.",
    declareUrl = "/api/health/foods/42/cooking",
)

/**
 * Only yield and guess fields are set. Both reasons mark the cooking state as unknown, and the
 * guess carries the hint text this preview is meant to show.
 */
private val GuessedRice = Cooking(
    yieldByWeight = 2.4,
    yieldSource = CookingYieldSource.DEFAULT,
    yieldReason = "100 g crus donnent 240 g cuits",
    yieldDefault = CookingYieldDefault(
        categorySlug = "rice",
        label = "Riz",
        multiplier = 2.4,
        citation = "CIQUAL 2020 : « Riz blanc, cru » (9100, 352 kcal)",
    ),
    waterAbsorptionReason = CookingReason.STATE_UNKNOWN,
    stateReason = CookingReason.STATE_UNKNOWN,
    guess = CookingGuess(
        reliable = true,
        declarationHint = "Déduction peu fiable, rien n'a été déclaré sur cette fiche.",
        measurableDish = "Riz",
        cookedG = 200.0,
        rawG = 157.0,
    ),
)

/**
 * Manufacturer values for the ready-to-eat product. No yield fields are set, only the preparation
 * note.
 */
private val PreparedSoup = Cooking(
    hasForm = true,
    source = CookingStateSource.MANUFACTURER,
    status = "Valeurs pour le produit prêt à consommer",
    isPrepared = true,
    preparationNote = (
        "Verse le contenu du sachet dans 750 ml d'eau froide, " +
            "porte à ébullition et laisse mijoter 8 minutes."
        ),
)
