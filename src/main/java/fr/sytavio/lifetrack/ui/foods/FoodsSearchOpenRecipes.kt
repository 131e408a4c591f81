/*
 * A callable that opens the recipes screen through the navigator it was given.
 */
package fr.sytavio.lifetrack.ui.foods

internal class FoodsSearchOpenRecipes(
    private val receiver: fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator,
) : () -> Unit {
    override fun invoke(): Unit = receiver.openRecipes()
}
