/*
 * Checks how allowed decisions are cached in MainActivity's shared preferences through
 * FlowTestCacheStore. The clock is controlled through timeProvider, and connectionFactory counts
 * each request. Every checker() call builds a new checker over the same preferences, so a hit from
 * a fresh instance shows the record outlives the checker.
 */
package com.example.flowtestapp

import com.example.flowtestapp.FlowTestApiChecker.Companion.DEFAULT_ALLOWED_CACHE_TTL_MS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlowTestCacheStoreTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Fake clock in milliseconds; tests move it forward or back to cross the freshness limits.
     */
    private var now = 1_000_000L
    private var requests = 0
    private var answer = """{"status":"ok","blocked":false,"message":"Dopuszczone"}"""

    private fun checker(ttlMs: Long = DEFAULT_ALLOWED_CACHE_TTL_MS) = FlowTestApiChecker(
        endpointUrl = "http://127.0.0.1/check",
        apiKey = "K",
        allowedCacheTtlMs = ttlMs,
        allowedCacheStore = FlowTestCacheStore(activity),
        timeProvider = { now },
        connectionFactory = { requests++; FakeApiConnection(200, answer) }
    )

    /**
     * Reads the stored timestamp of the record, where 0 means no record exists.
     */
    private fun cachedAt(sn: String) =
        activity.flowTestVerificationPrefs.getLong("${activity.flowTestVerificationCacheKey(sn)}_cached_at", 0L)

    @Test
    fun anAllowedDeviceIsServedFromTheActivitysPrefsAfterARestart() {
        assertTrue(checker().check("SN-1").isAllowed)
        assertEquals(1, requests)
        assertEquals(now, cachedAt("SN-1"))

        val restarted = checker().check("SN-1")
        assertEquals(1, requests)
        assertTrue(restarted.isAllowed)
        assertEquals("Dopuszczone", restarted.message)
    }

    @Test
    fun aRecordIsFreshUntil72HoursThenClearedAndAskedAgain() {
        checker().check("SN-1")
        // An age exactly equal to the TTL still counts as fresh; one more millisecond makes the
        // record stale, so it is removed and the next check sends a second request.
        now += DEFAULT_ALLOWED_CACHE_TTL_MS
        assertTrue(checker().getCached("SN-1")!!.isAllowed)

        now += 1
        assertNull(checker().getCached("SN-1"))
        assertEquals(0L, cachedAt("SN-1"))
        checker().check("SN-1")
        assertEquals(2, requests)
    }

    @Test
    fun aRecordDatedInTheFutureIsRejectedAndCleared() {
        checker().check("SN-1")
        // A timestamp one millisecond ahead of the clock is treated as invalid and deleted.
        now -= 1
        assertNull(checker().getCached("SN-1"))
        assertEquals(0L, cachedAt("SN-1"))
    }

    @Test
    fun aTtlOfZeroTurnsCachingOff() {
        // With a TTL of 0, repeated checks on the same instance never hit the cache.
        val checker = checker(ttlMs = 0L)
        checker.check("SN-1")
        checker.check("SN-1")
        assertEquals(2, requests)
    }

    @Test
    fun blockedAndFailedDecisionsAreNeverCached() {
        answer = """{"status":"blocked","blocked":true}"""
        assertFalse(checker().check("SN-1").isAllowed)
        answer = "not json"
        assertFalse(checker().check("SN-1").isAllowed)
        assertEquals(2, requests)
        // Nothing at all is written to the preferences for a blocked answer or a body that is not
        // JSON.
        assertTrue(activity.flowTestVerificationPrefs.all.isEmpty())
    }

    @Test
    fun theStoreSeesNormalizedSerialNumbers() {
        // " sn-1 " is stored under SN-1, and "Sn-1" finds that entry without a new request.
        checker().check(" sn-1 ")
        assertEquals(now, cachedAt("SN-1"))
        assertTrue(checker().check("Sn-1").isAllowed)
        assertEquals(1, requests)
    }
}
