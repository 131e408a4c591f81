package fr.sytavio.lifetrack.ui.catchup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator

/**
 * Point d'entrée de l'onglet Catch-up : instancie le VM via sa factory (contexte applicatif)
 * et branche son état et ses actions sur [CookingCatchupScreen].
 */
@Composable
fun CookingCatchupRoute(nav: LifeTrackNavigator, modifier: Modifier = Modifier) {
  val context = LocalContext.current
  // Application context, not the activity, so the view model, which outlives configuration
  // changes, holds no reference to a destroyed activity.
  val vm: CookingCatchupViewModel = viewModel(
    factory = remember(context) { CookingCatchupViewModel.factory(context.applicationContext) },
  )
  val state by vm.state.collectAsStateWithLifecycle()
  // Keyed on vm so the screen gets the same actions instance on every recomposition.
  val actions = remember(vm) {
    CatchupActions(
      vm::refresh,
      vm::onToggleSettled,
      vm::onDecide,
      vm::onUndo,
    )
  }
  CookingCatchupScreen(state, actions, modifier)
}
