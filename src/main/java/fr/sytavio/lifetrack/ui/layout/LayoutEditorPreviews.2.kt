package fr.sytavio.lifetrack.ui.layout

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.PreviewLightDark
import fr.sytavio.lifetrack.data.layout.LayoutPreferences
import fr.sytavio.lifetrack.data.layout.PendingField
import fr.sytavio.lifetrack.data.layout.PendingLayout
import fr.sytavio.lifetrack.data.layout.ScreenLayout
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

/**
 * Default preferences give the baseline that the other previews depart from.
 */
@PreviewLightDark
@Composable
private fun LayoutEditorOrdinaryPreview() {
    LifeTrackTheme {
        LayoutEditorScreen(
            editing = LayoutEditorState.of(PhoneScreen.HOME, LayoutPreferences()),
            actions = LayoutEditorActions.NoOp,
        )
    }
}

/** A curated arrangement: reordered blocks, one hidden, reordered + hidden tabs. */
@PreviewLightDark
@Composable
private fun LayoutEditorArrangedPreview() {
    LifeTrackTheme {
        // The phones map is keyed by screen id, because the editor reads it with
        // preferences.phone(screen.id). The nav list sets the tab order.
        LayoutEditorScreen(
            editing = LayoutEditorState.of(
                screen = PhoneScreen.HOME,
                preferences = LayoutPreferences(
                    phones = mapOf(
                        "home" to ScreenLayout(
                            order = listOf("streak", "today", "recovery"),
                            removed = listOf("insights"),
                        ),
                    ),
                    nav = listOf("training", "data", "history", "home"),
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
        // All three blocks sit in removed, so they still appear as restorable rows while the
        // canvas is empty.
        LayoutEditorScreen(
            editing = LayoutEditorState.of(
                screen = PhoneScreen.PROFILE,
                preferences = LayoutPreferences(
                    phones = mapOf(
                        "profile" to ScreenLayout(
                            order = emptyList(),
                            removed = listOf("body", "goalReadiness", "favorites"),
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
        // futureBlock is not a home block id. PendingField.PHONE flags the phone layout as still
        // syncing, and its message becomes the editor's pending label.
        LayoutEditorScreen(
            editing = LayoutEditorState.of(
                screen = PhoneScreen.HOME,
                preferences = LayoutPreferences(
                    phones = mapOf(
                        "home" to ScreenLayout(
                            order = listOf("futureBlock", "streak", "forecast"),
                            removed = emptyList(),
                        ),
                    ),
                    pending = PendingLayout(fields = setOf(PendingField.PHONE), message = "Sync en cours…"),
                ),
            ),
            actions = LayoutEditorActions.NoOp,
        )
    }
}
