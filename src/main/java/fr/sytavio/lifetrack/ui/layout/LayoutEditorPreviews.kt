package fr.sytavio.lifetrack.ui.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import fr.sytavio.lifetrack.data.layout.LayoutPreferences
import fr.sytavio.lifetrack.data.layout.PendingLayout
import fr.sytavio.lifetrack.data.layout.ScreenLayout

/** Journal screen with default preferences: nothing placed yet, nothing held over. */
internal val journalDefault: @Composable () -> Unit = {
    LayoutEditorScreen(
        state = LayoutEditorState.of(PhoneScreen.JOURNAL, LayoutPreferences()),
        actions = LayoutEditorActions.noOp,
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    )
}

/** Journal screen with pinned screens and a custom order with one hidden block. */
internal val journalWithLayout: @Composable () -> Unit = {
    LayoutEditorScreen(
        state = LayoutEditorState.of(
            PhoneScreen.JOURNAL,
            LayoutPreferences(
                pinned = listOf("activity", "journal"),
                layouts = mapOf(
                    "phone" to mapOf(
                        "journal" to ScreenLayout(
                            order = listOf("quick", "meals", "summary", "activity"),
                            hidden = listOf("activity"),
                        ),
                    ),
                ),
            ),
        ),
        actions = LayoutEditorActions.noOp,
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    )
}

/** Activity screen with every block hidden. */
internal val activityDefault: @Composable () -> Unit = {
    LayoutEditorScreen(
        state = LayoutEditorState.of(
            PhoneScreen.ACTIVITY,
            LayoutPreferences(
                layouts = mapOf(
                    "phone" to mapOf(
                        "activity" to ScreenLayout(
                            order = PhoneScreen.ACTIVITY.blockIds,
                            hidden = PhoneScreen.ACTIVITY.blockIds,
                        ),
                    ),
                ),
            ),
        ),
        actions = LayoutEditorActions.noOp,
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    )
}

/** Journal screen with a layout that is kept locally but not yet sent to the server. */
internal val journalPending: @Composable () -> Unit = {
    LayoutEditorScreen(
        state = LayoutEditorState.of(
            PhoneScreen.JOURNAL,
            LayoutPreferences(
                layouts = mapOf(
                    "phone" to mapOf(
                        "journal" to ScreenLayout(
                            order = listOf("summary", "hydratation", "meals"),
                            hidden = listOf("hydratation"),
                        ),
                    ),
                ),
                pending = PendingLayout(
                    scopes = setOf("journal"),
                    notice = "Ton rangement est gard\u00e9 sur ce t\u00e9l\u00e9phone. Le serveur ne l'a pas encore re\u00e7u.",
                ),
            ),
        ),
        actions = LayoutEditorActions.noOp,
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    )
}
