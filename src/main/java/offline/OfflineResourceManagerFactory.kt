/*
 * Builds an OfflineResourceManager keyed to a Bridge's local URL.
 */
package offline

import com.getcapacitor.Bridge

object OfflineResourceManagerFactory {
    fun create(bridge: Bridge): OfflineResourceManager = OfflineResourceManager(bridge.localUrl)
}
