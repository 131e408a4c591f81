/*
 * Saves a manual protein target and then hands it back to the calculation. A stored profile gives
 * the view model a suggestion, and the test waits on the state's message to know that each save
 * has finished.
 */
package fr.sytavio.lifetrack.ui.targets

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.profile.ProfileDraft
import fr.sytavio.lifetrack.data.profile.Sex
import fr.sytavio.lifetrack.data.targets.NutritionTarget
import fr.sytavio.lifetrack.ui.StubLogin
import fr.sytavio.lifetrack.ui.await
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NutritionTargetsViewModelTest {
    @get:Rule
    val login = StubLogin()

    @Test
    fun `a manual target is saved, then handed back to the calculation`() {
        runBlocking {
            // A profile lets the calculation produce a suggestion to fall back on.
            DataModule.profileRepository(login.context).save(ProfileDraft(178.0, Sex.FEMALE, LocalDate.of(1988, 5, 2)))
        }
        val model = login.model<NutritionTargetsViewModel>(NutritionTargetsViewModel.factory(login.context))
        model.state.await { it.targets != null && it.suggestion != null }

        // Switches protein to a manual value before the value is typed.
        model.onModeChange(NutritionTarget.PROTEIN, true)
        model.onDraftChange(NutritionTarget.PROTEIN, "150")
        model.onSave()
        var saved = model.state.await { !it.saving && it.message != null }
        assertEquals(150.0, saved.targets!![NutritionTarget.PROTEIN].overrideValue!!, 0.0)

        model.onBackToAutomatic(NutritionTarget.PROTEIN)
        model.onSave()
        // Waiting on message id 2 skips the first save's message, which is still in the state.
        saved = model.state.await { !it.saving && it.message?.id == 2L }
        assertFalse(saved.targets!![NutritionTarget.PROTEIN].manual)
    }
}
