package com.salesforce.android.smi.ui.internal.common.domain.extensions

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.salesforce.android.smi.common.internal.util.FileUtil
import java.io.File
import java.util.UUID

/** Declared for the FileProvider in the manifest; its paths are in res/xml/smi_file_paths.xml. */
private const val FILE_PROVIDER_AUTHORITY = "com.salesforce.android.smi.ui.fileprovider"
private const val PHOTO_EXTENSION = "jpg"

/**
 * The file behind [uri]. Content is copied into the attachments folder under a new name that
 * keeps the extension of its type, so a PDF still ends in ".pdf".
 */
internal fun Context.toFile(uri: Uri): File {
    if (uri.scheme == ContentResolver.SCHEME_FILE) {
        return File(requireNotNull(uri.path))
    }
    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))
    val file = newAttachmentFile(this, extension)
    requireNotNull(contentResolver.openInputStream(uri)) { "Cannot read $uri" }.use { input ->
        file.outputStream().use { output -> input.copyTo(output) }
    }
    return file
}

/** A content Uri other apps may be granted to read [file]. */
internal fun getContentUri(context: Context, file: File): Uri =
    FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file)

/** A content Uri for a new, empty photo file that the camera writes into. */
internal fun createNewPhotoUri(context: Context): Uri =
    getContentUri(context, newAttachmentFile(context, PHOTO_EXTENSION).apply { createNewFile() })

private fun newAttachmentFile(context: Context, extension: String?): File =
    File(FileUtil.createDirectory(context), UUID.randomUUID().toString() + extension?.let { ".$it" }.orEmpty())
