package fr.sytavio.lifetrack.ui.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.PreviewLightDark

import fr.sytavio.lifetrack.data.layout.LayoutPreferences
import fr.sytavio.lifetrack.data.layout.PendingLayout
import fr.sytavio.lifetrack.data.layout.ScreenLayout
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

/** Journal screen with default preferences: nothing placed yet, nothing held over. */
internal val journalDefault: @Composable () -> Unit = {
    LayoutEditorScreen(
        state = LayoutEditorState.of(PhoneScreen.JOURNAL, LayoutPreferences()),
        actions = LayoutEditorActions.NoOp,
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    )
}

/** Journal screen with pinned screens and a custom order with one hidden block. */
internal val journalWithLayout: @Composable () -> Unit = {
    LayoutEditorScreen(
        state = LayoutEditorState.of(
            PhoneScreen.JOURNAL,
            LayoutPreferences(
                nav = listOf("activity", "journal"),
                screens = mapOf(
                    "phone" to mapOf(
                        "journal" to ScreenLayout(
                            order = listOf("quick", "meals", "summary", "activity"),
                            removed = listOf("activity"),
                        ),
                    ),
                ),
            ),
        ),
        actions = LayoutEditorActions.NoOp,
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    )
}

/** Activity screen with every block hidden. */
internal val activityDefault: @Composable () -> Unit = {
    LayoutEditorScreen(
        state = LayoutEditorState.of(
            PhoneScreen.ACTIVITY,
            LayoutPreferences(
                screens = mapOf(
                    "phone" to mapOf(
                        "activity" to ScreenLayout(
                            order = PhoneScreen.ACTIVITY.blockIds,
                            removed = PhoneScreen.ACTIVITY.blockIds,
                        ),
                    ),
                ),
            ),
        ),
        actions = LayoutEditorActions.NoOp,
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    )
}

/** Journal screen with a layout that is kept locally but not yet sent to the server. */
internal val journalPending: @Composable () -> Unit = {
    LayoutEditorScreen(
        state = LayoutEditorState.of(
            PhoneScreen.JOURNAL,
            LayoutPreferences(
                screens = mapOf(
                    "phone" to mapOf(
                        "journal" to ScreenLayout(
                            order = listOf("summary", "hydratation", "meals"),
                            removed = listOf("hydratation"),
                        ),
                    ),
                ),
                pending = PendingLayout(
                    screens = setOf("journal"),
                    message = "Ton rangement est gard\u00e9 sur ce t\u00e9l\u00e9phone. Le serveur ne l'a pas encore re\u00e7u.",
                ),
            ),
        ),
        actions = LayoutEditorActions.NoOp,
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    )
}

/**
 * Default preferences give the baseline that the other previews depart from.
 */
@PreviewLightDark
@Composable
private fun LayoutEditorOrdinaryPreview() {
    LifeTrackTheme {
        LayoutEditorScreen(
            state = LayoutEditorState.of(PhoneScreen.JOURNAL, LayoutPreferences()),
            actions = LayoutEditorActions.NoOp,
        )
    }
}

/** A curated arrangement: reordered blocks, one hidden, reordered + hidden tabs. */
@PreviewLightDark
@Composable
private fun LayoutEditorArrangedPreview() {
    LifeTrackTheme {
        // The phone surface map is keyed by screen id, because the editor reads it with
        // preferences.phone(screen.id). The nav list sets the tab order.
        LayoutEditorScreen(
            state = LayoutEditorState.of(
                screen = PhoneScreen.JOURNAL,
                preferences = LayoutPreferences(
                    screens = mapOf(
                        "phone" to mapOf(
                            "journal" to ScreenLayout(
                                order = listOf("meals", "summary", "quick"),
                                removed = listOf("activity"),
                            ),
                        ),
                    ),
                    nav = listOf("stats", "activity", "foods", "journal"),
                ),
            ),
            actions = LayoutEditorActions.NoOp,
        )
    }
}

/** Every block on the screen is hidden: the canvas shows the empty state. */
@PreviewLightDark
@Composable
private fun LayoutEditorEmptyPreview() {
    LifeTrackTheme {
        // All the blocks sit in removed, so they still appear as restorable rows while the
        // canvas is empty.
        LayoutEditorScreen(
            state = LayoutEditorState.of(
                screen = PhoneScreen.ACTIVITY,
                preferences = LayoutPreferences(
                    screens = mapOf(
                        "phone" to mapOf(
                            "activity" to ScreenLayout(
                                order = emptyList(),
                                removed = PhoneScreen.ACTIVITY.blockIds,
                            ),
                        ),
                    ),
                ),
            ),
            actions = LayoutEditorActions.NoOp,
        )
    }
}

/**
 * An unknown wire id in the persisted layout plus a still-syncing draft: the
 * editor must ignore the stray id and stay usable, with the sync label surfaced.
 */
@PreviewLightDark
@Composable
private fun LayoutEditorUnknownAndPendingPreview() {
    LifeTrackTheme {
        // futureBlock is not a journal block id. The pending journal screen flags the phone layout as
        // still syncing, and its message becomes the editor's pending label.
        LayoutEditorScreen(
            state = LayoutEditorState.of(
                screen = PhoneScreen.JOURNAL,
                preferences = LayoutPreferences(
                    screens = mapOf(
                        "phone" to mapOf(
                            "journal" to ScreenLayout(
                                order = listOf("futureBlock", "meals", "summary"),
                                removed = emptyList(),
                            ),
                        ),
                    ),
                    pending = PendingLayout(screens = setOf("journal"), message = "Sync en cours…"),
                ),
            ),
            actions = LayoutEditorActions.NoOp,
        )
    }
}
