package fr.sytavio.lifetrack.ui.recipes

import androidx.annotation.StringRes

/** A message to show: a string resource with an optional format argument. */
data class RecipeMessage(val id: Long, @StringRes val textRes: Int, val formatArg: String? = null)
