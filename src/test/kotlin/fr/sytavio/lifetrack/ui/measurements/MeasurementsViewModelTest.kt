/*
 * Drives the measurements model through one full cycle: add a set of sites, edit it, chart a site,
 * then delete it. Each step waits on the state until the save or delete has finished.
 */
package fr.sytavio.lifetrack.ui.measurements

import fr.sytavio.lifetrack.data.measurements.MeasurementSite
import fr.sytavio.lifetrack.ui.StubLogin
import fr.sytavio.lifetrack.ui.await
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeasurementsViewModelTest {
    @get:Rule
    val login = StubLogin()

    @Test
    fun `a set of sites is recorded, amended with its trend charted, then deleted`() {
        val model = login.model<MeasurementsViewModel>(MeasurementsViewModel.factory(login.context))
        model.state.await { !it.loading }

        model.onAdd()
        // The waist value uses a comma as its decimal separator.
        model.onSiteChange(MeasurementSite.WAIST, "92,5")
        model.onSiteChange(MeasurementSite.NECK, "38")
        model.onSave()
        val saved = model.state.await { it.form == null && it.history.size == 1 }
        // After the first save the chart is on the neck, not the waist, though both sites were
        // entered.
        assertEquals(MeasurementSite.NECK, saved.chartSite)

        model.onEdit(saved.history.single())
        model.onSiteChange(MeasurementSite.WAIST, "91")
        model.onSave()
        // The edit replaces the set in place: history still holds one record, now with a waist of
        // 91.
        model.state.await { s -> s.form == null && s.history.singleOrNull()?.get(MeasurementSite.WAIST) == 91.0 }
        model.onChartSiteSelected(MeasurementSite.WAIST)
        model.state.await { it.chartSeries()?.latest == 91.0 }

        model.onAskDelete(model.state.value.history.single())
        model.onConfirmDelete()
        model.state.await { it.history.isEmpty() && !it.saving }
    }
}
