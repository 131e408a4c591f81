/*
 * Takes the nutrition targets through one cycle. With a saved profile and a logged weight, the
 * calorie target starts automatic. Saving a one-entry map makes that target manual, with the saved
 * value as its effective one. A suggestion then carries a BMR figure, and saving an empty map puts
 * every target back to automatic.
 */
package fr.sytavio.lifetrack.data.targets

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.ServerTest
import fr.sytavio.lifetrack.data.profile.ProfileDraft
import fr.sytavio.lifetrack.data.profile.Sex
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TargetsRepositoryTest : ServerTest() {

    @Test
    fun targetsAreReadOverriddenAndSuggested() = runBlocking {
        // Height, sex and birth date, together with the weight logged next, are what the later
        // non-null bmrKcal in the suggestion is checked against.
        DataModule.profileRepository(context).save(ProfileDraft(165.0, Sex.FEMALE, LocalDate.of(1985, 1, 20)))
        DataModule.goalRepository(context).logWeight(62.0)
        val targets = DataModule.targetsRepository(context)
        assertFalse((targets.targets() as DataResult.Success).value[NutritionTarget.CALORIES].manual)

        val saved = (targets.save(mapOf(NutritionTarget.CALORIES to 1900.0)) as DataResult.Success).value
        assertEquals(1900.0, saved[NutritionTarget.CALORIES].effective!!, 0.0)
        // Reading the saved state back through targets() shows the override was stored, not only
        // echoed by save().
        assertTrue((targets.targets() as DataResult.Success).value.isManual(NutritionTarget.CALORIES))
        assertNotNull((targets.suggestion() as DataResult.Success).value.bmrKcal)

        assertTrue((targets.save(emptyMap()) as DataResult.Success).value.isFullyAutomatic)
    }

    /**
     * Reads membership of manualTargets, a second view of the same override besides the per-target
     * manual flag.
     */
    private fun NutritionTargets.isManual(target: NutritionTarget) = target in manualTargets
}
