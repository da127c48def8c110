/*
 * Tests the analytics upload end to end against a local HTTP server: events wait while privacy is
 * not agreed, go out as one batch after agreement, are sent once more after an error status, and
 * are encrypted when the app is not debuggable. A third test checks the device params and the OAID
 * cert handling.
 */
package top.brimetor

import android.content.pm.ApplicationInfo
import android.util.Base64

import com.sun.net.httpserver.HttpServer

import device.DeviceInfo

import fplugin.base.TestHost

import oaid.OaidCertStore

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import top.brimetor.base.analysis.BrimetorAnalysis

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    /**
     * Each captured upload as its query string, its event strings and its raw body; only uploads
     * that contain a click event are kept.
     */
    private val requests = LinkedBlockingQueue<Triple<String, List<String>, String>>()
    /**
     * Statuses served in order: the first upload gets 500, then every later one gets 200 once the
     * queue is empty.
     */
    private val statuses = LinkedBlockingQueue(listOf(500, 200))

    /** The manifest's report_url, served on this machine. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 18765), 0).apply {
        createContext("/report") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            // A body starting with { is plain JSON; any other body is taken as the encrypted form
            // and decrypted first.
            val datas = JSONObject(if (body.startsWith("{")) body else decrypt(body)).getJSONArray("datas")
            val events = (0 until datas.length()).map { datas.getString(it) }
            if (events.any { it.startsWith("click__") }) requests.add(Triple(exchange.requestURI.query, events, body))
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(statuses.poll() ?: 200, -1)
            exchange.close()
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    /** Base64 of the IV and the AES-CBC ciphertext, under the key BrimetorAnalysis encrypts with. */
    private fun decrypt(text: String): String {
        // The first 16 bytes are the IV and the rest is the ciphertext.
        val bytes = Base64.decode(text, Base64.DEFAULT)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec("PLACEHOLDER_KEY_".toByteArray(), "AES"), IvParameterSpec(bytes, 0, 16))
        return cipher.doFinal(bytes, 16, bytes.size - 16).decodeToString()
    }

    @Test
    fun eventsGoOutOnceAgreedAndAreRetriedAfterAnError() {
        val host = TestHost()
        assertEquals(true, host.call("analysis:event", mapOf("ev" to "click", "arg" to mapOf("a" to "1"))))
        assertEquals(true, host.call("analysis:exception", "boom"))
        // Both calls succeed, but nothing is uploaded before the agreement.
        assertNull(requests.poll(1, TimeUnit.SECONDS))

        host.call("agreePrivacy")
        // The first click upload after agreeing carries the package and channel device params in
        // its query.
        val (query, events) = requests.poll(5, TimeUnit.SECONDS)!!
        assertTrue(query, query.contains("package=top.brimetor") && query.contains("channel=dev"))
        // Events take the form name__digits__params, with each param written as key::value.
        assertTrue(events[0], events[0].matches(Regex("click__\\d+__a::1")))
        // The exception reason is the Base64 of its text, so the regex expects that encoding.
        val reason = Base64.encodeToString("boom".toByteArray(), Base64.DEFAULT)
        assertTrue(events[1], events[1].matches(Regex("exception__\\d+__reason::$reason")))
        // The first answer is an error: the same batch comes again after the retry interval, then no more.
        assertEquals(events, requests.poll(5, TimeUnit.SECONDS)!!.second)
        assertNull(requests.poll(1, TimeUnit.SECONDS))
    }

    @Test
    fun releaseBuildsReportEncrypted() {
        val app = App.instance()
        // Clearing FLAG_DEBUGGABLE makes ManifestReader.isDebug false for the rest of this test.
        app.applicationInfo.flags = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        val host = TestHost()
        host.call("agreePrivacy")
        // Set up as App does it in a release build.
        BrimetorAnalysis().setup(app, true)
        host.call("analysis:event", mapOf("ev" to "click"))
        // The body is kept so the test can check that the click shows only after decryption.
        val (_, events, body) = requests.poll(5, TimeUnit.SECONDS)!!
        // With no arg, the params part after the number is empty.
        assertTrue(events[0], events[0].matches(Regex("click__\\d+__")))
        assertFalse(body, body.contains("click"))
        // The retry after the error answer goes out too, leaving nothing queued.
        assertEquals(events, requests.poll(5, TimeUnit.SECONDS)!!.second)
    }

    @Test
    fun deviceInfoAndOaidCert() {
        val host = TestHost()
        // The OAID is expected to come from this property; it is cleared at the end so other tests
        // do not see it.
        System.setProperty("msa.oaid", "oaid-1")
        // Emptied, so the oaid checks below start from nothing.
        DeviceInfo.params.clear()
        assertEquals(true, host.call("syncDeviceInfo"))
        assertEquals("dev", DeviceInfo.getDeviceParams()["channel"])
        // A blank cert is not kept: the stored cert remains empty.
        assertEquals(true, host.call("updateOAIDCert", " "))
        assertEquals("", OaidCertStore.getCert())

        assertEquals(true, host.call("updateOAIDCert", "CERT"))
        assertEquals("CERT", OaidCertStore.getCert())
        // Saving a real cert triggers the OAID lookup, whose answer lands in the device params.
        assertEquals("oaid-1", DeviceInfo.getDeviceParams()["oaid"])

        System.setProperty("msa.oaid", "oaid-2")
        assertEquals(true, host.call("updateOAIDCert", "CERT"))
        // Sending the same cert again leaves the earlier oaid in place.
        assertEquals("oaid-1", DeviceInfo.getDeviceParams()["oaid"])
        System.clearProperty("msa.oaid")
    }
}
