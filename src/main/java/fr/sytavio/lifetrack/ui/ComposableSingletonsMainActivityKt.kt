package fr.sytavio.lifetrack.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fr.sytavio.lifetrack.ui.activity.ActivityRoute
import fr.sytavio.lifetrack.ui.catchup.CookingCatchupRoute
import fr.sytavio.lifetrack.ui.foods.FoodsScannerRoute
import fr.sytavio.lifetrack.ui.foods.FoodsSearchRoute
import fr.sytavio.lifetrack.ui.health.HeartRateRoute
import fr.sytavio.lifetrack.ui.health.SleepRoute
import fr.sytavio.lifetrack.ui.journal.JournalRoute
import fr.sytavio.lifetrack.ui.layout.LayoutEditorRoute
import fr.sytavio.lifetrack.ui.login.LoginRoute
import fr.sytavio.lifetrack.ui.measurements.MeasurementsRoute
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import fr.sytavio.lifetrack.ui.recipes.RecipeSharingRoute
import fr.sytavio.lifetrack.ui.recipes.RecipesRoute
import fr.sytavio.lifetrack.ui.settings.EventLogRoute
import fr.sytavio.lifetrack.ui.settings.SettingsRoute
import fr.sytavio.lifetrack.ui.settings.SyncSettingsRoute
import fr.sytavio.lifetrack.ui.setup.SetupRoute
import fr.sytavio.lifetrack.ui.stats.StatsRoute
import fr.sytavio.lifetrack.ui.training.TrainingDetailRoute
import fr.sytavio.lifetrack.ui.training.TrainingEquipmentEditorRoute
import fr.sytavio.lifetrack.ui.training.TrainingEquipmentRoute
import fr.sytavio.lifetrack.ui.training.TrainingHistoryRoute
import fr.sytavio.lifetrack.ui.training.TrainingLiveRoute
import fr.sytavio.lifetrack.ui.training.TrainingPlanEditorRoute
import fr.sytavio.lifetrack.ui.training.TrainingPlanningRoute
import fr.sytavio.lifetrack.ui.training.TrainingProgramRoute
import fr.sytavio.lifetrack.ui.training.TrainingSessionEditorRoute
import fr.sytavio.lifetrack.ui.training.TrainingSessionsRoute
import fr.sytavio.lifetrack.ui.weight.WeightRoute

/**
 * Each screen entry here is one lambda. An object is initialized only once, so every read returns
 * the same instance and reference comparisons stay equal between recompositions. None of the
 * lambdas capture state; all inputs arrive as parameters. Named without the `$` the Compose
 * compiler uses for the class it generates for MainActivity.kt, so the two never clash.
 */
object ComposableSingletonsMainActivityKt {
  /**
   * Every entry passes the navigator first, then the modifier, then any extra value, in the same
   * order the target route takes them.
   */
  internal val journalScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      JournalRoute(nav, modifier)
  }

  /**
   * The meal may be null and is passed to FoodsSearchRoute unchanged, so the route decides what no
   * meal means.
   */
  internal val foodsScreen: @Composable (LifeTrackNavigator, Modifier, String?, String?) -> Unit = { nav,
      modifier, meal, date ->
      FoodsSearchRoute(nav, modifier, meal, date)
  }

  internal val scannerScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      FoodsScannerRoute(nav, modifier)
  }

  internal val activityScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      ActivityRoute(nav, modifier)
  }

  internal val trainingScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      TrainingDetailRoute(nav, modifier)
  }

  internal val trainingLiveScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      TrainingLiveRoute(nav, modifier)
  }

  internal val trainingPlanningScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      TrainingPlanningRoute(nav, modifier)
  }

  internal val trainingProgramScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      TrainingProgramRoute(nav, modifier)
  }

  /**
   * The id is forwarded as is. Nothing here checks it for zero or negative values, so any range
   * rule belongs to TrainingPlanEditorRoute.
   */
  internal val trainingPlanEditorScreen: @Composable (LifeTrackNavigator, Modifier, Long) -> Unit = { nav,
      modifier, id ->
      TrainingPlanEditorRoute(nav, modifier, id)
  }

  internal val trainingSessionsScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      TrainingSessionsRoute(nav, modifier)
  }

  /**
   * Same as the plan editor: the id reaches TrainingSessionEditorRoute unchecked.
   */
  internal val trainingSessionEditorScreen: @Composable (LifeTrackNavigator, Modifier, Long) -> Unit = { nav,
      modifier, id ->
      TrainingSessionEditorRoute(nav, modifier, id)
  }

  internal val trainingHistoryScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      TrainingHistoryRoute(nav, modifier)
  }

  internal val trainingEquipmentScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      TrainingEquipmentRoute(nav, modifier)
  }

  /**
   * Same as the plan editor: the id reaches TrainingEquipmentEditorRoute unchecked.
   */
  internal val trainingEquipmentEditorScreen: @Composable (LifeTrackNavigator, Modifier, Long) -> Unit = { nav,
      modifier, id ->
      TrainingEquipmentEditorRoute(nav, modifier, id)
  }

  internal val sleepScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      SleepRoute(nav, modifier)
  }

  internal val heartRateScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      HeartRateRoute(nav, modifier)
  }

  internal val weightScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      WeightRoute(nav, modifier)
  }

  internal val measurementsScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      MeasurementsRoute(nav, modifier)
  }

  /**
   * The Boolean is the only extra input and goes straight to RecipesRoute as its third argument.
   */
  internal val recipesScreen: @Composable (LifeTrackNavigator, Modifier, Boolean) -> Unit = { nav,
      modifier, compose ->
      RecipesRoute(nav, modifier, compose)
  }

  internal val recipeSharingScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      RecipeSharingRoute(nav, modifier)
  }

  internal val cookingCatchupScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      CookingCatchupRoute(nav, modifier)
  }

  internal val statsScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      StatsRoute(nav, modifier)
  }

  internal val settingsScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      SettingsRoute(nav, modifier)
  }

  internal val syncSettingsScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      SyncSettingsRoute(nav, modifier)
  }

  internal val eventLogScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      EventLogRoute(nav, modifier)
  }

  internal val loginScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      LoginRoute(nav, modifier)
  }

  internal val setupScreen: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      SetupRoute(nav, modifier)
  }

  /**
   * This is the only entry without a navigator. It takes a screen name instead, and finishing is
   * signalled through onDone, which this lambda hands on without calling.
   */
  internal val layoutEditorScreen: @Composable (String, Modifier, () -> Unit) -> Unit = { screen, modifier,
      onDone ->
      LayoutEditorRoute(screen, modifier, onDone)
  }
}
