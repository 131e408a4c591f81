package fr.sytavio.lifetrack.ui.navigation

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import fr.sytavio.lifetrack.R
import kotlin.reflect.KClass

/**
 * The fixed bottom-navigation slots. Each entry pairs a typed destination with its label,
 * icon and wire key.
 */
enum class BottomNavItem(
    val destination: LifeTrackDestination,
    @StringRes val labelRes: Int,
    @DrawableRes val iconRes: Int,
    val wire: String,
    /** True for the central Scan slot. */
    val isCentralAction: Boolean = false,
) {
    /**
     * Each wire key is the string LayoutShell.tabOrder lists for this route, so changing one stops
     * it matching.
     */
    JOURNAL(JournalRoute, R.string.nav_journal, R.drawable.ic_nav_journal, "journal"),
    /**
     * Built with meal left null, so this tab carries no meal.
     */
    FOODS(FoodsRoute(), R.string.nav_foods, R.drawable.ic_nav_foods, "foods"),
    /**
     * Only SCAN sets isCentralAction.
     */
    SCAN(ScannerRoute, R.string.nav_scan, R.drawable.ic_nav_scan, "scan", isCentralAction = true),
    ACTIVITY(ActivityRoute, R.string.nav_activity, R.drawable.ic_nav_activity, "activity"),
    STATS(StatsRoute, R.string.nav_stats, R.drawable.ic_nav_stats, "stats");

    /** The destination's [KClass]. */
    val routeClass: KClass<out LifeTrackDestination> get() = destination::class
}
