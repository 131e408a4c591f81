package fr.sytavio.lifetrack.ui.measurements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import fr.sytavio.lifetrack.data.measurements.BodyMeasurement
import java.time.ZoneId

/** Per-slot composable invoker for the body history list. */
internal class MeasurementItemContent(
    private val items: List<BodyMeasurement>,
    private val zone: ZoneId,
    private val actions: MeasurementsActions,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Both callbacks capture this entry, so edit and delete act on the tapped row, not
        // whatever later occupies this index.
        val m = items[index]
        // `onDelete` only asks for confirmation; the exact row the user tapped is
        // deleted once the dialog is confirmed.
        MeasurementRow(m, zone, { actions.onEdit(m) }, { actions.onAskDelete(m) })
    }
}
