package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import java.time.LocalDate
import kotlinx.serialization.Serializable

@Serializable
internal data class MatchingRunDto(
    val date: String? = null,
    val rule: String? = null,
    val created: List<CompletionDto> = emptyList(),
    val skipped: List<MatchingSkipDto> = emptyList(),
) {
    /**
     * Date falls back to fallbackDate when parseDateOrNull returns null; a blank rule becomes
     * null, and missing or blank skip messages are dropped.
     */
    fun toRun(fallbackDate: LocalDate): MatchingRun = MatchingRun(
        date = parseDateOrNull(date) ?: fallbackDate,
        rule = rule?.trim()?.takeIf { it.isNotEmpty() },
        createdCount = created.size,
        skipped = skipped.mapNotNull { it.message?.trim()?.takeIf(String::isNotEmpty) },
    )
}
