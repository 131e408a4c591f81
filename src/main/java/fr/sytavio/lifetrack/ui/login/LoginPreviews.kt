/*
 * Renders the login screen in four fixed form states (empty, filled, submitting, failed) for the
 * IDE preview pane, each wrapped in the app theme. Every preview passes LoginActions.NoOp, so
 * typing or tapping in interactive preview changes nothing; what shows comes only from the
 * hand-built LoginFormState.
 */
package fr.sytavio.lifetrack.ui.login

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.ui.settings.LoginFormState
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

@Preview(name = "Login — empty", showBackground = true, showSystemUi = true)
@Composable
private fun LoginEmptyPreview() {
    LifeTrackTheme {
        // The default LoginFormState gives a blank form, whereas the view model seeds its starting
        // state with the build's server URL.
        LoginScreen(
            form = LoginFormState(),
            actions = LoginActions.NoOp,
        )
    }
}

@Preview(name = "Login — filled", showBackground = true, showSystemUi = true)
@Composable
private fun LoginFilledPreview() {
    LifeTrackTheme {
        LoginScreen(
            form = LoginFormState(
                email = "user@mail.example",
                password = "correct-horse-battery-staple",
            ),
            actions = LoginActions.NoOp,
        )
    }
}

@Preview(name = "Login — submitting", showBackground = true, showSystemUi = true)
@Composable
private fun LoginSubmittingPreview() {
    LifeTrackTheme {
        // Same credentials as the filled preview, so the two differ only in the submitting flag.
        LoginScreen(
            form = LoginFormState(
                email = "user@mail.example",
                password = "correct-horse-battery-staple",
                submitting = true,
            ),
            actions = LoginActions.NoOp,
        )
    }
}

@Preview(name = "Login — error", showBackground = true, showSystemUi = true)
@Composable
private fun LoginFailedPreview() {
    LifeTrackTheme {
        // The error text is set directly here; in the running app it comes from a failed login
        // result.
        LoginScreen(
            form = LoginFormState(
                email = "user@mail.example",
                password = "wrong",
                error = "Invalid email or password",
            ),
            actions = LoginActions.NoOp,
        )
    }
}
