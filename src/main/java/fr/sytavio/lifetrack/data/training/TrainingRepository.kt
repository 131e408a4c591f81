package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.DataResult
import java.time.LocalDate

/** Accès aux données Training. */
interface TrainingRepository {
    /** Lit le jour de training à la date donnée. */
    suspend fun day(date: LocalDate): DataResult<TrainingDay>

    /** Marque l'élément comme fait ou non à la date donnée. */
    suspend fun setDone(item: TrainingItem, date: LocalDate, done: Boolean): TrainingCheckResult
}
