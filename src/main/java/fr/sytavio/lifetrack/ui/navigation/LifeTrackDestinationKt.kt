/*
 * Derives per-screen presentation data from a route: its title string resource, top-bar style,
 * bottom-bar visibility and an optional arrangeable-screen token, plus a list holding one instance
 * of every route. Each resolver is an extension on the sealed `LifeTrackDestination` and switches
 * with `when`. Singleton routes match by equality, while constructor-built routes match with `is`,
 * so any argument values select the same branch. The title, top-bar and bottom-bar resolvers have
 * no `else`, so a new route will not compile until each of them gains a branch.
 */
package fr.sytavio.lifetrack.ui.navigation

import fr.sytavio.lifetrack.R

const val NEW_ID = 0L

/**
 * All routes, one instance each (editor and argument-carrying routes with their default arguments).
 */
val AllDestinations: List<LifeTrackDestination> = listOf(
    JournalRoute, FoodsRoute(), ScannerRoute, ActivityRoute,
    TrainingRoute, TrainingLiveRoute,
    TrainingPlanningRoute, TrainingProgramRoute,
    TrainingPlanEditorRoute(),
    TrainingSessionsRoute, TrainingSessionEditorRoute(),
    TrainingHistoryRoute, TrainingEquipmentRoute,
    TrainingEquipmentEditorRoute(),
    SleepRoute, HeartRateRoute, WeightRoute, MeasurementsRoute,
    RecipesRoute(),
    RecipeSharingRoute, CookingCatchupRoute,
    StatsRoute, SettingsRoute, SyncSettingsRoute, EventLogRoute, LoginRoute, SetupRoute,
)

/**
 * The arrangeable-screen id token, `null` for the non-arrangeable routes.
 */
fun LifeTrackDestination.arrangeableScreen(): String? = when (this) {
    // Only the journal and activity routes carry a token; every other route, including any added
    // later, falls through to `else` and returns null.
    JournalRoute -> "journal"
    ActivityRoute -> "activity"
    else -> null
}

/**
 * Title string-resource resolver.
 */
fun LifeTrackDestination.titleRes(): Int = when (this) {
    // The result is an Android string-resource id, not text, so a caller still resolves it against
    // resources before showing it.
    JournalRoute         -> R.string.screen_journal_title
    is FoodsRoute  -> R.string.screen_foods_title
    ScannerRoute         -> R.string.screen_scan_title
    ActivityRoute        -> R.string.screen_activity_title
    TrainingRoute                -> R.string.training_screen_title
    TrainingLiveRoute            -> R.string.training_live_title
    TrainingPlanningRoute        -> R.string.training_planning_title
    TrainingProgramRoute         -> R.string.training_program_title
    is TrainingPlanEditorRoute   -> R.string.training_plan_editor_title
    TrainingSessionsRoute        -> R.string.training_sessions_title
    is TrainingSessionEditorRoute -> R.string.training_session_editor_title
    TrainingHistoryRoute         -> R.string.training_history_title
    TrainingEquipmentRoute       -> R.string.training_equipment_title
    is TrainingEquipmentEditorRoute -> R.string.training_equipment_editor_title
    SleepRoute           -> R.string.sleep_screen_title
    HeartRateRoute       -> R.string.heart_rate_screen_title
    WeightRoute          -> R.string.weight_screen_title
    MeasurementsRoute    -> R.string.measurements_screen_title
    is RecipesRoute      -> R.string.recipes_title
    RecipeSharingRoute   -> R.string.recipes_sharing_title
    CookingCatchupRoute  -> R.string.catchup_title
    StatsRoute           -> R.string.screen_stats_title
    SettingsRoute        -> R.string.screen_settings_title
    SyncSettingsRoute    -> R.string.screen_sync_settings_title
    EventLogRoute        -> R.string.log_title
    LoginRoute           -> R.string.screen_login_title
    SetupRoute           -> R.string.setup_title
}

/** Top-bar style of the destination. */
fun LifeTrackDestination.topBarStyle(): TopBarStyle = when (this) {
    // These four top-level screens get the logo bar, and they are also the only routes for which
    // `showsBottomBar` returns true.
    JournalRoute,
    ActivityRoute,
    StatsRoute,
    is FoodsRoute      -> TopBarStyle.LOGO

    // BACK is reached from three separate branches (settings screens, recipes, and the training
    // and health group below) with identical results.
    SettingsRoute,
    SyncSettingsRoute,
    EventLogRoute      -> TopBarStyle.BACK

    is RecipesRoute    -> TopBarStyle.BACK

    // Scanner, login and setup show no top bar, and `showsBottomBar` returns false for them, so
    // they get neither bar.
    ScannerRoute,
    LoginRoute,
    SetupRoute         -> TopBarStyle.NONE

    TrainingRoute, TrainingLiveRoute, TrainingPlanningRoute,
    TrainingProgramRoute, is TrainingPlanEditorRoute,
    TrainingSessionsRoute, is TrainingSessionEditorRoute,
    TrainingHistoryRoute, TrainingEquipmentRoute,
    is TrainingEquipmentEditorRoute,
    SleepRoute, HeartRateRoute, WeightRoute,
    MeasurementsRoute, RecipeSharingRoute,
    CookingCatchupRoute -> TopBarStyle.BACK
}

/** Whether the bottom bar is shown on the destination. */
fun LifeTrackDestination.showsBottomBar(): Boolean = when (this) {
    // For example, a FoodsRoute with any arguments yields true, while a RecipesRoute, even with
    // default arguments, yields false.
    JournalRoute,
    is FoodsRoute,
    ActivityRoute,
    StatsRoute  -> true

    TrainingRoute,
    TrainingLiveRoute,
    TrainingPlanningRoute,
    TrainingProgramRoute,
    is TrainingPlanEditorRoute,
    TrainingSessionsRoute,
    is TrainingSessionEditorRoute,
    TrainingHistoryRoute,
    TrainingEquipmentRoute,
    is TrainingEquipmentEditorRoute,
    SleepRoute,
    HeartRateRoute,
    WeightRoute,
    MeasurementsRoute,
    is RecipesRoute,
    RecipeSharingRoute,
    CookingCatchupRoute,
    ScannerRoute,
    SettingsRoute,
    SyncSettingsRoute,
    EventLogRoute,
    LoginRoute,
    SetupRoute -> false
}
