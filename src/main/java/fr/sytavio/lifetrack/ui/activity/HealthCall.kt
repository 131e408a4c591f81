/*
 * Builds the health panel state by delegating to the view model's healthPanel.
 */
package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.ui.health.HealthPanelUi

internal suspend fun ActivityViewModel.healthCall(): HealthPanelUi = healthPanel()
