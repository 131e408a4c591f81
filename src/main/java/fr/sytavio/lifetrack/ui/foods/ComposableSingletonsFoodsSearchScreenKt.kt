package fr.sytavio.lifetrack.ui.foods

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.components.LoadingState

@Suppress("LocalVariableName")
internal object ComposableSingletonsFoodsSearchScreenKt {
  private val `lambda-659310071`: @Composable () -> Unit =
    @Composable() {
      Text(text = stringResource(R.string.foods_kind_foods))
    }

  private val `lambda-446294574`: @Composable () -> Unit =
    @Composable() {
      Text(text = stringResource(R.string.foods_kind_recipes))
    }

  private val `lambda-1037811180`: @Composable () -> Unit =
    @Composable() {
      Text(text = stringResource(R.string.foods_search_placeholder))
    }

  private val `lambda-900728117`: @Composable () -> Unit =
    @Composable() {
      // A null description makes accessibility services skip this icon.
      Icon(painter = painterResource(R.drawable.ic_search), contentDescription = null)
    }

  private val `lambda-1613148591`: @Composable () -> Unit =
    @Composable() {
      // Unlike the search icon, this one gets a spoken label from resources.
      Icon(painter = painterResource(R.drawable.ic_close),
          contentDescription = stringResource(R.string.food_search_clear))
    }

  /**
   * The LazyItemScope receiver means this content can only be invoked as a lazy list item.
   */
  private val `lambda-1802805437`: @Composable LazyItemScope.() -> Unit =
    @Composable() {
      AttributionFooter()
    }

  private val `lambda-320779672`: @Composable LazyItemScope.() -> Unit =
    @Composable() {
      LoadingState(modifier = Modifier.fillMaxWidth())
    }

  private val `lambda-1262416030`: @Composable RowScope.() -> Unit =
    @Composable() {
      Text(text = stringResource(R.string.foods_scan_barcode_action))
    }

  private val `lambda-409765959`: @Composable RowScope.() -> Unit =
    @Composable() {
      Text(text = stringResource(R.string.recipes_open))
    }

  private val `lambda-1177433444`: @Composable RowScope.() -> Unit =
    @Composable() {
      Text(text = stringResource(R.string.recipes_new))
    }

  /**
   * Same content as `lambda-1802805437`, but kept as its own instance behind its own getter.
   */
  private val `lambda-562937167`: @Composable LazyItemScope.() -> Unit =
    @Composable() {
      AttributionFooter()
    }

  private val `lambda-1902580341`: @Composable RowScope.() -> Unit =
    @Composable() {
      Text(text = stringResource(R.string.foods_create_food))
    }

  /**
   * Same label as `lambda-1262416030`, held as a separate instance.
   */
  private val `lambda-1089633002`: @Composable RowScope.() -> Unit =
    @Composable() {
      Text(text = stringResource(R.string.foods_scan_barcode_action))
    }

  /**
   * Each accessor returns its stored field without rebuilding it. Match an accessor to the field
   * it returns, not by its name, since the signs in the names do not always agree.
   */
  internal val `lambda$-1262416030`: @Composable RowScope.() -> Unit
    get() = `lambda-1262416030`

  internal val `lambda$-1613148591`: @Composable () -> Unit
    get() = `lambda-1613148591`

  internal val `lambda$-320779672`: @Composable LazyItemScope.() -> Unit
    get() = `lambda-320779672`

  internal val `lambda$-409765959`: @Composable RowScope.() -> Unit
    get() = `lambda-409765959`

  internal val `lambda$-900728117`: @Composable () -> Unit
    get() = `lambda-900728117`

  internal val `lambda$1037811180`: @Composable () -> Unit
    get() = `lambda-1037811180`

  internal val `lambda$1089633002`: @Composable RowScope.() -> Unit
    get() = `lambda-1089633002`

  internal val `lambda$1177433444`: @Composable RowScope.() -> Unit
    get() = `lambda-1177433444`

  internal val `lambda$1802805437`: @Composable LazyItemScope.() -> Unit
    get() = `lambda-1802805437`

  internal val `lambda$1902580341`: @Composable RowScope.() -> Unit
    get() = `lambda-1902580341`

  internal val `lambda$446294574`: @Composable () -> Unit
    get() = `lambda-446294574`

  internal val `lambda$562937167`: @Composable LazyItemScope.() -> Unit
    get() = `lambda-562937167`

  internal val `lambda$659310071`: @Composable () -> Unit
    get() = `lambda-659310071`
}
