package fr.sytavio.lifetrack.sync.health

import androidx.health.connect.client.records.HeartRateRecord
import kotlin.math.roundToInt

/**
 * Fréquence cardiaque moyenne et maximale d'une session, agrégée depuis les
 * échantillons Health Connect.
 */
data class SessionHeartRate(val avgBpm: Int?, val maxBpm: Int?) {
    companion object {
        val NONE = SessionHeartRate(null, null)

        /**
         * Agrège les échantillons de pulse dans la fenêtre. Retourne [NONE] si aucun
         * échantillon valide - les mappers publient alors les champs `null` plutôt que de mentir
         * par un 0 : "je n'ai pas mesuré" ≠ "je suis mort". Élimine aussi les parasites
         * non-plausibles (<20, >250) avant l'agrégation, ne les restaure JAMAIS.
         */
        fun of(records: List<HeartRateRecord>): SessionHeartRate {
            // Samples from all records are pooled, so the average weights each sample equally
            // rather than each record.
            val bpms = records.flatMap { it.samples }.map { it.beatsPerMinute }
                .filter { it in 20L..250L }
            if (bpms.isEmpty()) return NONE
            // Because every kept value is at most 250, toInt cannot overflow. roundToInt sends
            // ties upward, so 72.5 becomes 73.
            return SessionHeartRate(
                avgBpm = bpms.average().roundToInt(),
                maxBpm = bpms.max().toInt(),
            )
        }
    }
}
