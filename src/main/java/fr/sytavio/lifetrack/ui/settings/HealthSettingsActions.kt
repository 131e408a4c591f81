/*
 * Bundles the health settings screen's sixteen callbacks, plus a nested SetupActions group, into
 * one value that a composable can take as a single parameter. As a data class marked @Immutable,
 * it compares equal to another instance holding the same lambda references, which lets Compose
 * treat it as stable.
 */
package fr.sytavio.lifetrack.ui.settings

import androidx.compose.runtime.Immutable
import fr.sytavio.lifetrack.data.physiological.FeedingMode
import fr.sytavio.lifetrack.data.physiological.PhysiologicalStateKind
import fr.sytavio.lifetrack.ui.setup.SetupActions

/**
 * Grouped callbacks for the health settings screen: one immutable data
 * class whose callbacks all default to no-ops, with a shared NoOp instance.
 */
@Immutable
internal data class HealthSettingsActions(
    val setupActions: SetupActions = SetupActions.NoOp,
    val onEditProfile: () -> Unit = {},
    val onCancelProfile: () -> Unit = {},
    val onSaveProfile: () -> Unit = {},
    val onEditGoal: () -> Unit = {},
    val onCancelGoal: () -> Unit = {},
    val onSaveGoal: () -> Unit = {},
    val onSaveCheatDay: () -> Unit = {},
    val onDeclarePhysiological: (PhysiologicalStateKind) -> Unit = {},
    val onCancelPhysiological: () -> Unit = {},
    val onSavePhysiological: () -> Unit = {},
    val onEndPhysiological: () -> Unit = {},
    val onLastPeriodChange: (String) -> Unit = {},
    val onDueDateChange: (String) -> Unit = {},
    val onChildBirthdateChange: (String) -> Unit = {},
    val onFeedingModeChange: (FeedingMode) -> Unit = {},
    val onExpressedMilkChange: (String) -> Unit = {},
) {
    companion object {
        /**
         * Built once with every default, so callers that need no handlers share this single
         * instance instead of building a new one.
         */
        val NoOp = HealthSettingsActions()
    }
}
