/*
 * Adds the mutability flag that Android 12 and later require when creating a PendingIntent. Below
 * that level the flags pass through unchanged, and immutable is chosen unless asked otherwise.
 */
package io.torverel.commons.android

import android.app.PendingIntent
import android.os.Build

object MM_PendingIntentHelper {

    @JvmStatic
    @JvmOverloads
    fun appendMutabilityFlag(pendingIntentFlags: Int, wantFlagMutable: Boolean = false): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags or if (wantFlagMutable) {
                PendingIntent.FLAG_MUTABLE
            } else {
                PendingIntent.FLAG_IMMUTABLE
            }
        } else {
            pendingIntentFlags
        }
    }
}
