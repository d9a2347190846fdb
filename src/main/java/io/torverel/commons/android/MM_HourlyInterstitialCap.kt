/*
 * Limits how many interstitials may be shown in a rolling hour by storing display times in
 * SharedPreferences behind one shared instance. Callers set the cap with setUp, ask
 * canDisplayInterstitial before showing an ad, and report each display through
 * onInterstitialDisplayed, which drops the oldest stored time once the count reaches the cap.
 */
package io.torverel.commons.android

import android.content.Context
import android.content.SharedPreferences

import java.util.concurrent.TimeUnit

class MM_HourlyInterstitialCap private constructor(context: Context) {
    companion object {
        private const val PREFS_NAME = "hourlyInterstitialCap"
        private const val LAST_INTERSTITIALS_TIMESTAMP = "lastInterstitialsTimestamp"

        @Volatile
        private var instance: MM_HourlyInterstitialCap? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MM_HourlyInterstitialCap {
            if (instance == null) {
                // Holding the application context keeps the singleton from retaining whichever
                // component first called it.
                instance = MM_HourlyInterstitialCap(context.applicationContext)
            }
            return instance!!
        }
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Kept only in memory, so until setUp runs no display is refused.
     */
    private var hourlyCap: Int = Integer.MAX_VALUE


    /**
     * Stored as a string set, so two displays at the same millisecond collapse into one entry, and
     * entries that fail to parse are dropped on read.
     */
    private var lastInterstitialTimestamps: List<Long>?
        get() = prefs.getStringSet(LAST_INTERSTITIALS_TIMESTAMP, setOf())?.mapNotNull { it.toLongOrNull() }
        set(value) = prefs.edit().putStringSet(LAST_INTERSTITIALS_TIMESTAMP, value?.map { it.toString() }?.toSet() ?: setOf()).apply()



    @JvmOverloads
    fun canDisplayInterstitial(timeMillis: Long = System.currentTimeMillis()): Boolean {
        val timestamps = (lastInterstitialTimestamps?.toMutableList() ?: mutableListOf())
        // Fewer stored times than the cap means the cap cannot be reached, so the hour check is
        // skipped.
        if (timestamps.size < hourlyCap) {
            return true
        }
        // With cap 3 and times 70, 30 and 10 minutes ago, two are recent, and 2 < 3 allows a
        // display.
        val recentTimestamps = timestamps.filter { isLastHour(it, timeMillis) }

        return recentTimestamps.size < hourlyCap
    }

    @JvmOverloads
    fun onInterstitialDisplayed(timeMillis: Long = System.currentTimeMillis()) {
        val timestamps = (lastInterstitialTimestamps?.toMutableList() ?: mutableListOf())
        // Only one entry is removed per call.
        if (timestamps.size >= hourlyCap) {
            // Removes the oldest entry; the stored set keeps no order
            timestamps.minOrNull()?.let { timestamps.remove(it) }
        }

        timestamps.add(timeMillis)
        lastInterstitialTimestamps = timestamps
    }

    private fun isLastHour(timestamp: Long, currentTimeMillis: Long): Boolean {
        // Strict comparison: a time exactly one hour old no longer counts.
        return currentTimeMillis - timestamp < TimeUnit.HOURS.toMillis(1)
    }


    fun setUp(hourlyCap: Int) {
        this.hourlyCap = hourlyCap;
    }
}
