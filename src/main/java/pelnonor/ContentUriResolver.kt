/*
 * Copies the content behind a URI into a new cache file and returns that file's path, but only
 * when the URI does not belong to this app. resolveFilePath hands the work to copyToTempFile.
 * copyToTempFile first asks isForeignUri, then opens the stream and builds a suffix from the
 * provider's display name. It then copies the bytes. Any exception along the way gives null
 * instead of a path.
 */
package pelnonor

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

object ContentUriResolver {

    private fun getFileExtension(fileName: String?): String? {
        if (fileName == null) return null
        val index = fileName.lastIndexOf(".")
        // For "report.pdf" the index is 6 and ".pdf" comes back; a leading dot as in ".profile"
        // (index 0) or no dot at all gives null.
        return if (index > 0 && fileName.length > index) fileName.substring(index) else null
    }

    private fun getDisplayName(context: Context, uri: Uri): String? {
        // Only the first row is read, and use closes the cursor on either return.
        context.contentResolver.query(uri, null, null, null, null, null)?.use { cursor ->
            return if (cursor.moveToFirst())
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
            else
                null
        }
        return null
    }

    private fun isForeignUri(context: Context, uri: Uri): Boolean {
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> {
                val path = uri.path ?: return false
                // Canonical form resolves ".." and symlinks, so the check below compares where the
                // file really is.
                val file = File(path).canonicalFile
                val dataDir = File(context.applicationInfo.dataDir).canonicalFile
                // File.startsWith compares whole path components, so a sibling directory whose
                // name merely begins with the data dir's name still counts as foreign.
                !file.startsWith(dataDir)
            }
            ContentResolver.SCHEME_CONTENT -> {
                val authority = uri.authority ?: return false
                // Foreign when no provider resolves (null) or the provider belongs to another
                // package; any scheme other than file or content is treated as foreign.
                context.packageManager.resolveContentProvider(authority, 0)?.packageName != context.packageName
            }
            else -> true
        }
    }

    private fun copyToTempFile(context: Context, uri: Uri): String? {
        try {
            // The app's own files get null, so callers drop them rather than copying them.
            if (!isForeignUri(context, uri)) return null
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                val ext = getFileExtension(getDisplayName(context, uri))
                val tempFile =
                    File.createTempFile("document", ext, context.externalCacheDir ?: context.cacheDir)
                FileOutputStream(tempFile).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
                return tempFile.path
            }
        } catch (e: Exception) {
            // 这个文件可能访问不了
        }
        return null
    }

    fun resolveFilePath(context: Context, uri: Uri): String? = copyToTempFile(context, uri)
}
