/*
 * Checks how PdfUrlHandler sorts URLs, using a MockWebServer as both the app's local origin and
 * the target of HEAD probes. Each test starts a fresh server and handler, so the handler's type
 * cache and the request count begin empty. requestCount shows when a resolve went to the network.
 */
package app.pdfhandler

import android.app.Activity
import app.pdfhandler.UrlCheckResult.DownloadResult.Pdf
import app.pdfhandler.UrlCheckResult.UrlResult.BlockedResult.Empty
import app.pdfhandler.UrlCheckResult.UrlResult.BlockedResult.Unsecure
import app.pdfhandler.UrlCheckResult.UrlResult.Valid
import com.getcapacitor.Bridge
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PdfUrlHandlerTest {
    private val server = MockWebServer()
    private lateinit var handler: UrlPolicy
    private lateinit var localUrl: String

    @Before
    fun setUp() {
        server.start()
        // Ends with a slash, so appended paths such as pdf/cached form valid URLs on the server.
        localUrl = server.url("/").toString()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        handler = PdfUrlHandler.create(Bridge(activity, localUrl))
    }

    @After
    fun tearDown() = server.close()

    private fun contentType(type: String) = MockResponse.Builder().addHeader("Content-Type", type).build()

    @Test
    fun blocksEmptyAndInsecureUrls() {
        assertEquals(Empty, handler.resolve("  ", null))
        // Plain http off the local origin is Unsecure, while the local http URL below is Valid.
        assertEquals(Unsecure, handler.resolve("http://example.com/page", null))
        assertEquals(Valid, handler.resolve(localUrl + "index.html", null))
    }

    @Test
    fun pdfByNameOrGivenTypeNeedsNoRequest() {
        // The extension check ignores case, query and fragment, and a given type may carry
        // parameters.
        assertEquals(Pdf, handler.resolve("https://example.com/a.PDF", null))
        assertEquals(Pdf, handler.resolve("https://example.com/a.pdf?x=1", null))
        assertEquals(Pdf, handler.resolve("https://example.com/a.pdf#page=2", null))
        assertEquals(Pdf, handler.resolve("https://example.com/doc", "application/pdf; charset=binary"))
        assertEquals(Pdf, handler.resolve(localUrl + "pdf/download", "application/download"))
        // Zero requests shows that none of these cases probed the server.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun probesWeakHintsAndCachesPdfTypes() {
        server.enqueue(contentType("application/PDF"))
        assertEquals(Pdf, handler.resolve(localUrl + "pdf/cached", null))
        assertEquals(Pdf, handler.resolve(localUrl + "pdf/cached", null))
        assertEquals(1, server.requestCount)
        assertEquals("HEAD", server.takeRequest().method)

        server.enqueue(contentType("application/pdf; charset=binary"))
        // A probed type with parameters is not taken as PDF, though a given one was.
        assertEquals(Valid, handler.resolve(localUrl + "pdf/with-parameters", null))
    }

    @Test
    fun failedProbeIsNotCached() {
        server.enqueue(MockResponse.Builder().code(404).build())
        server.enqueue(contentType("application/pdf"))
        // The 404 yields Valid and is not remembered, so the next call probes again and finds the
        // PDF.
        assertEquals(Valid, handler.resolve(localUrl + "pdf/missing", null))
        assertEquals(Pdf, handler.resolve(localUrl + "pdf/missing", null))
        assertEquals(2, server.requestCount)
    }
}
