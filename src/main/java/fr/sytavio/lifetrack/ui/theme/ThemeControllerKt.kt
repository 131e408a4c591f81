/*
 * Adds a Preferences DataStore to every Context, and the delegate keeps a single instance per
 * process for this file name.
 */
@file:JvmName("ThemeControllerKt")

package fr.sytavio.lifetrack.ui.theme

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.uiPreferences: DataStore<Preferences> by preferencesDataStore(
    name = "lifetrack_ui_preferences",
)
