package fr.sytavio.lifetrack.ui.activity

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.activity.DayEnergy
import fr.sytavio.lifetrack.data.activity.DayEnergyCalibrationTerm
import fr.sytavio.lifetrack.data.activity.EnergySession
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.theme.LifeTrackFigures
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import java.time.Duration

/**
 * Carte « Dépense du jour » : TDEE, dépense active, détail du recalage et sessions de la
 * journée. `energy` peut être `null` tant que le jour n'a pas été calculé.
 */
@Composable
fun EnergyCard(
    energy: DayEnergy?,
    // Repli de « Dépense active » quand `energy` n'en fournit pas.
    fallbackActiveKcal: Double?,
    /** Repliage des sessions de la carte — état porté par l'écran. */
    expanded: Boolean,
    /** Panneau de transparence TDEE — état porté par l'écran. */
    noticeVisible: Boolean,
    onToggleSessions: () -> Unit,
    onToggleNotice: () -> Unit,
    onOpenSession: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    SectionCard(R.string.activity_expenditure_title, modifier = modifier) {
        // Sans TDEE calculé, libellé de valeur inconnue.
        Text(
            text = energy?.tdeeKcal?.let {
                stringResource(R.string.activity_expenditure_value, LifeTrackFormat.integer(it))
            } ?: stringResource(R.string.activity_expenditure_unknown),
            style = LifeTrackFigures.large,
        )
        // Sous-ligne explicative du TDEE, si fournie.
        energy?.tdeeLabel?.let {
            Text(text = it, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium)
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

        // The day's own active kcal wins over the fallback. If both are null, the line is omitted.
        val activeKcal = energy?.activeKcal ?: fallbackActiveKcal
        activeKcal?.let {
            Text(
                text = stringResource(R.string.activity_energy_active_line, LifeTrackFormat.integer(it)),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Détail de l'activité, si fourni.
        energy?.activeDetail?.let {
            Text(text = it, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
        }
        // Détail et libellé du recalage, si présents.
        energy?.calibration?.let { cal ->
            cal.detail?.let {
                Text(text = it, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall)
            }
            cal.label?.let {
                Text(text = it, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall)
            }
        }
        energy?.bmrKcal?.let {
            Text(
                text = stringResource(R.string.activity_energy_bmr, LifeTrackFormat.integer(it)),
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
            )
        }
        // Carte escamotable : les termes du recalage, ou les sessions quand le recalage est absent.
        if (energy != null && (energy.sessions.isNotEmpty() || energy.calibration != null)) {
            SessionsBlock(
                energy = energy,
                expanded = expanded,
                onToggle = onToggleSessions,
                onOpenSession = onOpenSession,
            )
        }

        // This block is gated only by `hasReportedTotal`, independently of the sessions block.
        if (energy != null && energy.hasReportedTotal) {
            ReportedTotalBlock(
                energy = energy,
                noticeVisible = noticeVisible,
                onToggleNotice = onToggleNotice,
            )
        }
    }
}

/** Total rapporté : libellé (ou aide par défaut) et notice de transparence repliable. */
@Composable
private fun ReportedTotalBlock(
    energy: DayEnergy,
    noticeVisible: Boolean,
    onToggleNotice: () -> Unit,
) {
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    Text(text = energy.totalKcalLabel ?: stringResource(R.string.activity_total_kcal_help),
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    // Notice de transparence du TDEE, repliée derrière un bouton ; texte serveur affiché tel quel.
    energy.totalKcalNotice?.let { notice ->
        TextButton(onClick = onToggleNotice) {
            Text(
                text = stringResource(
                    if (noticeVisible) R.string.activity_energy_notice_close
                    else R.string.activity_energy_notice_open,
                ),
            )
        }
        if (noticeVisible) {
            Text(text = notice, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Bloc escamotable des sessions de la journée : les termes du recalage s'il en a, sinon
 * la liste brute des sessions.
 */
@Composable
private fun SessionsBlock(
    energy: DayEnergy,
    expanded: Boolean,
    onToggle: () -> Unit,
    onOpenSession: (Long) -> Unit,
) {
    TextButton(onClick = onToggle) {
        Text(
            text = stringResource(
                if (expanded) R.string.activity_energy_sessions_hide
                else R.string.activity_energy_sessions_show,
            ),
        )
    }
    // The toggle button is always drawn. Only the content depends on `expanded`, which the caller
    // owns.
    if (!expanded) return

    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        // The terms table wins only when the calibration has at least one term. A calibration with
        // an empty term list falls back to the raw session rows, the same as no calibration at
        // all.
        if (energy.calibration?.terms.orEmpty().isNotEmpty()) {
            TermsTable(energy, onOpenSession)
        } else {
            energy.sessions.forEach { session -> SessionRow(session, onOpenSession) }
        }
        // Avertissement tant que des sessions n'ont pas de fenêtre.
        if (energy.sessionsWithoutWindow > 0) {
            Text(
                text = stringResource(R.string.activity_energy_pending_apk),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** Les termes du recalage (un [TermRow] chacun), suivis de la ligne de total. */
@Composable
private fun TermsTable(energy: DayEnergy, onOpenSession: (Long) -> Unit) {
    // The caller only gets here with non-empty terms, so this return is never taken from
    // SessionsBlock. It exists to get a non-null `cal`.
    val cal = energy.calibration ?: return
    cal.terms.forEach { term -> TermRow(term, onOpenSession) }
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    // Ligne de total : kcal non recalées puis recalées (celles de « Dépense active » si
    // connues), et facteur effectif.
    TermLine(
        name = stringResource(R.string.calibration_day_total),
        note = null,
        values = stringResource(
            R.string.calibration_day_values,
            LifeTrackFormat.integer(cal.activeKcalUncalibrated),
            LifeTrackFormat.integer(energy.activeKcal ?: cal.activeKcalUncalibrated),
        ),
        factor = stringResource(R.string.calibration_day_effective, cal.factorLabel),
        onOpen = null,
    )
}

/**
 * Un terme : sport, durée et provenance en note, kcal brute et calibrée, facteur et nombre
 * d'observations. Ouvre la séance au clic quand le terme en a une.
 */
@Composable
private fun TermRow(term: DayEnergyCalibrationTerm, onOpen: (Long) -> Unit) {
    // A residual term always uses the residual label, even if it carries a sport.
    val name = when {
        term.isResidual -> stringResource(R.string.calibration_day_residual)
        else -> term.sportLabel ?: stringResource(sportLabelRes(term.sportType ?: ""))
    }
    // Durée et provenance partagent la note sous le nom.
    val duration = term.durationS?.takeIf { it > 0 }?.let {
        WorkoutDuration.of(Duration.ofSeconds(it.toLong()))
    }
    val durationText = duration?.let {
        if (it.isHours) {
            stringResource(R.string.activity_duration_hours_minutes, it.hours.toString(), it.paddedMinutes)
        } else {
            stringResource(R.string.activity_duration_minutes, it.minutes.toString())
        }
    }
    // With no positive duration and a non-manual term, the joined string is empty and becomes
    // null. TermLine then drops the note line instead of drawing an empty one.
    val note = listOfNotNull(
        durationText,
        stringResource(R.string.calibration_day_manual_term).takeIf { term.isManual },
    ).joinToString(stringResource(R.string.activity_workout_separator)).takeIf { it.isNotEmpty() }
    val values = stringResource(
        R.string.calibration_day_values,
        LifeTrackFormat.integer(term.rawKcal),
        LifeTrackFormat.integer(term.calibratedKcal),
    )
    // Only calibrated terms show a factor and observation count. A null `factorLabel` still
    // formats, with an empty factor.
    val factor = if (term.isCalibrated) {
        stringResource(
            R.string.calibration_day_term_factor,
            term.factorLabel ?: "",
            pluralStringResource(
                R.plurals.calibration_observations_count,
                term.observationsCount,
                term.observationsCount,
            ),
        )
    } else {
        stringResource(R.string.calibration_day_uncalibrated)
    }
    TermLine(
        name = name,
        note = note,
        values = values,
        factor = factor,
        onOpen = term.workoutId?.let { id -> { onOpen(id) } },
    )
}

/**
 * Ligne d'un terme (ou du total) : nom et note à gauche, valeurs et facteur alignés à
 * droite ; cliquable si [onOpen] est fourni.
 */
@Composable
private fun TermLine(
    name: String,
    note: String?,
    values: String,
    factor: String,
    onOpen: (() -> Unit)?,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onOpen != null) Modifier.clickable(onClick = onOpen) else Modifier)
            .padding(vertical = LifeTrackSpacing.tight),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.Top,
    ) {
        // The weight makes the left column take the leftover width. Values and factor keep their
        // natural size, and long names are cut with an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = name, style = MaterialTheme.typography.bodyMedium,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (note != null) {
                Text(text = note, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall)
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(text = values, style = LifeTrackFigures.small)
            Text(text = factor, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** Repli : une ligne par session — sport, provenance, puis sa contribution si connue. */
@Composable
private fun SessionRow(session: EnergySession, onOpen: (Long) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onOpen(session.workoutId) }
            .padding(vertical = LifeTrackSpacing.tight),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            val label = session.sportLabel ?: stringResource(sportLabelRes(session.sportType))
            Text(text = label, style = MaterialTheme.typography.bodyMedium,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Distinguer l'entrée manuelle de la session liée.
            val note = when {
                // A session flagged both manual and bound is shown as manual.
                session.isManual -> stringResource(R.string.activity_energy_session_manual)
                session.isBound -> stringResource(R.string.activity_energy_session_bound)
                else -> null
            }
            note?.let {
                Text(text = it, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall)
            }
        }
        // Contribution de la session, si connue.
        session.contributionKcal?.let {
            Text(
                text = stringResource(R.string.activity_energy_session_contribution, LifeTrackFormat.integer(it)),
                style = LifeTrackFigures.small,
            )
        }
    }
}
