/*
 * Preview fixtures for the cooking switch, the prepared-values notice and the declare sheet, each
 * a shared composable lambda fed fixed inputs. Only the first keeps its own state. The others pass
 * no-op callbacks, so interacting with them changes nothing.
 */
package fr.sytavio.lifetrack.ui.cooking

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import fr.sytavio.lifetrack.sync.food.FoodUnit

/**
 * Holds the toggle value in remembered state, so flipping the switch in an interactive preview
 * recomposes with the new value. The type is Boolean? to allow the unset case shown next.
 */
@Suppress("ktlint:standard:function-naming")
internal val dryRiceSwitchPreview: @Composable () -> Unit =
    {
        var state by remember { mutableStateOf<Boolean?>(true) }
        CookingSwitch(
            cooking = DryRice,
            weighed = 300.0,
            unit = FoodUnit.GRAM,
            value = state,
            onValueChange = { state = it },
            countedKcal = 353,
            onDeclare = {},
        )
    }

/**
 * Same dry-rice weight with a null value, covering the unset state. Its countedKcal of 1059 is
 * three times the 353 of the toggled-on preview.
 */
@Suppress("ktlint:standard:function-naming")
internal val dryRiceUnsetSwitchPreview: @Composable () -> Unit =
    {
        CookingSwitch(DryRice, 300.0, FoodUnit.GRAM, null, {}, countedKcal = 1059, onDeclare = {})
    }

/**
 * Shows the GuessedRice variant at 250 g with the switch on.
 */
@Suppress("ktlint:standard:function-naming")
internal val guessedRiceSwitchPreview: @Composable () -> Unit =
    {
        CookingSwitch(GuessedRice, 250.0, FoodUnit.GRAM, true, {}, countedKcal = 393, onDeclare = {})
    }

/**
 * Shows the NoYield variant with 120 g weighed and the switch on.
 */
@Suppress("ktlint:standard:function-naming")
internal val noYieldSwitchPreview: @Composable () -> Unit =
    {
        CookingSwitch(NoYield, 120.0, FoodUnit.GRAM, true, {}, countedKcal = 420, onDeclare = {})
    }

/**
 * Renders the notice on its own for the PreparedSoup case.
 */
@Suppress("ktlint:standard:function-naming")
internal val preparedSoupNoticePreview: @Composable () -> Unit =
    {
        PreparedValuesNotice(PreparedSoup)
    }

/**
 * The form is built by CookingForm.of, then copied with raw and cooked weights given as strings.
 * 100 raw to 290 cooked is a 2.9 ratio.
 */
@Suppress("ktlint:standard:function-naming")
internal val declareMeasurePreview: @Composable () -> Unit =
    {
        CookingDeclareContent(
            form = CookingForm.of(foodItemId = 42L, productName = "Riz basmati Taureau Ailé", cooking = DryRice)
                .copy(rawG = "100", cookedG = "290"),
            actions = CookingDeclareActions.NoOp,
        )
    }

/**
 * Same form with cooked set to 4000, a ratio of 40 to the 100 raw, to show how the sheet renders
 * that input.
 */
@Suppress("ktlint:standard:function-naming")
internal val declareOutOfRangePreview: @Composable () -> Unit =
    {
        CookingDeclareContent(
            form = CookingForm.of(foodItemId = 42L, productName = "Riz basmati Taureau Ailé", cooking = DryRice)
                .copy(rawG = "100", cookedG = "4000"),
            actions = CookingDeclareActions.NoOp,
        )
    }
