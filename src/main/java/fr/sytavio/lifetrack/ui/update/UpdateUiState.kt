package fr.sytavio.lifetrack.ui.update

import androidx.annotation.StringRes
import fr.sytavio.lifetrack.update.UpdateSnapshot

/**
 * What the update surface renders. [update] is the underlying snapshot; the rest are
 * dialog/transient flags.
 */
data class UpdateUiState(
    val update: UpdateSnapshot = UpdateSnapshot(),
    val unknownSourcesRequired: Boolean = false,
    val installerMissing: Boolean = false,
    @StringRes val messageRes: Int? = null,
) {
    /**
     * Banner visibility comes only from the snapshot, so the dialog flags and message never show
     * or hide it.
     */
    val showBanner: Boolean get() = update.showBanner
}
