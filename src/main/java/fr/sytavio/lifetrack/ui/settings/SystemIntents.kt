package fr.sytavio.lifetrack.ui.settings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.OemSettingsIntents
import fr.sytavio.lifetrack.sync.OemSettingsTarget

private const val PLAY_STORE_PACKAGE = "com.android.vending"

private const val HEALTH_CONNECT_PACKAGE = "com.google.android.apps.healthdata"

/** Open the device's OEM-specific settings page for [target] (see [OemSettingsIntents]), or show a
 *  hint toast if there is none or it can't be started. */
fun Context.startOemSettings(target: OemSettingsTarget) {
    // intentFor may return null, which falls through to the default no-settings-page toast.
    startIntentSafely(
        OemSettingsIntents.intentFor(this, target),
    )
}

fun Context.openHealthConnectListing() {
    // Prefer the Play Store deep link with the callerId overlay, then fall back to opening the
    // listing as a web page if Play can't handle it.
    val playIntent = Intent(Intent.ACTION_VIEW).apply {
        // Pinned to the Play Store package; if it is missing, starting throws
        // ActivityNotFoundException and returns false.
        `package` = PLAY_STORE_PACKAGE
        // The url value is percent-encoded so its ':' and '/' stay inside a single query
        // parameter.
        data = Uri.parse("market://details?id=$HEALTH_CONNECT_PACKAGE&url=healthconnect%3A%2F%2Fonboarding")
        putExtra("overlay", true)
        putExtra("callerId", packageName)
    }
    val webIntent = Intent(
        Intent.ACTION_VIEW,
        Uri.parse("https://play.google.com/store/apps/details?id=$HEALTH_CONNECT_PACKAGE"),
    )
    // The web listing is tried only when the Play intent did not start.
    val playStarted = try {
        startActivity(playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (_: ActivityNotFoundException) {
        false
    } catch (_: SecurityException) {
        false
    }
    if (!playStarted) startIntentSafely(webIntent)
}

/** Open [url] in the user's default browser. Shows a hint toast if no handler is installed. */
fun openUrl(context: Context, url: String) {
    context.startIntentSafely(Intent(Intent.ACTION_VIEW, Uri.parse(url)), R.string.settings_about_no_browser)
}

/** Start [intent] with `NEW_TASK`, showing [failureMessageRes] as a toast if the intent is null or
 *  no activity can be started for it. Returns true if the activity started cleanly. */
fun Context.startIntentSafely(
    intent: Intent?,
    failureMessageRes: Int = R.string.error_no_settings_page,
): Boolean {
    if (intent == null) {
        Toast.makeText(this, getString(failureMessageRes), Toast.LENGTH_LONG).show()
        return false
    }
    return try {
        // NEW_TASK is needed when the context is not an Activity. addFlags mutates the caller's
        // intent.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(this, getString(failureMessageRes), Toast.LENGTH_LONG).show()
        false
    } catch (_: SecurityException) {
        Toast.makeText(this, getString(failureMessageRes), Toast.LENGTH_LONG).show()
        false
    }
}
