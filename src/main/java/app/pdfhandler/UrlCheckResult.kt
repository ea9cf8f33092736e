/*
 * Sealed result hierarchy returned by resolve, so a when over it is exhaustive; URL outcomes carry
 * a human-readable message, while the download outcome carries none.
 */
package app.pdfhandler

sealed interface UrlCheckResult {
    sealed class UrlResult(val message: String) : UrlCheckResult {
        data object Valid : UrlResult("Provided URL does not require custom handling")

        sealed class BlockedResult(message: String) : UrlResult(message) {
            data object Empty : BlockedResult("Provided URL is empty")

            data object Unsecure : BlockedResult("Provided URL is Unsecure (http) URL")
        }
    }

    sealed interface DownloadResult : UrlCheckResult {
        data object Pdf : DownloadResult
    }
}
