/*
 * Copies a local file into the shared Downloads collection through MediaStore. It first inserts an
 * entry with the name, MIME type and relative path, then streams the bytes into it.
 */
package app.download

import android.content.ContentResolver
import android.content.ContentValues
import android.provider.MediaStore
import java.io.File
import storage.ContentValuesMapper
import downloads.DownloadPathProvider

internal class MediaStoreWriter(private val contentResolver: ContentResolver) {
    fun saveToDownloads(file: File, mimeType: String): Boolean {
        // When the provider reports no support, nothing is inserted and the caller gets false.
        if (!DownloadPathProvider.isSupported()) return false

        val values =
            ContentValuesMapper.fill(
                ContentValues(),
                mapOf(
                    MediaStore.Downloads.DISPLAY_NAME to file.name,
                    MediaStore.Downloads.MIME_TYPE to mimeType,
                    MediaStore.Downloads.RELATIVE_PATH to DownloadPathProvider.relativePath()
                )
            )
        // A null insert result means no entry was created, so there is nothing to remove.
        val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return false

        // True only after the whole file is copied; a null stream yields false, and copy errors
        // propagate. Either way the inserted entry is removed.
        try {
            contentResolver.openOutputStream(uri)?.use { output ->
                file.inputStream().use { input -> input.copyTo(output) }
                return true
            }
        } catch (e: Exception) {
            contentResolver.delete(uri, null, null)
            throw e
        }

        // Reached only when openOutputStream returned null.
        contentResolver.delete(uri, null, null)
        return false
    }
}
