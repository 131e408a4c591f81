package fr.sytavio.lifetrack.ui.layout

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.auth.AuthState
import fr.sytavio.lifetrack.data.layout.LayoutArrangement
import fr.sytavio.lifetrack.data.layout.LayoutPreferences
import fr.sytavio.lifetrack.data.layout.LayoutRepository
import kotlinx.coroutines.launch

/**
 * The layout this device uses, loaded again whenever the signed-in user changes.
 */
@Composable
fun rememberLayout(): State<LayoutPreferences> {
    val context = LocalContext.current
    val repository = rememberLayoutRepository()
    // Remembered per context, so the repository is looked up once rather than on every
    // recomposition.
    val userId = remember(context) { DataModule.authRepository(context.applicationContext) }
        .state.collectAsStateWithLifecycle().value
        .let { (it as? AuthState.LoggedIn)?.user?.id }
    // Keyed on userId, which is null when signed out, so the load runs again after each sign-in,
    // sign-out or change of user; a signed-in user forces the server fetch.
    LaunchedEffect(repository, userId) { repository.ensureLoaded(force = userId != null) }
    return repository.preferences.collectAsStateWithLifecycle()
}

@Composable
internal fun rememberLayoutRepository(): LayoutRepository {
    val context = LocalContext.current
    return remember(context) { DataModule.layoutRepository(context.applicationContext) }
}

/**
 * The in-app layout editor for one phone screen. An unknown [screenId] ends the editor
 * right away. Changes are saved as they are made, not on [onDone].
 */
@Composable
fun LayoutEditorRoute(
    screenId: String,
    modifier: Modifier = Modifier,
    onDone: () -> Unit = {},
) {
    val screen = PhoneScreen.of(screenId)
    if (screen == null) {
        // Calling onDone in an effect keeps it out of composition, so it runs once per screenId
        // and not on every recomposition.
        LaunchedEffect(screenId) { onDone() }
        return
    }
    val repository = rememberLayoutRepository()
    val prefs by repository.preferences.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // Back leaves the editor, it does not close the app.
    BackHandler { onDone() }

    // scope is left out of the keys because rememberCoroutineScope returns the same scope for as
    // long as this stays in composition.
    val actions = remember(repository, screen, onDone) {
        LayoutEditorActions(
            onMoveBlock = { blockId, delta ->
                scope.launch {
                    // Reads the repository's current value, not prefs, because this lambda is
                    // remembered and prefs would hold the value from when it was built.
                    val current = repository.preferences.value.phone(screen.id)
                    repository.arrange(
                        screen.id,
                        LayoutArrangement.move(screen.blockIds, current, blockId, delta),
                    )
                }
            },
            onRemoveBlock = { blockId ->
                scope.launch {
                    val current = repository.preferences.value.phone(screen.id)
                    repository.arrange(
                        screen.id,
                        LayoutArrangement.remove(screen.blockIds, current, blockId),
                    )
                }
            },
            onRestoreBlock = { blockId ->
                scope.launch {
                    val current = repository.preferences.value.phone(screen.id)
                    repository.arrange(screen.id, LayoutArrangement.restore(current, blockId))
                }
            },
            onMoveTab = { tabId, delta ->
                scope.launch {
                    repository.orderTabs(
                        LayoutEditorState.movedTabs(repository.preferences.value, tabId, delta),
                    )
                }
            },
            onClearScreen = { scope.launch { repository.clearScreen(screen.id) } },
            onClearAll = { scope.launch { repository.clearAll() } },
            onDone = onDone,
        )
    }

    LayoutEditorScreen(
        state = LayoutEditorState.of(screen, prefs),
        actions = actions,
        modifier = modifier,
    )
}
