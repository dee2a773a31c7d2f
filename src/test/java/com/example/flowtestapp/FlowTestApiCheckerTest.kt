/*
 * Tests FlowTestApiChecker's decision rules, request format and failure handling without a real
 * network. FakeApiConnection is injected through connectionFactory; it returns a fixed status and
 * body and records the bytes written and whether disconnect was called. parseApiDecision is also
 * called directly, so the JSON rules are checked apart from any HTTP handling.
 */
package com.example.flowtestapp

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Answers the checker with a fixed status and body, and keeps what it was sent. */
class FakeApiConnection(private val code: Int, private val body: String) :
    HttpURLConnection(URL("http://127.0.0.1/check")) {
    /**
     * Collects the form body the checker writes, so the encoded request can be compared as a
     * string.
     */
    val sent = ByteArrayOutputStream()
    var disconnected = false

    override fun getResponseCode() = code
    override fun getOutputStream(): OutputStream = sent
    /**
     * For codes of 400 or more the input stream throws, so the checker has to read getErrorStream
     * to reach the server's message, as the 403 case expects.
     */
    override fun getInputStream(): InputStream =
        if (code < 400) ByteArrayInputStream(body.toByteArray()) else throw IOException("HTTP $code")
    override fun getErrorStream(): InputStream = ByteArrayInputStream(body.toByteArray())
    override fun connect() {}
    override fun disconnect() { disconnected = true }
    override fun usingProxy() = false
}

class FlowTestApiCheckerTest {
    private fun checkerAnswering(connection: HttpURLConnection) =
        FlowTestApiChecker("http://127.0.0.1/check", "KEY-1", connectionFactory = { connection })

    @Test
    fun apiAnswersAreDecidedByTheirBlockedFlagAndStatus() {
        // The padded lower-case input comes back as sn "SN-1", so parsing trims and upper-cases
        // the serial number.
        fun decide(body: String) = FlowTestApiChecker.parseApiDecision(" sn-1 ", body)

        val allowed = decide("""{"status":"OK","blocked":false,"message":"Dopuszczone"}""")
        assertTrue(allowed.isAllowed)
        assertEquals("SN-1", allowed.sn)
        assertEquals("Dopuszczone", allowed.message)
        // Status matching ignores case, and a blocked value of the string "0" still counts as not
        // blocked.
        assertTrue(decide("""{"status":"ok","blocked":"0"}""").isAllowed)

        // Status "ok" with blocked 1 still blocks, so the flag overrides the status; with no
        // message given, the default blocked text is used.
        val flagWins = decide("""{"status":"ok","blocked":1}""")
        assertTrue(flagWins.isBlocked)
        assertEquals("Urzadzenie FLOW TEST zostalo zablokowane przez centralny system.", flagWins.message)
        // A status of "blocked" alone is enough, with no blocked flag present.
        assertTrue(decide("""{"status":"blocked","message":"x"}""").isBlocked)

        val invalid = "Nie udalo sie zweryfikowac urzadzenia FLOW TEST. Odpowiedz centralnego API jest nieprawidlowa, wiec aplikacja blokuje dalsza prace."
        // An ok status without a blocked flag, an unknown status and a body that is not JSON all
        // give the same invalid-answer text.
        assertEquals(invalid, decide("""{"status":"ok"}""").message)
        assertEquals(invalid, decide("""{"status":"maybe","blocked":false}""").message)
        assertEquals(invalid, decide("not json").message)

        assertEquals(
            "Linia\n\"A\"\\B \u0104",
            decide("""{"status":"blocked","message":"Linia\n\"A\"\\B \u0104"}""").message
        )
    }

    @Test
    fun theRequestIsAPostOfTheNormalizedSnWithTheKeyHeader() {
        val connection = FakeApiConnection(200, """{"status":"ok","blocked":false}""")
        // " ab 12&x " is trimmed and upper-cased to "AB 12&X", then form-encoded with the space as
        // + and & as %26, giving sn=AB+12%26X.
        val decision = checkerAnswering(connection).check(" ab 12&x ")

        assertTrue(decision.isAllowed)
        assertEquals("POST", connection.requestMethod)
        assertEquals("KEY-1", connection.getRequestProperty("X-API-KEY"))
        assertEquals("sn=AB+12%26X", connection.sent.toString(Charsets.UTF_8.name()))
        assertTrue(connection.disconnected)
    }

    @Test
    fun anHttpErrorShowsTheServersMessageOrTheGenericText() {
        // The 403 body is JSON with only a message, and that message is shown as given.
        val withMessage = checkerAnswering(FakeApiConnection(403, """{"message":"Brak licencji"}""")).check("SN-1")
        assertTrue(withMessage.isBlocked)
        assertEquals("Brak licencji", withMessage.message)

        // An empty body on 503 falls back to the generic text, which includes the status code.
        val without = checkerAnswering(FakeApiConnection(503, "")).check("SN-1")
        assertTrue(without.isBlocked)
        assertEquals(
            "Centralne API FLOW TEST zwrocilo blad HTTP 503. Aplikacja blokuje dalsza prace.",
            without.message
        )
    }

    @Test
    fun anUnreachableOrMalformedEndpointBlocksWithTheNetworkFailure() {
        val networkFailure = "Nie udalo sie zweryfikowac urzadzenia FLOW TEST. Sprawdz internet i polaczenie z centralnym API."
        // A factory that throws IOException and an unparsable URL with the default factory both
        // end in the network-failure text rather than an exception.
        val unreachable = FlowTestApiChecker("http://127.0.0.1/check", "K", connectionFactory = { throw IOException("down") })
        assertEquals(networkFailure, unreachable.check("SN-1").message)
        assertEquals(networkFailure, FlowTestApiChecker("not a url", "K").check("SN-1").message)
    }
}
