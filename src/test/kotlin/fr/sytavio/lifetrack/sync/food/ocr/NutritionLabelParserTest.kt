/*
 * Feeds French nutrition-label text to NutritionLabelParser and checks the reading it builds. The
 * reading holds one column per basis, such as per 100 g or per serving. The chosen column is the
 * per-100 one. The reading also records the serving size, the unit and whether the energy came
 * from kilojoules. The cases cover two-column tables, product names above the table, values
 * printed on lines after their labels, energy given only in kJ, sodium, and text with no
 * nutrients.
 */
package fr.sytavio.lifetrack.sync.food.ocr

import fr.sytavio.lifetrack.sync.food.FoodUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NutritionLabelParserTest {
    @Test
    fun aTwoColumnLabelReadsPer100gAndPerServingValues() {
        val reading = NutritionLabelParser.parse(
            """
            Valeurs nutritionnelles   pour 100 g   par portion (30 g)
            Énergie 1580 kJ / 375 kcal   474 kJ / 113 kcal
            Matières grasses 8,2 g   2,5 g
            dont acides gras saturés 1,1 g   0,3 g
            Glucides 64 g   19 g
            dont sucres 22 g   6,6 g
            Protéines 9,5 g   2,9 g
            Sel 0,8 g   0,24 g
            """.trimIndent(),
        )

        // The header names two bases, per 100 g and per 30 g portion, so the parser makes two
        // columns.
        assertEquals(2, reading.columns.size)
        val per100 = reading.chosen!!
        assertEquals(ColumnBasis.PER_100, per100.basis)
        // The energy line gives both kJ and kcal, and the kcal figure 375 is the one kept.
        assertEquals(375.0, per100.kcal!!, 0.0)
        // Comma decimals are read as points, so "8,2" becomes 8.2.
        assertEquals(8.2, per100[LabelNutrient.FAT]!!.amount, 1e-9)
        assertEquals(1.1, per100[LabelNutrient.SAT_FAT]!!.amount, 1e-9)
        assertEquals(0.8, per100[LabelNutrient.SALT]!!.amount, 1e-9)
        assertEquals(113.0, reading.columns[1].kcal!!, 0.0)
        // The serving size comes from the "(30 g)" in the header.
        assertEquals(30.0, reading.servingSizeG!!, 0.0)
    }

    @Test
    fun aProductNameDoesNotAddACaptionAndUnitlessValuesStayInTheirColumns() {
        val reading = NutritionLabelParser.parse(
            """
            Biscuits aux pépites de chocolat
            Pour 100 g   Par portion (30 g)
            Énergie 375 kcal   113 kcal
            Glucides 64 19
            Protéines 9,5 g   2,9 g
            """.trimIndent(),
        )

        // The first bare number, 64, goes to the per-100 column and the second, 19, goes to the
        // serving column.
        assertEquals(64.0, reading.chosen!![LabelNutrient.CARBS]!!.amount, 0.0)
        assertEquals(19.0, reading.columns[1][LabelNutrient.CARBS]!!.amount, 0.0)
    }

    @Test
    fun labelsWhoseValuesComeOnLaterLinesAreAddedToTheParsedRow() {
        // Glucides and Protéines have no values on their own lines, so the values 10 g and 5 g on
        // the next lines go to them in order.
        val column = NutritionLabelParser.parse("Pour 100 g\nÉnergie 250 kcal\nGlucides\nProtéines\n10 g\n5 g").chosen!!

        assertEquals(250.0, column.kcal!!, 0.0)
        assertEquals(10.0, column[LabelNutrient.CARBS]!!.amount, 0.0)
        assertEquals(5.0, column[LabelNutrient.PROTEIN]!!.amount, 0.0)
    }

    @Test
    fun energyPrintedOnlyInKilojoulesIsConvertedToKcal() {
        val column = NutritionLabelParser.parse("Pour 100 ml\nÉnergie 1500 kJ\nGlucides 10 g").chosen!!

        // 1500 kJ at 4.184 kJ per kcal is about 358.5, and the test expects the whole number 359.
        assertEquals(359.0, column.kcal!!, 0.0)
        assertTrue(column.energyFromKilojoules)
        // "100 ml" makes the reading's unit millilitres instead of grams.
        assertEquals(FoodUnit.MILLILITRE, NutritionLabelParser.parse("Pour 100 ml\nÉnergie 1500 kJ\nGlucides 10 g").unit)
    }

    @Test
    fun sodiumIsReadAsSaltAndTextWithoutNutrientsIsUnreadable() {
        val column = NutritionLabelParser.parse("Pour 100 g\nÉnergie 250 kcal\nSodium 0,4 g").chosen!!

        // Sodium 0.4 g is read as salt at 2.5 times the sodium mass: 0.4 × 2.5 = 1.0 g.
        assertEquals(1.0, column[LabelNutrient.SALT]!!.amount, 1e-9)
        assertTrue(NutritionLabelParser.parse("Ingrédients : farine, eau").isEmpty)
        // An empty string gives no chosen column and does not throw.
        assertNull(NutritionLabelParser.parse("").chosen)
    }
}
