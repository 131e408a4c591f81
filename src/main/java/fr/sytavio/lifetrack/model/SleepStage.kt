package fr.sytavio.lifetrack.model

/**
 * Sleep stage values with their wire names. `fromWire` matches the wire name exactly and returns
 * null for values it does not know.
 */
enum class SleepStage(val wire: String) {
    AWAKE("awake"),
    AWAKE_IN_BED("awake_in_bed"),
    OUT_OF_BED("out_of_bed"),
    SLEEPING("sleeping"),
    LIGHT("light"),
    DEEP("deep"),
    REM("rem"),
    /**
     * UNKNOWN is the wire value "unknown"; fromWire maps unrecognised strings to null, not to
     * UNKNOWN, and is case-sensitive.
     */
    UNKNOWN("unknown"),
    ;

    /** True for the four "actually asleep" stages. */
    val isAsleep: Boolean
        get() = this == SLEEPING || this == LIGHT || this == DEEP || this == REM

    companion object {
        fun fromWire(value: String): SleepStage? = entries.firstOrNull { it.wire == value }
    }
}
