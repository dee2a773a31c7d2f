/*
 * Keeps cached allowed-device records in the activity's shared preferences, two entries per serial
 * under a key derived from it: a timestamp and a message. read rebuilds a record only from a
 * positive timestamp, while write and clear always handle both entries.
 */
package com.example.flowtestapp

import androidx.core.content.edit

class FlowTestCacheStore(private val activity: MainActivity) : FlowTestApiChecker.AllowedCacheStore {
    override fun read(sn: String): FlowTestApiChecker.CachedAllowedDevice? {
        val key = activity.flowTestVerificationCacheKey(sn)
        val cachedAt = activity.flowTestVerificationPrefs.getLong("${key}_cached_at", 0L)
        // A missing entry returns the 0L default, so a timestamp of zero or below counts as no
        // cached record.
        if (cachedAt <= 0L) {
            return null
        }
        return FlowTestApiChecker.CachedAllowedDevice(
            sn = sn,
            message = activity.flowTestVerificationPrefs.getString("${key}_message", "").orEmpty(),
            cachedAtMs = cachedAt,
        )
    }

    override fun write(record: FlowTestApiChecker.CachedAllowedDevice) {
        val key = activity.flowTestVerificationCacheKey(record.sn)
        // Both values go in one edit block, so they are applied together.
        activity.flowTestVerificationPrefs.edit {
            putLong("${key}_cached_at", record.cachedAtMs)
            putString("${key}_message", record.message)
        }
    }

    override fun clear(sn: String) {
        val key = activity.flowTestVerificationCacheKey(sn)
        activity.flowTestVerificationPrefs.edit {
            remove("${key}_cached_at")
            remove("${key}_message")
        }
    }
}
