package fr.sytavio.lifetrack.data.training

/** Equipment the creator can declare on a plan.
 *  The [form] tells which builder to show; the [wire] value is the kind's
 *  serialized name, matched case-insensitively by [of]. */
enum class EquipmentKind(val wire: String) {
    /**
     * The wire strings are what stored plans hold. Changing one stops [of] from finding older
     * values.
     */
    BODYWEIGHT("poids_du_corps"),
    DUMBBELLS("halteres"),
    DUMBBELL("haltere"),
    KETTLEBELL("kettlebell"),
    BARBELL("barre"),
    BAND("elastique"),
    MACHINE("machine"),
    SUPPORT("support"),
    TREADMILL("tapis_de_course");

    /** What the creator records to say what this equipment can produce. */
    val measure: EquipmentMeasure
        get() = when (this) {
            BODYWEIGHT -> EquipmentMeasure.NONE
            DUMBBELLS, DUMBBELL, KETTLEBELL, BARBELL, MACHINE -> EquipmentMeasure.LOAD
            BAND, SUPPORT -> EquipmentMeasure.LEVELS
            TREADMILL -> EquipmentMeasure.SPEED
        }

    /** Which inline form the creator fills for this kind. */
    val form: EquipmentForm
        get() = when (this) {
            BODYWEIGHT -> EquipmentForm.NOTHING
            // These kinds take either an explicit weight list or a min/max/step range. The preview
            // uses the list whenever it is non-empty.
            DUMBBELLS, DUMBBELL, MACHINE -> EquipmentForm.ADJUSTABLE
            KETTLEBELL -> EquipmentForm.DISCRETE
            BARBELL -> EquipmentForm.BARBELL
            BAND, SUPPORT -> EquipmentForm.LEVELS
            TREADMILL -> EquipmentForm.SPEED
        }

    companion object {
        fun of(raw: String?): EquipmentKind? {
            // A null or unknown name matches no entry and yields null. Surrounding spaces and
            // letter case are ignored, so " Barre " gives BARBELL.
            val normalized = raw?.trim()?.lowercase()
            return entries.firstOrNull { it.wire == normalized }
        }
    }
}
