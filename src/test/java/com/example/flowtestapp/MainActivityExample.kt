package com.example.flowtestapp

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start: does the host's part by launching MainActivity with the SN from the system
 * property `sn`, when given, and printing what its screen shows once the status has come.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityExample {
    @Test
    fun start() {
        val activity = launchAndAwaitStatus(System.getProperty("sn"))
        println(activity.requireViewById<TextView>(R.id.tvSn).text)
        println(activity.requireViewById<TextView>(R.id.tvStatus).text)
    }

    companion object {
        /** Launches MainActivity and, when an SN is given, runs the UI thread until the status changes. */
        fun launchAndAwaitStatus(sn: String?): MainActivity {
            val intent = Intent(Intent.ACTION_MAIN)
            sn?.let { intent.putExtra("sn", it) }
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            val tvStatus = activity.requireViewById<TextView>(R.id.tvStatus)
            val initialStatus = tvStatus.text.toString()
            val deadline = System.currentTimeMillis() + 20_000
            while (sn != null && tvStatus.text.toString() == initialStatus && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            return activity
        }
    }
}
