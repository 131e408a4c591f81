/*
 * Checks rules of the custom food form that need no UI or server. A draft turned into a local
 * product must keep every optional nutrient. A nutrition label reading fills only the fields it
 * found and flags the form as partial. Saving needs both a name and a readable kcal figure.
 */
package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.sync.food.FoodProduct
import fr.sytavio.lifetrack.sync.food.ocr.NutritionLabelParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CustomFoodRulesTest {

    @Test
    fun theLocalFallbackProductKeepsEveryValueOfTheDraft() {
        val draft = CustomFoodForm(
            name = "Pain maison", kcal100 = "250", protein100 = "9", carbs100 = "48", fat100 = "2",
            sugar100 = "3,5", satFat100 = "0,4", fiber100 = "6", salt100 = "1,2",
        ).toDraft()

        val product = draft.toLocalProduct()

        // Values typed with a comma, such as "3,5", come out as 3.5 in the product.
        assertEquals(3.5, product.sugar100!!, 0.0)
        assertEquals(0.4, product.satFat100!!, 0.0)
        assertEquals(6.0, product.fiber100!!, 0.0)
        assertEquals(1.2, product.salt100!!, 0.0)
        assertEquals(FoodProduct.SOURCE_CUSTOM, product.source)
    }

    @Test
    fun aLabelReadingFillsOnlyWhatItFoundAndFlagsTheRest() {
        val typed = CustomFoodForm(name = "Biscuits", fiber100 = "4")
        // The label gives only energy and protein, and kcal is taken from its kcal figure rather
        // than the kJ one.
        val reading = NutritionLabelParser.parse("Pour 100 g\nÉnergie 1900 kJ / 450 kcal\nProtéines 6,2 g")

        val form = typed.applying(reading.columns.first(), reading, photoPath = null)

        assertEquals("450", form.kcal100)
        assertEquals("6,2", form.protein100)
        // A value the label did not give keeps what was typed.
        assertEquals("4", form.fiber100)
        assertTrue(LabelNote.PARTIAL in form.labelNotes)
    }

    @Test
    fun aNameAndReadableKcalAreNeededToSave() {
        // A blank name and a kcal text that is not a number each block submission.
        assertFalse(CustomFoodForm(name = "  ", kcal100 = "250").canSubmit)
        assertFalse(CustomFoodForm(name = "Pain", kcal100 = "deux cents").canSubmit)
        assertTrue(CustomFoodForm(name = "Pain", kcal100 = "250").canSubmit)
    }
}
