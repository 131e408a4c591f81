/*
 * Renders TrainingEquipmentEditorScreen on its own from a hand-built EquipmentEditorUiState, with
 * no view model or server. It checks two behaviours of the screen: a tap on the weights type calls
 * onExactRequested with WEIGHT_LIST, and the pairs stepper's decrement is disabled at one pair.
 * Strings are read through the application context, so the tests follow the app's resources.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.EquipmentKind
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrainingEquipmentEditorScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun theWeightListButtonOpensExactEntryForTheList() {
        // Collects every target the screen passes to onExactRequested, so the assertion also
        // catches a second call or a wrong target.
        val requested = mutableListOf<ExactTarget>()
        compose.setContent {
            TrainingEquipmentEditorScreen(
                state = EquipmentEditorUiState(loading = false, kind = EquipmentKind.DUMBBELLS),
                onExactRequested = { requested += it },
            )
        }
        // performScrollTo comes before the click because the label may lie below the visible part
        // of the editor.
        compose.onNodeWithText(context.getString(R.string.training_equipment_type_weights)).performScrollTo().performClick()
        assertEquals(listOf(ExactTarget.WEIGHT_LIST), requested)
    }

    @Test
    fun platePairsCannotStepBelowOnePair() {
        compose.setContent {
            TrainingEquipmentEditorScreen(
                state = EquipmentEditorUiState(loading = false, kind = EquipmentKind.BARBELL, platePairsDraft = 1),
            )
        }
        val pairs = context.getString(R.string.training_equipment_pairs_unit)
        // Both content-description fragments are needed to single out the decrement button of the
        // pairs stepper. At platePairsDraft = 1, stepping down would reach zero pairs, so that
        // button must not be enabled.
        compose.onNode(hasContentDescription("Retirer", substring = true) and hasContentDescription(pairs, substring = true))
            .performScrollTo()
            .assertIsNotEnabled()
    }
}
