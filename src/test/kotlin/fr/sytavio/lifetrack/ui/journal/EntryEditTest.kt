/*
 * Checks EntryEdit, the state behind the entry edit sheet: which figures it shows, which it saves
 * and when saving is allowed. An entry backed by a food item scales its figures with the quantity.
 * A free entry keeps typed values as they stand.
 */
package fr.sytavio.lifetrack.ui.journal

import fr.sytavio.lifetrack.data.journal.EntryMacro
import fr.sytavio.lifetrack.data.journal.EntrySource
import fr.sytavio.lifetrack.data.journal.EntryValues
import fr.sytavio.lifetrack.data.journal.JournalEntry
import fr.sytavio.lifetrack.sync.food.Meal
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The edit sheet's rules: a food's figures follow its quantity, a free entry's are typed. */
class EntryEditTest {
    private val entry = JournalEntry(
        id = 1, eatenAt = Instant.parse("2026-08-13T12:00:00Z"), meal = Meal.LUNCH, name = "Riz", brand = null,
        quantity = 100.0, unit = "g", kcal = 200.0, proteinG = 4.0,
    )

    @Test
    fun aFoodEntryScalesItsFiguresAndIgnoresTypedOnes() {
        // Values derived from a food item make the figures follow the quantity. 200 kcal and 4 g
        // per 100 g at 150 g give 300 kcal and 6 g, and the typed 10 is ignored.
        val edit = EntryEdit(entry.copy(values = EntryValues.derived(EntrySource.FOOD_ITEM)), quantity = 150.0)
            .copy(typedMacros = mapOf(EntryMacro.KCAL to "10"))

        assertEquals(300.0, edit.macros.kcal, 0.0)
        assertEquals(6.0, edit.macros.proteinG!!, 0.0)
        assertTrue(edit.macrosArePending)
        assertFalse(edit.isEditable(EntryMacro.KCAL))
        assertTrue(edit.canSave)
    }

    @Test
    fun aFreeEntrySavesItsTypedFiguresButNotABlankKcal() {
        val edit = EntryEdit(entry, quantity = 100.0)

        // An empty protein field saves as null rather than zero, while kcal parses to 250.
        val typed = edit.copy(typedMacros = mapOf(EntryMacro.KCAL to "250", EntryMacro.PROTEIN to ""))
        assertEquals(250.0, typed.editedEntry.kcal, 0.0)
        assertEquals(null, typed.editedEntry.proteinG)
        assertTrue(typed.canSave)

        // A kcal of only whitespace counts as blank, which flags the field and blocks saving.
        val blank = edit.copy(typedMacros = mapOf(EntryMacro.KCAL to " "))
        assertTrue(blank.showsMacroError(EntryMacro.KCAL))
        assertFalse(blank.canSave)
    }
}
