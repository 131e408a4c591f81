package fr.sytavio.lifetrack.data.physiological

import fr.sytavio.lifetrack.data.DataResult

/** Lecture, enregistrement et fin de l'état physiologique. */
interface PhysiologicalRepository {
    /**
     * A result whose kind is null means no active state (see isActive).
     */
    suspend fun state(): DataResult<PhysiologicalState>
    suspend fun save(draft: PhysiologicalDraft): DataResult<PhysiologicalState>
    suspend fun end(): DataResult<Unit>
}
