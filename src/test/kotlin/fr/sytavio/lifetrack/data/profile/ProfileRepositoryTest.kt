/*
 * Checks the profile repository against the stub server, signed in to a fresh account by
 * ServerTest before each test. Together, the two tests cover the first save, choosing a BMR
 * method, and an edit that clears an optional field.
 */
package fr.sytavio.lifetrack.data.profile

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.ServerTest
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfileRepositoryTest : ServerTest() {
    /**
     * This is a getter, so each use asks DataModule again and gets the repository built after the
     * reset in the setup.
     */
    private val profiles get() = DataModule.profileRepository(context)

    @Test
    fun aProfileIsSavedAndItsBmrMethodChosen() = runBlocking {
        // A new account starts with no profile, and the result is Missing rather than a failure.
        assertTrue((profiles.profile() as DataResult.Success).value is ProfileState.Missing)
        profiles.save(ProfileDraft(178.0, Sex.MALE, LocalDate.of(1990, 4, 7)))

        // setBmrMethod returns the updated profile, so the chosen method can be read straight from
        // the result.
        val chosen = (profiles.setBmrMethod(BmrMethod.KATCH_MCARDLE) as DataResult.Success).value
        assertEquals(BmrMethod.KATCH_MCARDLE, chosen.bmrMethod)
        assertEquals(178.0, ((profiles.profile() as DataResult.Success).value.profileOrNull!!).heightCm, 0.0)
    }

    @Test
    fun editingTheProfileKeepsItsBmrMethodAndSendsClearedFieldsAsNull() = runBlocking {
        // The water goal is set first, so the later edit really clears a stored value.
        profiles.save(ProfileDraft(178.0, Sex.MALE, LocalDate.of(1990, 4, 7), waterGoalMl = 2500))
        val profile = (profiles.setBmrMethod(BmrMethod.MIFFLIN_ADJUSTED) as DataResult.Success).value

        // The edit starts from the saved profile's own draft and changes only the height and the
        // water goal.
        val edited = (profiles.save(profile.toDraft().copy(heightCm = 180.0, waterGoalMl = null)) as DataResult.Success).value

        assertEquals(BmrMethod.MIFFLIN_ADJUSTED, edited.bmrMethod)
        // A null water goal in the answer shows the cleared field reached the server and was not
        // left at 2500.
        assertNull(edited.waterGoalMl)
    }
}
