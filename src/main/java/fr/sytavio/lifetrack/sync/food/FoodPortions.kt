package fr.sytavio.lifetrack.sync.food

/**
 * Portion semantics shared by the client: the portions a product offers and
 * the quantity choices derived from them.
 */
object FoodPortions {

    const val SERVING = "serving"
    const val PACKAGE = "package"
    const val MEASURE_PREFIX = "measure:"
    const val HALF = 0.5

    /** Homemade measure units start with "measure:" (case-insensitive,
     *  surrounding whitespace ignored). */
    fun isMeasureUnit(unit: String?): Boolean =
        unit?.trim()?.lowercase()?.startsWith(MEASURE_PREFIX) == true

    /** Serving, package and measure units need the sheet frame. */
    fun needsSheetFrame(unit: String?): Boolean {
        // A null unit becomes "" and so never needs the sheet frame.
        val u = unit?.trim()?.lowercase() ?: ""
        return u == SERVING || u == PACKAGE || u.startsWith(MEASURE_PREFIX)
    }

    /** "tasse" from the label "tasse (250 ml)". Null when there is no
     *  " (...)" tail or nothing before it. */
    fun measureNameOf(label: String?): String? {
        val text = label?.trim().orEmpty()
        if (!text.endsWith(")")) return null
        // The last " (" wins: "a (b) (c)" gives "a (b)". A label without " (" returns null.
        val cut = text.lastIndexOf(" (")
        if (cut <= 0) return null
        return text.substring(0, cut).trim().takeIf { it.isNotEmpty() }
    }

    /** Homemade measure portions, in offered order. */
    fun measures(product: FoodProduct): List<FoodPortion> =
        of(product).filter { it.isMeasure }

    /** Structured portions, or synthesized from the flat cache fields. */
    fun of(product: FoodProduct): List<FoodPortion> {
        // Any structured portion replaces the flat cache fields entirely; servingSizeG and
        // packageSizeG are then ignored.
        if (product.portions.isNotEmpty()) return product.portions
        return buildList {
            add(FoodPortion(unit = product.unit.wire, factor = 1.0, defaultQuantity = 100.0))
            // servingSizeG is the weight per serving, so 30.0 makes one serving weigh 30.
            product.servingSizeG?.let { add(FoodPortion(unit = SERVING, factor = it, defaultQuantity = 1.0)) }
            product.packageSizeG?.let { add(FoodPortion(unit = PACKAGE, factor = it, defaultQuantity = 1.0)) }
        }
    }

    /** The base portion (g or ml) the weight math runs on. */
    fun base(product: FoodProduct): FoodPortion =
        of(product).firstOrNull { it.isBase }
            ?: FoodPortion(unit = product.unit.wire, factor = 1.0, defaultQuantity = 100.0)

    /** Quick-pick choices: the last quantity, 1 and 2 of each measure, 1 and 2
     *  servings, half and whole package, then 100 of the base unit. Invalid
     *  amounts are dropped and amounts equal to one decimal are kept once. */
    fun quickChoices(product: FoodProduct): List<PortionChoice> {
        val portions = of(product)
        val base = base(product)
        // The order decides which duplicate survives: distinctBy keeps the first, so the last
        // quantity beats an equal later choice.
        return buildList {
            // The last quantity is in base units, so it pairs with the base portion.
            product.lastQuantityG
                ?.let { FoodMath.sanitizeQuantity(it) }
                ?.let { add(PortionChoice(base, it)) }
            portions.filter { it.isMeasure }.forEach {
                add(PortionChoice(it, 1.0)); add(PortionChoice(it, 2.0))
            }
            portions.firstOrNull { it.isServing }?.let {
                add(PortionChoice(it, 1.0)); add(PortionChoice(it, 2.0))
            }
            portions.firstOrNull { it.isPackage }?.let {
                add(PortionChoice(it, HALF)); add(PortionChoice(it, 1.0))
            }
            // Added last, so it drops out when an earlier choice lands on the same key. Keys
            // truncate amount×10, so 100.04 and 100.0 collide but 99.99 does not.
            add(PortionChoice(base, 100.0))
        }.filter { FoodMath.sanitizeQuantity(it.amount) != null }
            .distinctBy { (it.amount * 10).toLong() }
    }

    /** The last quantity, else one serving, else the product's default base quantity. */
    fun defaultChoice(product: FoodProduct): PortionChoice {
        val base = base(product)
        // The return exits defaultChoice from inside the lambda.
        product.lastQuantityG?.let { FoodMath.sanitizeQuantity(it) }?.let { return PortionChoice(base, it) }
        of(product).firstOrNull { it.isServing }
            ?.let { return PortionChoice(it, it.defaultQuantity) }
        return PortionChoice(base, FoodMath.defaultQuantity(product))
    }
}
