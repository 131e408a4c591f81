package fr.sytavio.lifetrack.ui.foods.camera

/**
 * Suppresses repeated emissions of the same barcode while fewer than [quietMillis] have passed since it
 * was last accepted or renewed. A different code is accepted immediately.
 */
class BarcodeDebouncer(private val quietMillis: Long = DEFAULT_QUIET_MILLIS) {

    private var lastCode: String? = null
    private var lastAt: Long = 0L

    /** True if this [code] should be acted on at [nowMillis]. */
    fun accept(code: String, nowMillis: Long): Boolean {
        // With 2000 ms quiet: accepted at 1000, the same code at 2500 is rejected (1500 < 2000)
        // and at 3000 accepted. Rejections leave lastAt unchanged.
        return if (code == lastCode && nowMillis - lastAt < quietMillis) {
            false
        } else {
            lastCode = code
            lastAt = nowMillis
            true
        }
    }

    /**
     * Moves the start of the suppression window for the currently tracked code to [nowMillis].
     * A different code is unaffected (it still accepts immediately via [accept]).
     * No-op before any code has been accepted.
     */
    fun renew(nowMillis: Long) {
        if (lastCode != null) lastAt = nowMillis
    }

    fun reset() {
        // After reset, the next code is accepted whatever the time.
        lastCode = null
        lastAt = 0L
    }

    companion object {
        const val DEFAULT_QUIET_MILLIS = 2_000L
    }
}
