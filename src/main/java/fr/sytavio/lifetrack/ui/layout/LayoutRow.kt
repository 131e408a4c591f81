package fr.sytavio.lifetrack.ui.layout

import androidx.annotation.StringRes

/**
 * One block as the editor shows it. [titleRes] is null for a dynamic block
 * whose name is not a string resource.
 */
data class LayoutRow(val id: String, @StringRes val titleRes: Int?)
