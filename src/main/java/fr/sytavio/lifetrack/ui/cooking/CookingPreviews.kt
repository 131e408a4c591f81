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
import fr.sytavio.lifetrack.sync.food.FoodUnit
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

/** Converted with a default yield and its CIQUAL citation. */
@Preview(name = "Cooking, converted", group = "health-food-cooking")
@Composable
private fun CookingSwitchConvertedPreview() {
    Frame {
        // The callbacks are no-ops, so only the converted state itself is shown.
        CookingSwitch(
            cooking = DryRice,
            weighed = 300.0,
            unit = FoodUnit.GRAM,
            value = true,
            onValueChange = {},
            enabled = true,
            onDeclare = {},
        )
    }
}

/** Nothing known: no cooking data. */
@Preview(name = "Cooking, unset", group = "health-food-cooking")
@Composable
private fun CookingSwitchUnsetPreview() {
    Frame {
        // An empty Cooking has nothing to say, unlike NoYield, which has a row but no yield.
        CookingSwitch(
            cooking = Cooking(),
            weighed = 300.0,
            unit = FoodUnit.GRAM,
            value = null,
            onValueChange = {},
            enabled = true,
            onDeclare = {},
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
            weighed = 300.0,
            unit = FoodUnit.GRAM,
            value = true,
            onValueChange = {},
            enabled = true,
            onDeclare = {},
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
            weighed = 300.0,
            unit = FoodUnit.GRAM,
            value = true,
            onValueChange = {},
            enabled = true,
            onDeclare = {},
        )
    }
}

/** A declared prepared food: the package's values and the full preparation. */
@Preview(name = "Prepared values", group = "health-food-cooking")
@Composable
private fun PreparedValuesPreview() {
    Frame {
        PreparedValuesNotice(cooking = PreparedSoup)
    }
}

/** Declaring a raw-intake value by measuring a sample. */
@Preview(name = "Cooking, declare by measurement", group = "health-food-cooking")
@Composable
private fun CookingDeclareMeasurePreview() {
    Frame {
        CookingDeclareContent(
            form = CookingForm.of(foodItemId = 42L, productName = "Riz basmati", cooking = DryRice)
                .copy(rawG = "100", cookedG = "300"),
            actions = CookingDeclareActions.NoOp,
        )
    }
}

/** Declaring a value as a range. */
@Preview(name = "Cooking, declare a range", group = "health-food-cooking")
@Composable
private fun CookingDeclareRangePreview() {
    Frame {
        CookingDeclareContent(
            form = CookingForm.of(foodItemId = 42L, productName = "Riz basmati", cooking = DryRice)
                .copy(mode = CookingForm.YieldMode.RATIO, ratio = "3"),
            actions = CookingDeclareActions.NoOp,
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
 * A declared row with no yield given. The cooked-weight reason gives why there is no conversion
 * figure, and the raw values stand as they are.
 */
internal val NoYield = Cooking(
    valuesAreCooked = false,
    stateSource = CookingStateSource.DECLARED,
    stateLabel = "Valeurs pour le produit cru",
    reasonIfWeighedCooked = CookingReason.YIELD_UNKNOWN,
)

/**
 * Yield 3.0 and the cooked factor 1/3 are reciprocals: 100 g raw give 300 g cooked, so 300 g cooked
 * count as 100 g raw. Calories per raw gram stay unchanged, as the notice says. The citation's
 * no-break spaces keep the colon and guillemets attached to their words.
 */
internal val DryRice = Cooking(
    valuesAreCooked = false,
    stateSource = CookingStateSource.DECLARED,
    stateLabel = "Valeurs pour le produit cru",
    yieldRatio = 3.0,
    yieldSource = CookingYieldSource.DEFAULT,
    yieldLabel = "100 g crus donnent 300 g cuits",
    yieldDefault = CookingYieldDefault(
        family = "basmati_rice",
        familyLabel = "Riz basmati",
        ratio = 3.0,
        source = "CIQUAL 2020\u00a0: «\u00a0Riz thaï ou basmati, cru\u00a0» (9119, 353 kcal)",
    ),
    factorIfWeighedCooked = 1.0 / 3.0,
    factorIfWeighedRaw = 1.0,
    notice = "Le riz, les pâtes et les légumes secs absorbent de l'eau à la cuisson\u00a0: " +
        "leur poids change, pas leurs calories.",
    declareEndpoint = "/api/health/foods/42/cooking",
)

/**
 * Only yield and guess fields are set. Both reasons mark the cooking state as unknown, and the
 * guess carries the hint text this preview is meant to show.
 */
internal val GuessedRice = Cooking(
    yieldRatio = 2.4,
    yieldSource = CookingYieldSource.DEFAULT,
    yieldLabel = "100 g crus donnent 240 g cuits",
    yieldDefault = CookingYieldDefault(
        family = "rice",
        familyLabel = "Riz",
        ratio = 2.4,
        source = "CIQUAL 2020 : « Riz blanc, cru » (9100, 352 kcal)",
    ),
    reasonIfWeighedCooked = CookingReason.STATE_UNKNOWN,
    reasonIfWeighedRaw = CookingReason.STATE_UNKNOWN,
    guess = CookingGuess(
        valuesAreCooked = false,
        reasonLabel = "Déduction peu fiable, rien n'a été déclaré sur cette fiche.",
        familyLabel = "Riz",
    ),
)

/**
 * Manufacturer values for the ready-to-eat product. No yield fields are set, only the preparation
 * note.
 */
internal val PreparedSoup = Cooking(
    valuesAreCooked = true,
    stateSource = CookingStateSource.MANUFACTURER,
    stateLabel = "Valeurs pour le produit prêt à consommer",
    preparedValues = true,
    preparationNote = (
        "Verse le contenu du sachet dans 750 ml d'eau froide, " +
            "porte à ébullition et laisse mijoter 8 minutes."
        ),
)
