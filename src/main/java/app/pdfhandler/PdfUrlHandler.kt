/*
 * Decides how a URL should be handled: blocked, treated as a PDF download, or left to normal
 * loading. resolve runs cheap checks first (blank input, scheme, supplied content type, URL shape)
 * and sends a blocking HEAD request only when the URL merely hints at a PDF. Probed content types
 * are kept in a process-wide map shared by every instance.
 */
package app.pdfhandler

import com.getcapacitor.Bridge
import com.staffbase.capacitor.app.App
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import offline.OfflineResourceManager
import offline.OfflineResourceManagerFactory

class PdfUrlHandler(
    private val offlineResourceManager: OfflineResourceManager,
    private val okHttpClient: OkHttpClient,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : UrlPolicy {

    companion object {
        // Content types already probed, keyed by URL
        private val contentTypeCache = LinkedHashMap<String, String>()

        /**
         * Creates a PdfUrlHandler from a Bridge.
         */
        fun create(bridge: Bridge): UrlPolicy {
            val offlineResourceManager = OfflineResourceManagerFactory.create(bridge)
            // Extract OkHttpClient from App
            val app = bridge.activity.application as App
            val okHttpClient = app.okHttpClient

            return PdfUrlHandler(
                offlineResourceManager = offlineResourceManager,
                okHttpClient = okHttpClient,
            )
        }
    }

    override fun resolve(url: String, contentType: String?): UrlCheckResult {
        if (url.trim().isEmpty()) {
            return UrlCheckResult.UrlResult.BlockedResult.Empty
        }
        // The scheme check runs before any PDF check, so an http link ending in .pdf is blocked as
        // Unsecure rather than downloaded.
        val isValidUrl = url.startsWith("https://") || offlineResourceManager.isOfflineUrl(url)
        if (!isValidUrl) {
            return UrlCheckResult.UrlResult.BlockedResult.Unsecure
        }

        val givenContentTypeIsPdf = contentType?.startsWith("application/pdf")
        if (givenContentTypeIsPdf == true) {
            return UrlCheckResult.DownloadResult.Pdf
        }

        val urlLower = url.lowercase()
        val urlIsPdf = urlLower.endsWith(".pdf") ||
            urlLower.contains(".pdf?") ||
            urlLower.contains(".pdf#")
        if (urlIsPdf) {
            return UrlCheckResult.DownloadResult.Pdf
        }

        val urlIndicatesPdf = urlLower.contains(".pdf&") ||
            urlLower.contains("/pdf/")

        // url does not indicate a pdf, no need to probe headers
        if (!urlIndicatesPdf) {
            return UrlCheckResult.UrlResult.Valid
        }

        val isDownloadMode = contentType?.startsWith("application/download") == true
        if (isDownloadMode) {
            return UrlCheckResult.DownloadResult.Pdf // url indicates a pdf, but in download mode so we dont need to probe headers
        }

        val actualContentType = fetchContentType(url)
        // Unlike the caller-supplied type, the probed value must equal application/pdf exactly; a
        // null from a failed or header-less response gives Valid.
        return if (actualContentType == "application/pdf") {
            UrlCheckResult.DownloadResult.Pdf
        } else {
            UrlCheckResult.UrlResult.Valid
        }
    }

    private fun fetchContentType(url: String): String? {
        if (contentTypeCache.containsKey(url)) {
            return contentTypeCache[url]
        }

        val request = Request.Builder().url(url).head().build()
        // runBlocking holds the calling thread until the HEAD request completes on ioDispatcher;
        // an IOException from execute propagates out of resolve.
        return runBlocking {
            withContext(ioDispatcher) {
                okHttpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        return@withContext null
                    }
                    val result = response.header("Content-Type")?.lowercase()
                    if (result.isNullOrEmpty()) {
                        return@withContext null
                    }
                    contentTypeCache[url] = result
                    return@withContext result
                }
            }
        }
    }
}
