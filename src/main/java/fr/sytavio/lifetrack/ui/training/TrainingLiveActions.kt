/*
 * Holds the Live session page's callbacks as one immutable value, so a screen can take a single
 * parameter instead of many separate lambdas. Every property defaults to a lambda that ignores its
 * arguments, so a caller supplies only the handlers it needs, and the data class copy can replace
 * individual ones. The entry, load step, speed step, other side and exact callbacks take an
 * inEditor flag, so one handler is told which context each change comes from.
 */
package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.LiveSessionMode
import fr.sytavio.lifetrack.data.training.LiveSet

/**
 * Bundles every action of the Live session page.
 */
data class TrainingLiveActions(
    val onRetry: () -> Unit = {},
    val onStart: (prescriptionId: Long) -> Unit = {},
    val onModeChosen: (LiveSessionMode) -> Unit = {},
    val onModeSwitched: (target: LiveSessionMode) -> Unit = {},
    val onResumeOther: () -> Unit = {},
    val onReplaceOther: () -> Unit = {},
    val onConflictDismissed: () -> Unit = {},
    val onFocusItem: (prescriptionId: Long) -> Unit = {},
    val onToggleGuidance: () -> Unit = {},
    val onEntryChange: (inEditor: Boolean, updater: (SetEntry) -> SetEntry) -> Unit = { _, _ -> },
    val onLoadStep: (inEditor: Boolean, up: Boolean) -> Unit = { _, _ -> },
    val onSpeedStep: (inEditor: Boolean, up: Boolean) -> Unit = { _, _ -> },
    val onOtherSideToggled: (inEditor: Boolean, checked: Boolean) -> Unit = { _, _ -> },
    val onExactRequested: (target: LiveExactTarget, inEditor: Boolean) -> Unit = { _, _ -> },
    val onExactTyped: (String) -> Unit = {},
    val onExactDismissed: () -> Unit = {},
    val onExactCommitted: () -> Unit = {},
    val onPostSet: () -> Unit = {},
    val onEditSet: (LiveSet) -> Unit = {},
    val onEditDismissed: () -> Unit = {},
    val onEditSave: () -> Unit = {},
    val onDeleteRequested: (LiveSet) -> Unit = {},
    val onDeleteDismissed: () -> Unit = {},
    val onDeleteConfirmed: () -> Unit = {},
    val onFinishRequested: () -> Unit = {},
    val onAbandonRequested: () -> Unit = {},
    val onClosingDismissed: () -> Unit = {},
    val onClosingConfirmed: () -> Unit = {},
    val onReportDismissed: () -> Unit = {},
    val onNoticeShown: () -> Unit = {},
) {
    // A shared instance built from the all-default constructor, so callers that need no handler
    // can reuse one object instead of creating a new one each time.
    companion object {
        /** Instance whose actions all do nothing. */
        val NoOp = TrainingLiveActions()
    }
}
