/*
 * 2.04 at one decimal rounds to 2.0 and prints as "2", while 0.03 at two decimals keeps its
 * decimals with a comma separator.
 */
package fr.sytavio.lifetrack.ui.components

import org.junit.Assert.assertEquals
import org.junit.Test

class LifeTrackFormatTest {
    @Test
    fun decimalDropsDecimalsOnlyWhenTheValueRoundsToAWholeNumberAtThatPrecision() {
        assertEquals("2", LifeTrackFormat.decimal(2.04, 1))
        assertEquals("0,03", LifeTrackFormat.decimal(0.03, 2))
    }
}
