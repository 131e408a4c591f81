package fr.sytavio.lifetrack.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fr.sytavio.lifetrack.R

/**
 * Bundle of @Composable destinations. Every slot that is not supplied falls back to a
 * coming-soon placeholder titled with the destination's string resource.
 */
data class LifeTrackScreens(
    val journal: @Composable (LifeTrackNavigator, Modifier) -> Unit = comingSoon(R.string.screen_journal_title),
    val foods: @Composable (LifeTrackNavigator, Modifier, String?, String?) -> Unit =
        comingSoonMeal(R.string.screen_foods_title),
    val scanner: @Composable (LifeTrackNavigator, Modifier) -> Unit = comingSoon(R.string.screen_scan_title),
    val activity: @Composable (LifeTrackNavigator, Modifier) -> Unit = comingSoon(R.string.screen_activity_title),
    val training: @Composable (LifeTrackNavigator, Modifier) -> Unit = comingSoon(R.string.training_screen_title),
    val trainingLive: @Composable (LifeTrackNavigator, Modifier) -> Unit = comingSoon(R.string.training_live_title),
    val trainingPlanning: @Composable (LifeTrackNavigator, Modifier) -> Unit =
        comingSoon(R.string.training_planning_title),
    val trainingProgram: @Composable (LifeTrackNavigator, Modifier) -> Unit =
        comingSoon(R.string.training_program_title),
    val trainingPlanEditor: @Composable (LifeTrackNavigator, Modifier, Long) -> Unit =
        comingSoonId(R.string.training_plan_editor_title),
    val trainingSessions: @Composable (LifeTrackNavigator, Modifier) -> Unit =
        comingSoon(R.string.training_sessions_title),
    val trainingSessionEditor: @Composable (LifeTrackNavigator, Modifier, Long) -> Unit =
        comingSoonId(R.string.training_session_editor_title),
    val trainingHistory: @Composable (LifeTrackNavigator, Modifier) -> Unit =
        comingSoon(R.string.training_history_title),
    val trainingEquipment: @Composable (LifeTrackNavigator, Modifier) -> Unit =
        comingSoon(R.string.training_equipment_title),
    val trainingEquipmentEditor: @Composable (LifeTrackNavigator, Modifier, Long) -> Unit =
        comingSoonId(R.string.training_equipment_editor_title),
    val sleep: @Composable (LifeTrackNavigator, Modifier) -> Unit = comingSoon(R.string.sleep_screen_title),
    val heartRate: @Composable (LifeTrackNavigator, Modifier) -> Unit = comingSoon(R.string.heart_rate_screen_title),
    val weight: @Composable (LifeTrackNavigator, Modifier) -> Unit = comingSoon(R.string.weight_screen_title),
    val measurements: @Composable (LifeTrackNavigator, Modifier) -> Unit =
        comingSoon(R.string.measurements_screen_title),
    val recipes: @Composable (LifeTrackNavigator, Modifier, Boolean) -> Unit =
        comingSoonRecipes(R.string.recipes_title),
    val recipeSharing: @Composable (LifeTrackNavigator, Modifier) -> Unit =
        comingSoon(R.string.recipes_sharing_title),
    val cookingCatchup: @Composable (LifeTrackNavigator, Modifier) -> Unit =
        comingSoon(R.string.catchup_title),
    val stats: @Composable (LifeTrackNavigator, Modifier) -> Unit = comingSoon(R.string.screen_stats_title),
    val settings: @Composable (LifeTrackNavigator, Modifier) -> Unit = comingSoon(R.string.screen_settings_title),
    val syncSettings: @Composable (LifeTrackNavigator, Modifier) -> Unit =
        comingSoon(R.string.screen_sync_settings_title),
    val eventLog: @Composable (LifeTrackNavigator, Modifier) -> Unit = comingSoon(R.string.log_title),
    val login: @Composable (LifeTrackNavigator, Modifier) -> Unit = comingSoon(R.string.screen_login_title),
    val setup: @Composable (LifeTrackNavigator, Modifier) -> Unit = comingSoon(R.string.setup_title),
)
