/*
 * Renders a multi-step setup flow with Jetpack Compose: a header showing title and progress, a
 * scrollable body chosen by the current step, and a footer of navigation buttons. Every visual
 * choice is read from SetupUiState, and every user action is forwarded to a SetupActions callback.
 * The only state remembered here is the body's scroll position, so moving between steps or showing
 * the saving state happens by recomposing with a new state.
 */
package fr.sytavio.lifetrack.ui.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

@Composable
internal fun SetupScreen(
    state: SetupUiState,
    actions: SetupActions,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = LifeTrackSpacing.gutter),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SetupHeader(state = state)

        // weight(1f) gives this column the height left over after the header and footer. That
        // keeps the footer pinned at the bottom while only the step content scrolls.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each step composable receives only its own slice of the state plus the shared
            // actions.
            when (state.step) {
                SetupStep.ACCOUNT -> AccountStep(state.account, actions)
                SetupStep.PROFILE -> ProfileStep(state.profile, actions)
                SetupStep.GOAL -> GoalStep(state.goal, actions)
                SetupStep.TARGETS -> TargetsStep(state.targets, actions)
                SetupStep.PRECISION -> PrecisionStep(state.precision, actions)
            }

            // The error text is drawn below the step content and only when the state carries a
            // non-null message.
            state.error?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            // The same canSkipStep flag also decides whether the footer shows a skip button.
            // Non-skippable steps get the account-required text instead of the skipping help.
            Explanation(
                textRes = if (state.canSkipStep) {
                    R.string.setup_skippable_help
                } else {
                    R.string.setup_account_required
                },
            )

            Spacer(modifier = Modifier.height(LifeTrackSpacing.small))
        }

        SetupFooter(state = state, actions = actions)
    }
}

@Composable
private fun SetupHeader(state: SetupUiState) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = LifeTrackSpacing.medium, bottom = LifeTrackSpacing.small),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.setup_title),
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            text = stringResource(
                R.string.setup_step_of,
                state.stepNumber,
                state.stepCount,
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // The progress fraction is stepNumber divided by stepCount, so step 2 of 5 gives 0.4.
        // toFloat avoids integer division, which would read 0 on every step before the last.
        LinearProgressIndicator(
            progress = { state.stepNumber.toFloat() / state.stepCount },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
private fun SetupFooter(
    state: SetupUiState,
    actions: SetupActions,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = LifeTrackSpacing.small),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Whether the button is disabled during saving depends entirely on how canSubmitStep
            // is computed. This composable only reads that flag.
            Button(
                onClick = actions.onNext,
                modifier = Modifier.weight(1f),
                enabled = state.canSubmitStep,
            ) {
                // While saving, a small spinner tinted for the primary button colour and a saving
                // label replace the normal label.
                if (state.saving) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp,
                    )
                    Text(
                        text = stringResource(R.string.setup_saving),
                        modifier = Modifier.padding(start = LifeTrackSpacing.small),
                    )
                } else {
                    Text(
                        text = stringResource(
                            when {
                                state.step == SetupStep.ACCOUNT -> R.string.setup_account_submit
                                state.isLastStep -> R.string.setup_finish
                                else -> R.string.setup_next
                            },
                        ),
                    )
                }
            }

            if (state.canSkipStep) {
                TextButton(onClick = actions.onSkip) {
                    Text(stringResource(R.string.setup_skip))
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // A back button appears only when the current step has a predecessor, and it is
            // disabled during saving.
            if (state.step.previous() != null) {
                TextButton(
                    onClick = actions.onBack,
                    enabled = !state.saving,
                ) {
                    Text(stringResource(R.string.setup_back))
                }
            } else {
                // With SpaceBetween, this 1dp spacer takes the empty start slot. Without it, the
                // lone finish-later button would move to the start of the row.
                Spacer(modifier = Modifier.size(1.dp))
            }

            // Finish-later stays available on every step but is disabled while saving, like back.
            TextButton(
                onClick = actions.onFinishLater,
                enabled = !state.saving,
            ) {
                Text(stringResource(R.string.setup_later))
            }
        }
    }
}
