/*
 * Asks the sync component for its background reliability status.
 */
package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.sync.BackgroundReliability

internal suspend fun ActivityViewModel.reliabilityCall(): BackgroundReliability =
    sync.backgroundReliability()
