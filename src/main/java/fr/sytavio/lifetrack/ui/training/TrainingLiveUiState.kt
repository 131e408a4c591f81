package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.LiveCloseReport
import fr.sytavio.lifetrack.data.training.LiveConflict
import fr.sytavio.lifetrack.data.training.LiveItem
import fr.sytavio.lifetrack.data.training.LiveScreen
import fr.sytavio.lifetrack.data.training.LiveSession
import fr.sytavio.lifetrack.data.training.LiveSessionMode
import fr.sytavio.lifetrack.data.training.LiveSessionSummary
import fr.sytavio.lifetrack.data.training.LiveSet
import fr.sytavio.lifetrack.data.training.LiveStartable
import fr.sytavio.lifetrack.data.training.MinimalSession

/** UI state of the live training screen. */
data class TrainingLiveUiState(
    /** True while the first load is unresolved (drives the spinner). */
    val loading: Boolean = true,
    /** The loaded live screen; carries the session when one is open. */
    val screen: LiveScreen? = null,
    /** The trainings that can be started. */
    val startable: List<LiveStartable> = emptyList(),
    /** A load failure to surface, or null. */
    val error: String? = null,
    /** True when the live feature is unavailable. */
    val unavailable: Boolean = false,
    val staleLabel: String? = null,
    val busy: Boolean = false,
    /** A one-shot result of the last user action. */
    val notice: TrainingNotice? = null,
    /** Set when an action hit a conflict. */
    val conflict: LiveConflict? = null,
    /** The user-chosen exercise for the build zone; null falls back to the cursor then the first. */
    val focusedItemId: Long? = null,
    /** A not-yet-saved set entry. */
    val draft: SetEntry? = null,
    /** The set being edited. */
    val editing: SetEntry? = null,
    /** A logged set marked for deletion. */
    val pendingDeletion: LiveSet? = null,
    val exact: LiveExactEntry? = null,
    val closing: LiveClosing? = null,
    val report: LiveCloseReport? = null,
    val guidanceOpen: Boolean = false,
    /** The UI-chosen start mode, default Full. */
    val startMode: LiveSessionMode = LiveSessionMode.FULL,
    val minimal: MinimalSession? = null,
    /** Clock offset, in seconds. */
    val clockOffsetS: Long = 0,
) {
    /** The open session, or null when no workout is open. */
    val session: LiveSession? get() = screen?.session?.takeIf { it.state.isOpen }
    /**
     * The filed summary is read straight from the screen; unlike [session], it is not gated on the
     * session being open.
     */
    val filed: LiveSessionSummary? get() = screen?.filed

    /** The first-load spinner shows only while a load is in flight with nothing else to show. */
    val showsLoading: Boolean get() = loading && screen == null && error == null && !unavailable

    /** The error card shows only when there is no screen to fall back onto. */
    val showsError: Boolean get() = error != null && screen == null && !unavailable

    /** True when the load resolved to "no open session". */
    val idle: Boolean get() = !loading && screen != null && session == null

    /** The build zone: the focused open exercise. Follows the server cursor until the user focuses. */
    val focused: LiveItem? get() {
        // No open session means no build zone, so a screen holding a closed session also yields
        // null here.
        val s = session ?: return null
        // Falls back in order: the user's pick, then the server cursor, then the first item. Each
        // lookup that yields null passes on to the next, and an empty item list ends in null.
        return s.item(focusedItemId) ?: s.item(s.currentItemId) ?: s.items.firstOrNull()
    }

    /** The other open exercises, besides the focused one. */
    val others: List<LiveItem> get() = session?.items.orEmpty().filter { it.sessionItemId != focused?.sessionItemId }

    /** True when the focus is still riding the server cursor (no manual pick). */
    val followsCursor: Boolean get() = focusedItemId == null || focusedItemId == session?.currentItemId
}
