/*
 * Runs MediaStoreWriter against Robolectric's shadow content resolver, which records inserts and
 * deletes and sends written bytes to streams registered per URI. One test checks a saved file's
 * row values and bytes. The other makes every write fail and checks that the row is removed and
 * the IOException reaches the caller.
 */
package app.download

import android.net.Uri
import android.provider.MediaStore
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaStoreWriterTest {
    @Test
    fun savesFileIntoDownloads() {
        val contentResolver = RuntimeEnvironment.getApplication().contentResolver
        val output = ByteArrayOutputStream()
        // Registered at the URI the test expects the first insert to return, so the writer's bytes
        // land in output.
        shadowOf(contentResolver).registerOutputStream(Uri.parse("content://media/external/downloads/1"), output)
        val file = File.createTempFile("report", ".pdf").apply { writeText("%PDF-1.4") }

        assertTrue(MediaStoreWriter(contentResolver).saveToDownloads(file, "application/pdf"))

        // single() also fails if the writer inserted more than one row.
        val insert = shadowOf(contentResolver).insertStatements.single()
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals(file.name, insert.contentValues.getAsString(MediaStore.Downloads.DISPLAY_NAME))
        assertEquals("application/pdf", insert.contentValues.getAsString(MediaStore.Downloads.MIME_TYPE))
        // Environment.DIRECTORY_DOWNLOADS has this value, a folder path relative to shared
        // storage.
        assertEquals("Download", insert.contentValues.getAsString(MediaStore.Downloads.RELATIVE_PATH))
        assertArrayEquals(file.readBytes(), output.toByteArray())
    }

    @Test
    fun removesEntryWhenWriteFails() {
        val contentResolver = RuntimeEnvironment.getApplication().contentResolver
        val uri = Uri.parse("content://media/external/downloads/1")
        val file = File.createTempFile("report", ".pdf").apply { writeText("%PDF-1.4") }
        // Fails on the first byte, so the row has already been inserted when the copy breaks.
        shadowOf(contentResolver).registerOutputStream(uri, object : OutputStream() {
            override fun write(b: Int) = throw IOException("disk full")
        })
        assertThrows(IOException::class.java) {
            MediaStoreWriter(contentResolver).saveToDownloads(file, "application/pdf")
        }
        assertEquals(listOf(uri), shadowOf(contentResolver).deletedUris)
    }
}
