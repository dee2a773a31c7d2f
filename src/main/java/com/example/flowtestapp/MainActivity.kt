/*
 * Shows the serial number passed in the launch intent and the result of checking it against a
 * remote verification endpoint. onCreate reads the "sn" extra, displays it, then starts the lazily
 * built checker's asynchronous check. The callback posts the decision's message back through
 * runOnUiThread before touching the view. The tests read the checker's cached allowed decisions
 * from these private preferences, using the key built by flowTestVerificationCacheKey.
 */
package com.example.flowtestapp

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.TextView

class MainActivity : Activity() {
    val flowTestVerificationPrefs: SharedPreferences by lazy {
        getSharedPreferences("flow_test_verification", MODE_PRIVATE)
    }

    // The endpoint comes from the system property flowtest.verification.url when it is set.
    private val flowTestApiChecker by lazy {
        FlowTestApiChecker(
            endpointUrl = System.getProperty("flowtest.verification.url")
                ?: BuildConfig.FLOW_TEST_VERIFICATION_URL,
            apiKey = BuildConfig.FLOW_TEST_VERIFICATION_API_KEY,
            allowedCacheStore = FlowTestCacheStore(this)
        )
    }

    fun flowTestVerificationCacheKey(sn: String): String = "flow_test_allowed_$sn"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Without an "sn" extra no check is started, so both text views keep their layout
        // defaults.
        val sn = intent.getStringExtra("sn") ?: return
        // The raw extra is shown, with no trimming or case change, so " ab-12 " appears with its
        // spaces.
        requireViewById<TextView>(R.id.tvSn).text = getString(R.string.sn_format, sn)
        flowTestApiChecker.checkAsync(sn) { decision ->
            runOnUiThread { requireViewById<TextView>(R.id.tvStatus).text = decision.message }
        }
    }
}
