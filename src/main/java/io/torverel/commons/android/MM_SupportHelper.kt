/*
 * Opens an email chooser with a prefilled support message to a given address. contactSupport
 * builds a mailto intent whose body comes from getSupportMessage. That message adds app, device,
 * display, language and purchase details under the caller's opening text. The chooser is then
 * handed to logAndStartActivity.
 */
package io.torverel.commons.android

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.WindowManager

import com.safedk.android.utils.Logger

import java.util.Locale

object MM_SupportHelper {

    @JvmStatic
    @JvmOverloads
    fun contactSupport(
        context: Context,
        email: String,
        subject: String,
        ownedPurchases: List<String>? = null,
        appLanguage: String? = Locale.getDefault().language,
        openingMessage: String? = "Reason for contacting support:",
        additionalMetadata: String? = null
    ) {
        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps, and the
            // recipient comes from EXTRA_EMAIL rather than the URI.
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(
                Intent.EXTRA_TEXT,
                getSupportMessage(
                    context = context,
                    openingMessage = openingMessage,
                    ownedPurchases = ownedPurchases,
                    appLanguage = appLanguage,
                    additionalMetadata = additionalMetadata
                )
            )
        }

        val chooser = Intent.createChooser(emailIntent, null).apply {
            // NEW_TASK lets this start from a non-activity context such as the application
            // context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        logAndStartActivity(context, chooser)
    }

    private fun getScreenResolution(context: Context): String {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // getRealSize reports the full display including system bars, giving for example
        // 1080x2400.
        val display = wm.defaultDisplay
        val size = Point()
        display.getRealSize(size)

        val width = size.x
        val height = size.y

        return "${width}x$height"
    }

    private fun getSupportMessage(
        context: Context,
        openingMessage: String?,
        ownedPurchases: List<String>?,
        appLanguage: String?,
        additionalMetadata: String?
    ): String {
        // Stays null if the lookup of the app's own package fails, and the version line then reads
        // "App Version: null".
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return buildString {
            // A null opening message becomes empty, leaving only the blank lines above the
            // separator.
            append(openingMessage.orEmpty())
            append("\n")
            append("\n")
            append("\n")
            append("\n")
            append("_________")
            append("\n")
            append("App ID: ")
            append(context.packageName)
            append("\n")
            append("App Version: ")
            append(packageInfo?.versionName)
            append("\n")
            append("Device: ")
            append(Build.MANUFACTURER)
            append(" ")
            append(Build.MODEL)
            append(", OS: ")
            append(Build.VERSION.RELEASE)
            append(", API: ")
            append(Build.VERSION.SDK_INT)
            append(", Display: ")
            append(getScreenResolution(context))
            // A null or empty language skips the whole line.
            if (appLanguage?.isNotEmpty() == true) {
                append("\n")
                append("Language: ")
                append(appLanguage)
            }
            append("\n")
            append("IAP: ")
            // For purchases ["pro", "noads"] this writes "IAP: Yes [pro, noads]", while null or
            // empty writes "IAP: No".
            if (ownedPurchases.isNullOrEmpty()) {
                append("No")
            } else {
                append("Yes [")
                append(TextUtils.join(", ", ownedPurchases))
                append("]")
            }
            // Extra metadata goes on its own final line, unchanged.
            if (!additionalMetadata.isNullOrEmpty()) {
                append("\n")
                append(additionalMetadata)
            }
        }
    }

    // Logs the call through SafeDK, then starts the activity unless the intent is null
    @JvmStatic
    fun logAndStartActivity(context: Context, intent: Intent?) {
        // The log line is written before the null check, so it appears even when no activity
        // starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        context.startActivity(intent)
    }

}
