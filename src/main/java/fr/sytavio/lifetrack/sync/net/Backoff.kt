package fr.sytavio.lifetrack.sync.net

import java.time.Duration
import java.time.Instant

/**
 * **Politique de rétry** — déterministe et testable : délai exponentiel borné,
 * calculé à partir d'un nombre de tentatives déjà effectuées. L'horloge et le jitter ne
 * sont jamais ici : `nextAttemptAt = now + delayAfter(attempts)`.
 *
 * `delayAfter(n)` = `min(base * factor^n, cap)` — avec les défauts : 1 min, 2 min, 4 min,
 * 8 min… plafonné à 1 h.
 */
public data class Backoff(
    public val base: Duration = DEFAULT_BASE,
    public val cap: Duration = DEFAULT_CAP,
    public val factor: Int = 2,
) {

    /**
     * Zero or fewer attempts return base unchanged; with the defaults, 3 attempts give 1 × 2³ = 8
     * minutes.
     */
    public fun delayAfter(attempts: Int): Duration {
        var delay = base
        if (attempts <= 0) return delay
        repeat(attempts) {
            // Stopping at the cap ends the loop early and keeps multipliedBy from overflowing on
            // large counts; with the defaults, attempt 6 gives 64 min, capped to 60.
            if (delay >= cap) return cap
            delay = delay.multipliedBy(factor.toLong())
        }
        return if (delay > cap) cap else delay
    }

    public fun nextAttemptAt(now: Instant, attempts: Int): Instant =
        now + delayAfter(attempts)

    public companion object {
        public val DEFAULT_BASE: Duration = Duration.ofMinutes(1)
        public val DEFAULT_CAP: Duration = Duration.ofHours(1)
        public val DEFAULT: Backoff = Backoff()
    }
}
