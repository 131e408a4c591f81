/*
 * Declaring a pregnancy with a due date five months ahead stores its kind and date. The state is
 * inactive before the declaration, and end() makes it inactive again.
 */
package fr.sytavio.lifetrack.data.physiological

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.ServerTest
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class PhysiologicalRepositoryTest : ServerTest() {

    @Test
    fun aPregnancyIsDeclaredAndEnded() = runBlocking {
        val physiological = DataModule.physiologicalRepository(context)
        assertFalse((physiological.state() as DataResult.Success).value.isActive)

        val dueDate = LocalDate.now().plusMonths(5)
        val saved = (physiological.save(PhysiologicalDraft(PhysiologicalStateKind.PREGNANCY, dueDate = dueDate)) as DataResult.Success).value
        assertEquals(PhysiologicalStateKind.PREGNANCY, saved.kind)
        assertEquals(dueDate, saved.dueDate)

        physiological.end()
        assertFalse((physiological.state() as DataResult.Success).value.isActive)
    }
}
