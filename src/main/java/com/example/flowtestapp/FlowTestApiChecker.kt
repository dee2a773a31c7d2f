/*
 * Asks a remote HTTP endpoint whether a device serial number may be used, and remembers allowed
 * answers for a limited time in an in-memory map and an optional persistent store. check
 * normalizes the serial, tries getCached, then calls requestDecision, which POSTs a form body with
 * an API key header and hands the reply to parseApiDecision. The JSON reply is read with regular
 * expressions rather than a parser. Any exception, non-2xx status or unclear reply becomes a
 * blocked decision. Only allowed decisions are cached, so blocked answers are fetched again on
 * every call.
 */
package com.example.flowtestapp

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * endpointUrl is parsed on each request, so a malformed value surfaces as an exception that check
 * turns into the network failure decision; timeProvider and connectionFactory are the only sources
 * of time and connections.
 */
class FlowTestApiChecker(
    private val endpointUrl: String,
    private val apiKey: String,
    private val connectTimeoutMs: Int = DEFAULT_CONNECT_TIMEOUT_MS,
    private val readTimeoutMs: Int = DEFAULT_READ_TIMEOUT_MS,
    private val allowedCacheTtlMs: Long = DEFAULT_ALLOWED_CACHE_TTL_MS,
    private val allowedCacheStore: AllowedCacheStore? = null,
    private val timeProvider: () -> Long = { System.currentTimeMillis() },
    private val connectionFactory: (URL) -> HttpURLConnection = { url ->
        url.openConnection() as HttpURLConnection
    }
) {
    data class DeviceDecision(
        val sn: String,
        val isAllowed: Boolean,
        val status: String,
        val message: String
    ) {
        /**
         * Failure decisions built by failureDecision are also blocked, so a network error reports
         * isBlocked as true.
         */
        val isBlocked: Boolean
            get() = !isAllowed
    }

    data class CachedAllowedDevice(
        val sn: String,
        val message: String,
        val cachedAtMs: Long
    )

    // Every key passed to these methods is already normalized; only allowed decisions are written,
    // and getCached calls clear once a stored record has gone stale.
    interface AllowedCacheStore {
        fun read(sn: String): CachedAllowedDevice?

        fun write(record: CachedAllowedDevice)

        fun clear(sn: String)
    }

    // Shared by the caller's thread and the threads started by checkAsync, keyed by the normalized
    // serial.
    private val cache = ConcurrentHashMap<String, CacheEntry>()

    fun getCached(sn: String): DeviceDecision? {
        val normalizedSn = normalizeSn(sn)
        val now = timeProvider()

        // A stale in-memory entry is removed, but the persistent store is still consulted
        // afterwards.
        cache[normalizedSn]?.let { entry ->
            if (isAllowedCacheFresh(entry.cachedAtMs, now)) {
                return entry.decision
            }
            cache.remove(normalizedSn)
        }

        val persisted = allowedCacheStore?.read(normalizedSn)
        if (persisted != null && isAllowedCacheFresh(persisted.cachedAtMs, now)) {
            // Status is fixed to ok because the store only ever receives allowed decisions.
            val decision = DeviceDecision(
                sn = normalizedSn,
                isAllowed = true,
                status = STATUS_OK,
                message = persisted.message.ifBlank { "Urzadzenie FLOW TEST zostalo zweryfikowane." }
            )
            // The original cachedAtMs is kept instead of now, so reloading from the store does not
            // extend the time to live.
            cache[normalizedSn] = CacheEntry(decision, persisted.cachedAtMs)
            return decision
        }

        // A stored record that is no longer fresh is cleared so later calls skip reading it.
        if (persisted != null) {
            allowedCacheStore?.clear(normalizedSn)
        }

        return null
    }

    fun checkAsync(sn: String, callback: (DeviceDecision) -> Unit) {
        val normalizedSn = normalizeSn(sn)
        // On a cache hit the callback runs synchronously on the calling thread; otherwise it runs
        // on the new background thread.
        getCached(normalizedSn)?.let {
            callback(it)
            return
        }

        // Each cache miss starts its own thread, so two simultaneous misses for the same serial
        // both reach the network.
        thread(name = "flow-test-api-check", start = true) {
            callback(check(normalizedSn))
        }
    }

    fun check(sn: String): DeviceDecision {
        val normalizedSn = normalizeSn(sn)
        getCached(normalizedSn)?.let { return it }

        // Timeouts, I/O errors and URL errors all land here; HTTP error statuses do not throw and
        // are handled inside requestDecision.
        return try {
            requestDecision(normalizedSn)
        } catch (_: Exception) {
            failureDecision(
                sn = normalizedSn,
                message = NETWORK_FAILURE_MESSAGE
            )
        }
            .also { decision ->
                if (decision.isAllowed) {
                    cacheAllowedDecision(decision)
                }
            }
    }

    private fun cacheAllowedDecision(decision: DeviceDecision) {
        val now = timeProvider()
        cache[decision.sn] = CacheEntry(decision, now)
        allowedCacheStore?.write(
            CachedAllowedDevice(
                sn = decision.sn,
                message = decision.message,
                cachedAtMs = now
            )
        )
    }

    private fun isAllowedCacheFresh(cachedAtMs: Long, nowMs: Long): Boolean {
        // A zero or negative timestamp is never fresh, and a non-positive TTL disables cache reads
        // even though entries are still written.
        if (cachedAtMs <= 0L || allowedCacheTtlMs <= 0L) {
            return false
        }
        val age = nowMs - cachedAtMs
        // Both ends are inclusive: with the default TTL of 259,200,000 ms, an entry cached at
        // 1,000 is fresh at 259,201,000 and stale one millisecond later; a negative age from a
        // clock moved backwards counts as stale.
        return age in 0..allowedCacheTtlMs
    }

    private fun requestDecision(sn: String): DeviceDecision {
        // A new connection is opened for every request and closed in the finally block.
        val connection = connectionFactory(URL(endpointUrl))

        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = connectTimeoutMs
            connection.readTimeout = readTimeoutMs
            connection.doOutput = true
            connection.useCaches = false
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("X-API-KEY", apiKey)

            // For example, the input " ab 12 " is normalized to "AB 12" and sent as sn=AB+12.
            val payload = "sn=" + URLEncoder.encode(sn, Charsets.UTF_8.name())
            connection.outputStream.use { output ->
                output.write(payload.toByteArray(Charsets.UTF_8))
            }

            // Reading responseCode completes the exchange and yields the status line before the
            // body is read.
            val statusCode = connection.responseCode
            val responseBody = readResponseBody(connection)

            // A non-2xx reply is blocked, using the server's message field when it has one.
            if (statusCode !in 200..299) {
                return failureDecision(
                    sn = sn,
                    message = buildHttpFailureMessage(statusCode, responseBody)
                )
            }

            return parseApiDecision(sn, responseBody)
        } finally {
            connection.disconnect()
        }
    }

    private fun readResponseBody(connection: HttpURLConnection): String {
        // inputStream throws for error statuses, so errorStream supplies the body then; when that
        // is null too, the body is empty.
        val stream = try {
            connection.inputStream
        } catch (_: Exception) {
            connection.errorStream
        } ?: return ""

        return stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
    }

    private data class CacheEntry(
        val decision: DeviceDecision,
        val cachedAtMs: Long
    )

    companion object {
        private const val STATUS_OK = "ok"
        private const val STATUS_BLOCKED = "blocked"
        const val DEFAULT_CONNECT_TIMEOUT_MS = 8000
        const val DEFAULT_READ_TIMEOUT_MS = 8000
        /**
         * 72 hours, which is 259,200,000 ms.
         */
        const val DEFAULT_ALLOWED_CACHE_TTL_MS = 72L * 60L * 60L * 1000L
        private const val NETWORK_FAILURE_MESSAGE =
            "Nie udalo sie zweryfikowac urzadzenia FLOW TEST. Sprawdz internet i polaczenie z centralnym API."
        private const val INVALID_RESPONSE_MESSAGE =
            "Nie udalo sie zweryfikowac urzadzenia FLOW TEST. Odpowiedz centralnego API jest nieprawidlowa, wiec aplikacja blokuje dalsza prace."
        private const val GENERIC_BLOCK_MESSAGE =
            "Urzadzenie FLOW TEST zostalo zablokowane przez centralny system."

        /**
         * Locale.US keeps uppercasing independent of the device locale, so the same serial always
         * maps to the same cache key.
         */
        internal fun normalizeSn(sn: String): String = sn.trim().uppercase(Locale.US)

        internal fun parseApiDecision(sn: String, body: String): DeviceDecision {
            val normalizedSn = normalizeSn(sn)
            val status = extractJsonString(body, "status")?.trim()?.lowercase(Locale.US).orEmpty()
            val blocked = parseBooleanLike(extractJsonToken(body, "blocked"))
            val message = extractJsonString(body, "message")?.trim().orEmpty()

            return when {
                // Allowing needs both an explicit false for blocked and status ok: {"status":"ok"}
                // with no blocked key falls through to the invalid response branch, while
                // {"blocked":"no","status":"OK"} is allowed.
                blocked == false && status == STATUS_OK -> DeviceDecision(
                    sn = normalizedSn,
                    isAllowed = true,
                    status = STATUS_OK,
                    message = message.ifBlank { "Urzadzenie FLOW TEST zostalo zweryfikowane." }
                )

                // Either signal blocks, so {"status":"ok","blocked":true} is blocked.
                blocked == true || status == STATUS_BLOCKED -> DeviceDecision(
                    sn = normalizedSn,
                    isAllowed = false,
                    status = STATUS_BLOCKED,
                    message = message.ifBlank { GENERIC_BLOCK_MESSAGE }
                )

                else -> failureDecision(
                    sn = normalizedSn,
                    message = INVALID_RESPONSE_MESSAGE
                )
            }
        }

        internal fun failureDecision(sn: String, message: String): DeviceDecision {
            return DeviceDecision(
                sn = normalizeSn(sn),
                isAllowed = false,
                status = STATUS_BLOCKED,
                message = message
            )
        }

        private fun buildHttpFailureMessage(statusCode: Int, responseBody: String): String {
            val message = extractJsonString(responseBody, "message")?.trim().orEmpty()
            return if (message.isNotBlank()) {
                message
            } else {
                "Centralne API FLOW TEST zwrocilo blad HTTP $statusCode. Aplikacja blokuje dalsza prace."
            }
        }

        // Captures the raw JSON value (quoted string, boolean, null or number) stored under the key.
        private fun extractJsonToken(body: String, key: String): String? {
            // Finds the first occurrence of the key anywhere in the body, at any nesting depth,
            // matching the key case-insensitively; numbers are accepted only without an exponent.
            val regex = Regex(
                pattern = "\"${Regex.escape(key)}\"\\s*:\\s*(\"(?:\\\\.|[^\"\\\\])*\"|true|false|null|-?\\d+(?:\\.\\d+)?)",
                option = RegexOption.IGNORE_CASE
            )
            return regex.find(body)?.groupValues?.getOrNull(1)
        }

        private fun extractJsonString(body: String, key: String): String? {
            val token = extractJsonToken(body, key) ?: return null
            // Quoted tokens are unquoted and unescaped, a bare null becomes null, and true, false
            // and numbers are returned as their raw text.
            if (token.length >= 2 && token.first() == '"' && token.last() == '"') {
                return decodeJsonString(token.substring(1, token.length - 1))
            }
            return token.takeUnless { it.equals("null", ignoreCase = true) }
        }

        private fun decodeJsonString(value: String): String {
            return buildString(value.length) {
                var index = 0
                while (index < value.length) {
                    val char = value[index]
                    // A backslash at the very end of the value is kept as a literal character.
                    if (char != '\\' || index + 1 >= value.length) {
                        append(char)
                        index++
                        continue
                    }

                    val escaped = value[index + 1]
                    if (escaped == 'u' && index + 5 < value.length) {
                        val hexCode = value.substring(index + 2, index + 6)
                        val codePoint = hexCode.toIntOrNull(16)
                        if (codePoint != null) {
                            append(codePoint.toChar())
                            index += 6
                            continue
                        }
                    }

                    append(
                        when (escaped) {
                            'b' -> '\b'
                            'f' -> '\u000C'
                            'n' -> '\n'
                            'r' -> '\r'
                            't' -> '\t'
                            else -> escaped
                        }
                    )
                    index += 2
                }
            }
        }

        private fun parseBooleanLike(token: String?): Boolean? {
            // Surrounding quotes are dropped, so "true" and true read the same; a missing or
            // unrecognised token gives null, which parseApiDecision treats as neither allowed nor
            // blocked.
            val normalized = token?.trim()?.trim('"').orEmpty().lowercase(Locale.US)
            return when (normalized) {
                "true", "1", "yes" -> true
                "false", "0", "no" -> false
                else -> null
            }
        }
    }
}
