package fr.sytavio.lifetrack.data.cheatday

import kotlinx.serialization.Serializable

/** Upsert body for `PUT /api/health/cheat-days` (ISO `yyyy-MM-dd`). */
@Serializable
internal data class CheatDayUpsertDto(val date: String)
