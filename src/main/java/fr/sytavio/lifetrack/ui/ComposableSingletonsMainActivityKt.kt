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
  internal val `lambda$-2044274065`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      JournalRoute(nav, modifier)
  }

  /**
   * The meal may be null and is passed to FoodsSearchRoute unchanged, so the route decides what no
   * meal means.
   */
  internal val `lambda$1620347955`: @Composable (LifeTrackNavigator, Modifier, String?, String?) -> Unit = { nav,
      modifier, meal, date ->
      FoodsSearchRoute(nav, modifier, meal, date)
  }

  internal val `lambda$-190764559`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      FoodsScannerRoute(nav, modifier)
  }

  internal val `lambda$735990194`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      ActivityRoute(nav, modifier)
  }

  internal val `lambda$1662744947`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      TrainingDetailRoute(nav, modifier)
  }

  internal val `lambda$-1705467596`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      TrainingLiveRoute(nav, modifier)
  }

  internal val `lambda$-778712843`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      TrainingPlanningRoute(nav, modifier)
  }

  internal val `lambda$148041910`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      TrainingProgramRoute(nav, modifier)
  }

  /**
   * The id is forwarded as is. Nothing here checks it for zero or negative values, so any range
   * rule belongs to TrainingPlanEditorRoute.
   */
  internal val `lambda$466254575`: @Composable (LifeTrackNavigator, Modifier, Long) -> Unit = { nav,
      modifier, id ->
      TrainingPlanEditorRoute(nav, modifier, id)
  }

  internal val `lambda$2001551416`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      TrainingSessionsRoute(nav, modifier)
  }

  /**
   * Same as the plan editor: the id reaches TrainingSessionEditorRoute unchecked.
   */
  internal val `lambda$951198136`: @Composable (LifeTrackNavigator, Modifier, Long) -> Unit = { nav,
      modifier, id ->
      TrainingSessionEditorRoute(nav, modifier, id)
  }

  internal val `lambda$-732078863`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      TrainingHistoryRoute(nav, modifier)
  }

  internal val `lambda$194675890`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      TrainingEquipmentRoute(nav, modifier)
  }

  /**
   * Same as the plan editor: the id reaches TrainingEquipmentEditorRoute unchecked.
   */
  internal val `lambda$-563504901`: @Composable (LifeTrackNavigator, Modifier, Long) -> Unit = { nav,
      modifier, id ->
      TrainingEquipmentEditorRoute(nav, modifier, id)
  }

  internal val `lambda$2048185396`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      SleepRoute(nav, modifier)
  }

  internal val `lambda$-1320027147`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      HeartRateRoute(nav, modifier)
  }

  internal val `lambda$-393272394`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      WeightRoute(nav, modifier)
  }

  internal val `lambda$533482359`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      MeasurementsRoute(nav, modifier)
  }

  /**
   * The Boolean is the only extra input and goes straight to RecipesRoute as its third argument.
   */
  internal val `lambda$-1921143660`: @Composable (LifeTrackNavigator, Modifier, Boolean) -> Unit = { nav,
      modifier, compose ->
      RecipesRoute(nav, modifier, compose)
  }

  internal val `lambda$-1907975431`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      RecipeSharingRoute(nav, modifier)
  }

  internal val `lambda$1300759951`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      CookingCatchupRoute(nav, modifier)
  }

  internal val `lambda$-2067452592`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      StatsRoute(nav, modifier)
  }

  internal val `lambda$-1140697839`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      SettingsRoute(nav, modifier)
  }

  internal val `lambda$-213943086`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      SyncSettingsRoute(nav, modifier)
  }

  internal val `lambda$712811667`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      EventLogRoute(nav, modifier)
  }

  internal val `lambda$1639566420`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      LoginRoute(nav, modifier)
  }

  internal val `lambda$-1728646123`: @Composable (LifeTrackNavigator, Modifier) -> Unit = { nav, modifier ->
      SetupRoute(nav, modifier)
  }

  /**
   * This is the only entry without a navigator. It takes a screen name instead, and finishing is
   * signalled through onDone, which this lambda hands on without calling.
   */
  internal val `lambda$-1317004908`: @Composable (String, Modifier, () -> Unit) -> Unit = { screen, modifier,
      onDone ->
      LayoutEditorRoute(screen, modifier, onDone)
  }
}
