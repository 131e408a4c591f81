/*
 * Lists the sleep stages, and each one carries the string resource for its display label.
 */
package fr.sytavio.lifetrack.ui.theme

import androidx.annotation.StringRes
import fr.sytavio.lifetrack.R

enum class SleepStage(@StringRes val labelRes: Int) {
    DEEP(R.string.sleep_stage_deep),
    LIGHT(R.string.sleep_stage_light),
    REM(R.string.sleep_stage_rem),
    AWAKE(R.string.sleep_stage_awake),
}
