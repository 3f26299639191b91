/*
 * Downloads a file over HTTP(S) into a PublicCert folder under the app's external files directory,
 * and checks whether a named file is present there. Both methods resolve the same folder and
 * create it when missing, so even the existence check can create the folder. A download streams
 * into a sibling ".part" file and only then replaces the target. Every failure is raised as
 * IOException.
 */
package si.garleno.file.helpers

import android.content.Context
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Holds no state. The companion's functions are marked JvmStatic, so Java callers reach them as
 * FileHelper.downloadToPublicCert(...).
 */
class FileHelper {

    companion object {
        /**
         * Download a file from a source URL and store it in:
         * ExternalFiles/PublicCert/<fileName>
         *
         * @param context Android context (use appContext)
         * @param sourceUrl e.g. "https://pki.example/pki-ca/B02.crl"
         * @param fileName e.g. "B02.crl"
         * @return the File object pointing to the saved file
         */
        @Throws(IOException::class)
        @JvmStatic
        fun downloadToPublicCert(context: Context, sourceUrl: String, fileName: String): File {
            // getExternalFilesDir(null) returns null when shared storage is unavailable, and that
            // case becomes an IOException here.
            val externalFilesDir: File = context.getExternalFilesDir(null)
                ?: throw IOException("External storage not available")

            // ensure PublicCert directory exists
            val publicCertDir = File(externalFilesDir, "PublicCert")
            if (!publicCertDir.exists()) {
                if (!publicCertDir.mkdirs()) {
                    throw IOException("Failed to create PublicCert directory")
                }
            }

            val targetFile = File(publicCertDir, fileName)
            // For fileName "B02.crl" the temp file is "B02.crl.part" in the same folder, so the
            // later rename stays inside one directory.
            val tempFile = File(publicCertDir, "$fileName.part")

            val url = URL(sourceUrl)
            val conn = (url.openConnection() as HttpURLConnection).apply {
                instanceFollowRedirects = true
                // Both timeouts are in milliseconds. The read timeout limits each blocking read,
                // not the whole transfer.
                connectTimeout = 15_000
                readTimeout = 30_000
                requestMethod = "GET"
            }

            try {
                // Reading responseCode sends the request. Any status outside 200..299, such as
                // 404, aborts before any file is written.
                val code = conn.responseCode
                if (code !in 200..299) {
                    throw IOException("HTTP error $code when downloading: $sourceUrl")
                }

                // Stream to tempFile
                BufferedInputStream(conn.inputStream).use { bis ->
                    FileOutputStream(tempFile).use { fos ->
                        val buf = ByteArray(8 * 1024)
                        var len: Int
                        // read returns -1 at end of stream. Each chunk of up to 8192 bytes is
                        // written using its actual length.
                        while (bis.read(buf).also { len = it } != -1) {
                            fos.write(buf, 0, len)
                        }
                        fos.flush()
                    }
                }

                // replace existing file
                if (targetFile.exists()) {
                    // The old file is deleted only after the whole body is on disk, so a failed
                    // transfer leaves the previous copy untouched.
                    if (!targetFile.delete()) {
                        throw IOException("Failed to replace existing file: ${targetFile.absolutePath}")
                    }
                }
                if (!tempFile.renameTo(targetFile)) {
                    // fallback to copy if rename fails (e.g., cross-filesystem)
                    tempFile.copyTo(targetFile, overwrite = true)
                    if (!tempFile.delete()) {
                        // not fatal; try delete later
                        tempFile.deleteOnExit()
                    }
                }

                return targetFile
            } finally {
                // This runs on success and on every exception. After a successful rename the temp
                // file no longer exists, so the delete only removes partial downloads.
                conn.disconnect()
                // remove any leftover temp file
                if (tempFile.exists()) {
                    tempFile.delete()
                }
            }
        }

        @Throws(IOException::class)
        @JvmStatic
        fun doesFileExist(context: Context, fileName: String): Boolean {
            val externalFilesDir: File = context.getExternalFilesDir(null)
                ?: throw IOException("External storage not available")
            val publicCertDir = File(externalFilesDir, "PublicCert")
            // This creates the folder as a side effect, even though the method only reports
            // presence.
            if (!publicCertDir.exists()) {
                if (!publicCertDir.mkdirs()) {
                    throw IOException("Failed to create PublicCert directory")
                }
            }
            val targetFile = File(publicCertDir, fileName)
            // This is true for any existing entry with that name, including a directory.
            return targetFile.exists()
        }
    }

}
