/*
 * Holds the fixed composable pieces of the foods search screen: text labels, the search and clear
 * icons, a loading row and attribution footers. Each piece is a lambda stored in a private field
 * when the object is first loaded. An internal getter hands back that stored lambda, so every
 * caller gets one stable instance instead of a fresh lambda per use. The receiver type limits
 * where a piece can go: plain lambdas fit any slot, RowScope ones only row content, and
 * LazyItemScope ones only lazy list items.
 */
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
  /**
   * The kind labels take no receiver, so they fit any composable slot. Their text is read from
   * resources at each composition, so it follows the current locale.
   */
  private val foodsKindLabelInstance: @Composable () -> Unit =
    @Composable() {
      Text(text = stringResource(R.string.foods_kind_foods))
    }

  private val recipesKindLabelInstance: @Composable () -> Unit =
    @Composable() {
      Text(text = stringResource(R.string.foods_kind_recipes))
    }

  private val searchPlaceholderInstance: @Composable () -> Unit =
    @Composable() {
      Text(text = stringResource(R.string.foods_search_placeholder))
    }

  /**
   * A null description marks the search icon as decorative, so accessibility services skip it. Any
   * spoken label for the field must come from elsewhere, such as the placeholder.
   */
  private val searchIconInstance: @Composable () -> Unit =
    @Composable() {
      Icon(painter = painterResource(R.drawable.ic_search), contentDescription = null)
    }

  private val clearIconInstance: @Composable () -> Unit =
    @Composable() {
      // Unlike the search icon, the clear icon carries a spoken description from
      // food_search_clear, so screen readers can announce what it does.
      Icon(painter = painterResource(R.drawable.ic_close),
          contentDescription = stringResource(R.string.food_search_clear))
    }

  /**
   * The LazyItemScope receiver is not used in the body. It only restricts this footer to use as an
   * item of a lazy list.
   */
  private val sectionsAttributionFooterInstance: @Composable LazyItemScope.() -> Unit =
    @Composable() {
      AttributionFooter()
    }

  private val loadingItemInstance: @Composable LazyItemScope.() -> Unit =
    @Composable() {
      // fillMaxWidth stretches the loading indicator across the whole list row rather than its
      // natural width.
      LoadingState(modifier = Modifier.fillMaxWidth())
    }

  private val scanBarcodeLabelInstance: @Composable RowScope.() -> Unit =
    @Composable() {
      Text(text = stringResource(R.string.foods_scan_barcode_action))
    }

  private val openRecipesLabelInstance: @Composable RowScope.() -> Unit =
    @Composable() {
      Text(text = stringResource(R.string.recipes_open))
    }

  private val newRecipeLabelInstance: @Composable RowScope.() -> Unit =
    @Composable() {
      Text(text = stringResource(R.string.recipes_new))
    }

  /**
   * Same content as `sectionsAttributionFooterInstance`, but kept as its own instance behind its
   * own getter.
   */
  private val resultsAttributionFooterInstance: @Composable LazyItemScope.() -> Unit =
    @Composable() {
      AttributionFooter()
    }

  private val createFoodLabelInstance: @Composable RowScope.() -> Unit =
    @Composable() {
      Text(text = stringResource(R.string.foods_create_food))
    }

  /**
   * Same label as `scanBarcodeLabelInstance`, held as a separate instance.
   */
  private val noResultScanBarcodeLabelInstance: @Composable RowScope.() -> Unit =
    @Composable() {
      Text(text = stringResource(R.string.foods_scan_barcode_action))
    }

  /**
   * Each accessor returns its stored field without rebuilding it. The field has the accessor's
   * name followed by Instance.
   */
  internal val scanBarcodeLabel: @Composable RowScope.() -> Unit
    get() = scanBarcodeLabelInstance

  internal val clearIcon: @Composable () -> Unit
    get() = clearIconInstance

  internal val loadingItem: @Composable LazyItemScope.() -> Unit
    get() = loadingItemInstance

  internal val openRecipesLabel: @Composable RowScope.() -> Unit
    get() = openRecipesLabelInstance

  internal val searchIcon: @Composable () -> Unit
    get() = searchIconInstance

  internal val searchPlaceholder: @Composable () -> Unit
    get() = searchPlaceholderInstance

  internal val noResultScanBarcodeLabel: @Composable RowScope.() -> Unit
    get() = noResultScanBarcodeLabelInstance

  internal val newRecipeLabel: @Composable RowScope.() -> Unit
    get() = newRecipeLabelInstance

  internal val sectionsAttributionFooter: @Composable LazyItemScope.() -> Unit
    get() = sectionsAttributionFooterInstance

  internal val createFoodLabel: @Composable RowScope.() -> Unit
    get() = createFoodLabelInstance

  internal val recipesKindLabel: @Composable () -> Unit
    get() = recipesKindLabelInstance

  /**
   * Lambdas compare by reference, so this getter's value never equals sectionsAttributionFooter
   * even though both draw the same footer.
   */
  internal val resultsAttributionFooter: @Composable LazyItemScope.() -> Unit
    get() = resultsAttributionFooterInstance

  internal val foodsKindLabel: @Composable () -> Unit
    get() = foodsKindLabelInstance
}
