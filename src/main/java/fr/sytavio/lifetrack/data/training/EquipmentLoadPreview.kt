package fr.sytavio.lifetrack.data.training

/** What an equipment's settings produce, rebuilt by [EquipmentLoadMath]. */
sealed interface EquipmentLoadPreview {
    data class Levels(val values: List<String>) : EquipmentLoadPreview
    /**
     * Kilograms, ascending, with two decimals. Speeds hold km/h with one decimal.
     */
    data class Loads(val values: List<Double>) : EquipmentLoadPreview
    data class Speeds(val values: List<Double>) : EquipmentLoadPreview
    data object None : EquipmentLoadPreview          // bodyweight — nothing to show
    data object Incomplete : EquipmentLoadPreview    // a required field is missing
    data object Descending : EquipmentLoadPreview    // max below min
    /**
     * The value count would pass EquipmentLoadMath.MAX_LOADS.
     */
    data object TooMany : EquipmentLoadPreview       // over the cap
}
