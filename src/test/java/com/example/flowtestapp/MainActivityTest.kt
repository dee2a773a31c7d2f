/*
 * Runs MainActivity end to end against a real HTTP server on loopback. Port 0 lets the system
 * choose a free port, and url() reports the port it picked. The URL reaches the activity through
 * the system property its checker reads. tearDown clears that property and stops the server so
 * later tests are not affected.
 */
package com.example.flowtestapp

import FlowTestVerificationServer
import android.widget.TextView
import com.example.flowtestapp.MainActivityExample.Companion.launchAndAwaitStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = FlowTestVerificationServer(0)

    @After
    fun tearDown() {
        System.clearProperty("flowtest.verification.url")
        server.stop()
    }

    private fun MainActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun launchedWithAnSnShowsItAndTheStandInsRefusal() {
        System.setProperty("flowtest.verification.url", server.url())
        val activity = launchAndAwaitStatus(" ab-12 ")

        // The SN line keeps the raw padded extra.
        assertEquals("SN:  ab-12 ", activity.text(R.id.tvSn))
        // The server answers with the normalized SN the app sent, so the status names AB-12.
        assertEquals(
            "Urzadzenie FLOW TEST AB-12 nie jest dopuszczone przez centralny system.",
            activity.text(R.id.tvStatus)
        )
    }

    @Test
    fun launchedWithoutAnSnShowsTheDefaults() {
        // With no SN no check runs, and launchAndAwaitStatus returns without waiting.
        val activity = launchAndAwaitStatus(null)

        assertEquals("SN: ---", activity.text(R.id.tvSn))
        assertEquals("Status: niepolaczono", activity.text(R.id.tvStatus))
    }
}
