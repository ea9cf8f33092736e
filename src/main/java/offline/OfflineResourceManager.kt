/*
 * Tells app-served URLs apart by a plain prefix match on the local URL.
 */
package offline

/**
 * Offline resources are what the app serves itself, from the bridge's local URL.
 */
class OfflineResourceManager(private val localUrl: String) {
    fun isOfflineUrl(url: String): Boolean = url.startsWith(localUrl)
}
