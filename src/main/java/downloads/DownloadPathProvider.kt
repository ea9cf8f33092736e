/*
 * Reports whether the MediaStore Downloads collection can be used and which relative folder to
 * save into.
 */
package downloads

import android.os.Build
import android.os.Environment

object DownloadPathProvider {
    // The MediaStore Downloads collection exists from Android 10 (API 29) on.
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    fun relativePath(): String = Environment.DIRECTORY_DOWNLOADS
}
