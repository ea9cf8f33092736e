/*
 * Contract for sorting a URL, with an optional content type, into a UrlCheckResult.
 */
package app.pdfhandler

interface UrlPolicy {
    fun resolve(url: String, contentType: String?): UrlCheckResult
}
