/*
 * Hosts the app's single navigation scaffold. The current back-stack entry decides the
 * destination, which drives the top bar, the banner, the bottom bar and the layout-editor overlay.
 * Outside requests to open the scanner, live training or required setup arrive as Compose state
 * and become navigator calls once the graph exists. The NavHost maps each route type to a screen
 * lambda from LifeTrackScreens, passing either the padded or the full-window modifier, and the
 * bars and the host share the navigator's NavController.
 */
package fr.sytavio.lifetrack.ui.navigation

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.toRoute

/**
 * Duration in milliseconds shared by all four fade transitions of the NavHost.
 */
private const val TransitionMillis = 180

/**
 * Every parameter has a default, and a null request state simply skips its effect, so the app can
 * be composed with no arguments.
 */
@Composable
fun LifeTrackApp(
    screens: LifeTrackScreens = LifeTrackScreens(),
    scanRequest: MutableState<Boolean>? = null,
    trainingRequest: MutableState<Boolean>? = null,
    setupRequired: State<Boolean>? = null,
    navigator: LifeTrackNavigator = rememberLifeTrackNavigator(),
    banner: @Composable () -> Unit = {},
    layout: LayoutShell = LayoutShell(),
) {
    val navController = navigator.navController
    // Reading the back stack as state makes this function recompose after each navigation, so the
    // bars and the effects below follow the current screen.
    val currentEntry = navController.currentBackStackEntryAsState().value
    val currentDestination = currentEntry?.destination
    // Before the first entry exists, or when the destination does not map, the UI behaves as if on
    // JournalRoute, the same route the NavHost starts on.
    val destination = currentDestination.toLifeTrackDestination() ?: JournalRoute

    // Toucher le titre ouvre l'éditeur de disposition, si un éditeur est fourni.
    val editableDestination = destination.arrangeableScreen().takeIf { layout.editor != null }
    // Toggled from the top bar, and closed only through this state or through the editor's own
    // close callback.
    var showEditor by remember { mutableStateOf(false) }
    // Keyed on the destination, this closes the overlay on every screen change, so it never
    // carries over to another screen.
    LaunchedEffect(destination) { showEditor = false }

    // Navigation needs the NavHost's graph, which is set when the content below is first composed;
    // the back stack has an entry from then on. Requests made before that (an intent read in
    // onCreate) wait for it.
    val graphReady = currentEntry != null
    if (scanRequest != null) {
        // The effect restarts when the flag flips or when graphReady turns true, so a request set
        // before the first composition is served on the later run.
        LaunchedEffect(scanRequest.value, graphReady) {
            if (scanRequest.value && graphReady) {
                navigator.openScanner()
                // Resetting the flag makes each request navigate once; setting it true again
                // triggers another opening.
                scanRequest.value = false
            }
        }
    }
    if (trainingRequest != null) {
        LaunchedEffect(trainingRequest.value, graphReady) {
            if (trainingRequest.value && graphReady) {
                navigator.openTrainingLive()
                trainingRequest.value = false
            }
        }
    }
    // Configuration requise : on remplace la pile par l'écran de première
    // configuration, sauf si l'on est déjà sur cet écran ou sur la connexion.
    if (setupRequired != null) {
        // Keying on destination reruns the check after each navigation. Leaving setup while it is
        // still required therefore sends the user back, because this flag is never cleared here.
        LaunchedEffect(setupRequired.value, destination, graphReady) {
            if (setupRequired.value && graphReady && destination != SetupRoute && destination != LoginRoute) {
                navigator.openSetupAndClear()
            }
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            val style = destination.topBarStyle()
            Column {
                // When there is no editable destination, onToggleArranging is passed as null
                // rather than as a lambda.
                LifeTrackTopBar(
                    destination = destination,
                    style = style,
                    onOpenSettings = navigator::openSettings,
                    onNavigateUp = { navigator.navigateUp() },
                    onToggleArranging = editableDestination?.let { { showEditor = !showEditor } },
                    arranging = showEditor,
                )
                // The banner is shown only under a visible top bar, so it is hidden on screens
                // whose style is NONE.
                if (style != TopBarStyle.NONE) {
                    banner()
                }
            }
        },
        bottomBar = {
            if (destination.showsBottomBar()) {
                // Tab selection and the scan button both go through the navigator, and the tabs
                // are given the current NavDestination rather than the mapped route.
                LifeTrackBottomBar(
                    currentDestination = currentDestination,
                    onSelect = navigator::openTab,
                    onScan = navigator::openScanner,
                    tabOrder = layout.tabOrder,
                )
            }
        },
    ) { innerPadding ->
        val insetModifier = Modifier.fillMaxSize().padding(innerPadding)
        // Plein cadre (sans inset) pour les écrans immersifs.
        val fullWindowModifier = Modifier.fillMaxSize()

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The graph is set on this first composition; from then on currentEntry is non-null
            // and the pending requests above can run.
            NavHost(
                navController = navController,
                startDestination = JournalRoute,
                // Fondu court, identique à l'aller et au retour.
                enterTransition = { fadeIn(tween(TransitionMillis)) },
                exitTransition = { fadeOut(tween(TransitionMillis)) },
                popEnterTransition = { fadeIn(tween(TransitionMillis)) },
                popExitTransition = { fadeOut(tween(TransitionMillis)) },
            ) {
                // Both modifiers come from this content lambda, so inset screens get the
                // Scaffold's padding while full-window screens ignore it.
                lifeTrackGraph(screens, navigator, insetModifier, fullWindowModifier)
            }

            // Éditeur de disposition affiché par-dessus le contenu.
            // A local copy lets the null check below narrow the editor for the call.
            val editableOverride = layout.editor
            // The overlay needs all three conditions: it must be toggled open, the screen must be
            // arrangeable, and an editor must be supplied.
            if (showEditor && editableDestination != null && editableOverride != null) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    // The close callback only hides the overlay; the destination stays unchanged.
                    editableOverride(editableDestination, insetModifier, { showEditor = false })
                }
            }
        }
    }
}

/**
 * Mappe chaque [LifeTrackDestination] à son écran via
 * [LifeTrackScreens]. Les arguments des routes sont lus
 * par `toRoute<T>()`.
 */
private fun NavGraphBuilder.lifeTrackGraph(
    screens: LifeTrackScreens,
    navigator: LifeTrackNavigator,
    insetModifier: Modifier,
    fullWindowModifier: Modifier,
) {
    // Each call registers one typed route, and the screen lambda receives the navigator so that
    // screens navigate through the same controller.
    composable<JournalRoute> { screens.journal(navigator, insetModifier) }
    composable<FoodsRoute> { entry ->
        val route = entry.toRoute<FoodsRoute>()
        screens.foods(navigator, insetModifier, route.meal, route.date)
    }
    // The scanner is the only main-area screen drawn without the Scaffold's insets.
    composable<ScannerRoute> { screens.scanner(navigator, fullWindowModifier) }
    composable<ActivityRoute> { screens.activity(navigator, insetModifier) }
    composable<TrainingRoute> { screens.training(navigator, insetModifier) }
    composable<TrainingLiveRoute> { screens.trainingLive(navigator, insetModifier) }
    composable<TrainingPlanningRoute> { screens.trainingPlanning(navigator, insetModifier) }
    composable<TrainingProgramRoute> { screens.trainingProgram(navigator, insetModifier) }
    composable<TrainingPlanEditorRoute> { entry ->
        val route = entry.toRoute<TrainingPlanEditorRoute>()
        // The planId is read from the route and passed on unchanged; the host makes no check on
        // it.
        screens.trainingPlanEditor(navigator, insetModifier, route.planId)
    }
    composable<TrainingSessionsRoute> { screens.trainingSessions(navigator, insetModifier) }
    composable<TrainingSessionEditorRoute> { entry ->
        val route = entry.toRoute<TrainingSessionEditorRoute>()
        screens.trainingSessionEditor(navigator, insetModifier, route.sessionId)
    }
    composable<TrainingHistoryRoute> { screens.trainingHistory(navigator, insetModifier) }
    composable<TrainingEquipmentRoute> { screens.trainingEquipment(navigator, insetModifier) }
    composable<TrainingEquipmentEditorRoute> { entry ->
        val route = entry.toRoute<TrainingEquipmentEditorRoute>()
        screens.trainingEquipmentEditor(navigator, insetModifier, route.equipmentId)
    }
    composable<SleepRoute> { screens.sleep(navigator, insetModifier) }
    composable<HeartRateRoute> { screens.heartRate(navigator, insetModifier) }
    composable<WeightRoute> { screens.weight(navigator, insetModifier) }
    composable<MeasurementsRoute> { screens.measurements(navigator, insetModifier) }
    composable<RecipesRoute> { entry ->
        val route = entry.toRoute<RecipesRoute>()
        // The compose flag in RecipesRoute is forwarded to the recipes screen as it stands.
        screens.recipes(navigator, insetModifier, route.compose)
    }
    composable<RecipeSharingRoute> { screens.recipeSharing(navigator, insetModifier) }
    composable<CookingCatchupRoute> { screens.cookingCatchup(navigator, insetModifier) }
    composable<StatsRoute> { screens.stats(navigator, insetModifier) }
    composable<SettingsRoute> { screens.settings(navigator, insetModifier) }
    composable<SyncSettingsRoute> { screens.syncSettings(navigator, insetModifier) }
    composable<EventLogRoute> { screens.eventLog(navigator, insetModifier) }
    // Connexion : plein cadre.
    composable<LoginRoute> { screens.login(navigator, fullWindowModifier) }
    // Première configuration : plein cadre, comme la connexion.
    composable<SetupRoute> { screens.setup(navigator, fullWindowModifier) }
}
