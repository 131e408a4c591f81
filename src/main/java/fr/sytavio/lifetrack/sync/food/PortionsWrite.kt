package fr.sytavio.lifetrack.sync.food

/**
 * Write twin of a portions read: the whole portions list plus [created], which distinguishes a
 * first save (true) from an update (false).
 */
data class PortionsWrite(
    val created: Boolean,
    val portions: FoodPortionsDto,
)
