package fr.sytavio.lifetrack.data.measurements

/**
 * The client-side per-site model: ten fixed body sites, each carrying the
 * `*_cm` JSON key of its column.
 */
enum class MeasurementSite(val wire: String) {
    /**
     * Each wire string is both the JSON body key and the stats series key, so renaming one changes
     * what is sent and what is read back.
     */
    NECK("neck_cm"),
    CHEST("chest_cm"),
    WAIST("waist_cm"),
    HIPS("hips_cm"),
    BICEPS_LEFT("biceps_left_cm"),
    BICEPS_RIGHT("biceps_right_cm"),
    THIGH_LEFT("thigh_left_cm"),
    THIGH_RIGHT("thigh_right_cm"),
    CALF_LEFT("calf_left_cm"),
    CALF_RIGHT("calf_right_cm");

    companion object {
        /** Resolve a `*_cm` wire key back to a site, or null for an unknown key. */
        fun fromWire(value: String?): MeasurementSite? = entries.firstOrNull { it.wire == value }

        /** The three sites the US-Navy body-fat formula needs. */
        val NAVY_INPUTS: Set<MeasurementSite> =
            setOf(WAIST, NECK, HIPS)
    }
}
