/*
 * Wraps a NavHostController so that screens request moves by intent instead of building navigation
 * options themselves. Tab switches pop back to the graph's start destination, saving and later
 * restoring each tab's stack. Most other screens are pushed on top of the current entry. Login and
 * setup can clear the whole back stack, and leaving login or setup removes their entry so Back
 * cannot return to it.
 */
package fr.sytavio.lifetrack.ui.navigation

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

class LifeTrackNavigator(
    val navController: NavHostController,
) {
    fun openTab(destination: LifeTrackDestination) {
        navController.navigate(destination) {
            // Popping to the start destination with saveState keeps one stack per tab instead of
            // piling tabs up, and restoreState brings back that tab's saved screens when it is
            // reopened.
            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }

    fun openFoodsForMeal(meal: String, date: String? = null) {
        // Pops to the start destination and saves state like a tab switch, but leaves restoreState
        // unset, so the new meal and date arguments are shown rather than an older saved entry.
        navController.navigate(FoodsRoute(meal, date)) {
            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true
        }
    }

    fun openScanner() = push(ScannerRoute)

    fun openSettings() = push(SettingsRoute)

    fun openTraining() = push(TrainingRoute)

    fun openTrainingLive() = push(TrainingLiveRoute)

    fun openTrainingPlanning() = push(TrainingPlanningRoute)

    fun openTrainingProgram() = push(TrainingProgramRoute)

    /**
     * When no plan id is given, 0 is passed in the route.
     */
    fun openTrainingPlanEditor(planId: Long = 0) = push(TrainingPlanEditorRoute(planId))

    fun openTrainingSessions() = push(TrainingSessionsRoute)

    fun openTrainingSessionEditor(sessionId: Long = 0) = push(TrainingSessionEditorRoute(sessionId))

    fun openTrainingHistory() = push(TrainingHistoryRoute)

    fun openTrainingEquipment() = push(TrainingEquipmentRoute)

    fun openTrainingEquipmentEditor(equipmentId: Long = 0) = push(TrainingEquipmentEditorRoute(equipmentId))

    fun openSleep() = push(SleepRoute)

    fun openHeartRate() = push(HeartRateRoute)

    fun openWeight() = push(WeightRoute)

    fun openMeasurements() = push(MeasurementsRoute)

    fun openRecipes() = push(RecipesRoute())

    fun openComposeRecipe() = push(RecipesRoute(true))

    fun openRecipeSharing() = push(RecipeSharingRoute)

    fun openCookingCatchup() = push(CookingCatchupRoute)

    fun openSyncSettings() = push(SyncSettingsRoute)

    fun openEventLog() = push(EventLogRoute)

    fun openLoginAndClear() {
        navController.navigate(LoginRoute) {
            // Inclusive also removes the start destination, so login ends up as the only entry on
            // the stack.
            popUpTo(navController.graph.findStartDestination().id) { inclusive = true }
            launchSingleTop = true
        }
    }

    fun openJournalAfterLogin() {
        navController.navigate(JournalRoute) {
            // Drops the login entry so that Back from the journal does not return to login.
            popUpTo(LoginRoute) { inclusive = true }
            launchSingleTop = true
        }
    }

    fun openSetupAndClear() {
        navController.navigate(SetupRoute) {
            popUpTo(navController.graph.findStartDestination().id) { inclusive = true }
            launchSingleTop = true
        }
    }

    fun openSetup() = push(SetupRoute)

    fun closeSetup() {
        // popBackStack returns false when nothing could be popped, for example when setup became
        // the root after openSetupAndClear; the journal then replaces setup.
        if (!navController.popBackStack()) {
            navController.navigate(JournalRoute) {
                popUpTo(SetupRoute) { inclusive = true }
                launchSingleTop = true
            }
        }
    }

    fun navigateUp(): Boolean = navController.navigateUp()

    fun push(destination: LifeTrackDestination) {
        navController.navigate(destination) {
            // There is no popUpTo, so the destination stacks over the current entry, and
            // single-top stops an identical copy from being added on top of itself.
            launchSingleTop = true
        }
    }
}
