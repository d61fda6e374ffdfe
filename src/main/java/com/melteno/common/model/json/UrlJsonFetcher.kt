/*
 * Opens an HttpURLConnection with ten-second connect and read timeouts and returns the whole body
 * as text. Only an unknown host, a refused connection or a timeout become "" with a warning log;
 * other I/O errors, including the exception getInputStream throws for an HTTP error status, reach
 * the caller.
 */
package com.melteno.common.model.json

import android.util.Log
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException

/**
 * HTTP GET. A host that cannot be reached has nothing to read, so it answers "" and callers fall
 * back to what they hold.
 */
class UrlJsonFetcher : JsonFetcher {
    override fun fetchJsonFromUrl(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MILLIS
        connection.readTimeout = TIMEOUT_MILLIS
        return try {
            connection.inputStream.bufferedReader().use { it.readText() }
        } catch (e: UnknownHostException) {
            unreachable(url, e)
        } catch (e: ConnectException) {
            unreachable(url, e)
        } catch (e: SocketTimeoutException) {
            unreachable(url, e)
        } finally {
            // Runs on every path, so the connection is released after a read, after a fallback, or
            // when an exception escapes.
            connection.disconnect()
        }
    }

    private fun unreachable(url: String, e: Exception): String {
        Log.w(TAG, "cannot reach $url: $e")
        return ""
    }

    companion object {
        private const val TAG = "UrlJsonFetcher"
        private const val TIMEOUT_MILLIS = 10_000
    }
}
