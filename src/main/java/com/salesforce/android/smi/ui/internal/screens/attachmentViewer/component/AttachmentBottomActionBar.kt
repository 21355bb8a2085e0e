/*
 * Draws the attachment viewer's bottom bar, with buttons to return to the chat feed, save the
 * asset to shared media storage, and share it through the system chooser. The download button sits
 * inside PermissionGate, which reports granted or denied on each click, and the bar turns that
 * into a snackbar message. A grant leads to downloadFile, which sends images and PDFs to
 * saveMediaToStorage and rejects every other asset type. Sharing builds a send intent from the
 * asset's local file, and a null asset or missing file leaves sharing with nothing to do.
 */
package com.salesforce.android.smi.ui.internal.screens.attachmentViewer.component

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import com.salesforce.android.smi.common.internal.util.FileUtil
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.domain.extensions.getContentUri
import com.salesforce.android.smi.ui.internal.navigation.ChatFeedDestination
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Passed to Bitmap.compress, whose quality scale runs from 0 to 100, so re-encoded JPEGs are
 * written at the top of that scale.
 */
private const val IMAGE_COMPRESSION_QUALITY = 100

/**
 * One logger serves both downloadFile and saveMediaToStorage, so rejected types and failed writes
 * are logged under the same name.
 */
private val logger = Logger.getLogger("AttachmentViewerRoute")

@Composable
internal fun AttachmentBottomActionBar(
    asset: FileAsset?,
    onNavigate: (ChatFeedDestination) -> Unit,
    showSnackBar: (String) -> Unit,
) {
    // Read during composition so that the non-composable click lambdas and the save and share
    // helpers can use it later.
    val context = LocalContext.current

    Row(
        Modifier
            .background(MaterialTheme.branding.common.navigationBackground)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp64, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Back to chat feed Button
        IconButton(
            onClick = {
                onNavigate(ChatFeedDestination.ChatFeed(asset?.parentEntryId))
            },
            content = {
                Icon(
                    painter = painterResource(id = R.drawable.chevron_left_18),
                    modifier = Modifier.size(SMIDimens.Icon.dp24),
                    contentDescription = null
                )
            }
        )

        // Download Button
        val downloadDeniedString = stringResource(R.string.smi_image_download_denied_body)
        // stringResource is composable and can't be called inside the onGranted or onDenied
        // callbacks, so all three messages are resolved here during composition.
        val downloadSuccessString = stringResource(R.string.smi_image_saved_message)
        val downloadFailedString = stringResource(R.string.smi_image_download_failed_body)

        // With a null permission the gate starts as granted and never launches a request, so every
        // click runs onGranted.
        PermissionGate(
            permission = null,
            onDenied = { showSnackBar(downloadDeniedString) },
            onGranted = {
                if (asset != null && downloadFile(context, asset)) {
                    showSnackBar(downloadSuccessString)
                } else {
                    // Shown both when there is no asset and when downloadFile returns false.
                    showSnackBar(downloadFailedString)
                }
            },
            content = {
                IconButton(onClick = { onClick() },
                    content = {
                        Icon(
                            painter = painterResource(id = R.drawable.download_18),
                            modifier = Modifier.size(SMIDimens.Icon.dp24),
                            contentDescription = null
                        )
                    }
                )
            }
        )

        // Share Button
        IconButton(
            onClick = {
                if (asset != null) {
                    // A null asset makes this button do nothing, and shareFile also does nothing
                    // when the asset has no local file.
                    shareFile(context, asset)
                }
            },
            content = {
                Icon(
                    painter = painterResource(id = R.drawable.share_18),
                    modifier = Modifier.size(SMIDimens.Icon.dp24),
                    contentDescription = null,
                )
            }
        )
    }
}

/**
 * Encapsulates a simple flow for handling requesting permissions from parent Composable
 *
 * @param permission String representation of permission to request. Pass null if permission not needed.
 * @param onDenied Triggered when permission is denied.
 * @param onGranted Triggered when permission is granted.
 * @param content Root content demanding the permission. Able to trigger request with [onClick] lambda.
 */
@Composable
internal fun PermissionGate(
    permission: String?,
    onDenied: () -> Unit,
    onGranted: () -> Unit,
    content: @Composable PermissionGateScope.() -> Unit,
) {
    val context = LocalContext.current
    // remember computes this once per composition instance, so a permission granted later in
    // system settings is only seen through the launcher callback.
    var isPermissionGranted by remember {
        mutableStateOf(
            if (permission != null) {
                ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) == PackageManager.PERMISSION_GRANTED
            } else {
                true
            }
        )
    }

    // The callback runs after the system dialog closes, so the updated state applies to later
    // clicks and not to the one that launched it.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        isPermissionGranted = it
    }

    val request = {
        // Immediately trigger the request if it's needed
        permission?.let { launcher.launch(it) }
        // Report the permission state known at this point
        if (isPermissionGranted) {
            onGranted()
        } else {
            onDenied()
        }
    }

    // The content receives request through the scope, which is how its button starts the
    // permission flow.
    content(PermissionGateScope(request))
}

/** True when the file was written to shared media storage. */
private fun downloadFile(context: Context, fileAsset: FileAsset): Boolean {
    // Only images and PDFs can be saved, and any other FileAsset subtype is logged and reported as
    // a failure.
    return when (fileAsset) {
        is FileAsset.ImageAsset, is FileAsset.PdfAsset -> {
            saveMediaToStorage(context, fileAsset)
        }
        else -> {
            logger.log(Level.INFO, "Cannot save file with entryId: ${fileAsset.id} to media storage")
            false
        }
    }
}

/**
 * The content type comes from the content resolver for the file's URI, and the read-grant flag
 * lets the receiving app open that URI.
 */
private fun shareFile(context: Context, fileAsset: FileAsset) {
    fileAsset.file?.let { file ->
        val contentUri = getContentUri(context, file)
        Intent(Intent.ACTION_SEND).run {
            type = context.contentResolver.getType(contentUri)
            // Assigning flags replaces any existing flags, so the read grant has to come before
            // addFlags, which ORs the clear-top flag onto it.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra(Intent.EXTRA_STREAM, contentUri)
            context.startActivity(Intent.createChooser(this, ""))
        }
    }
}

/**
 * Returns true only when a stream was opened and the whole write finished without throwing. A
 * missing file, a failed insert or an exception all return false.
 */
private fun saveMediaToStorage(
    context: Context,
    attachmentItem: FileAsset,
): Boolean {
    FileUtil.createDirectory(context)

    // A null file makes the let yield null, and the trailing "== true" then turns it into false.
    return attachmentItem.file?.let { localImageFile ->
        // Images go to Pictures, everything else to Downloads
        val isImage = attachmentItem is FileAsset.ImageAsset
        // An ImageAsset goes to the Pictures folder of the Images collection, and a PdfAsset goes
        // to the Downloads folder of the Downloads collection.
        val directory = if (isImage) Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_DOWNLOADS
        val collection = if (isImage) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Downloads.EXTERNAL_CONTENT_URI
        }
        val contentResolver = context.contentResolver
        // If the insert returns no URI, the stream stays null, every write below is skipped and
        // the save reports false.
        val imageOutputStream = contentResolver?.let {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, attachmentItem.name)
                put(MediaStore.MediaColumns.MIME_TYPE, attachmentItem.mimeType)
                put(MediaStore.MediaColumns.RELATIVE_PATH, directory)
            }
            // The new row takes the attachment's name and MIME type, and the bytes are written
            // afterwards through the returned URI.
            val uri = contentResolver.insert(collection, contentValues)
            uri?.let {
                contentResolver.openOutputStream(uri)
            }
        }

        // Any exception from reading, decoding or writing is logged and reported as false, so
        // callers get a Boolean and never an exception.
        try {
            if (attachmentItem is FileAsset.ImageAsset) {
                // GIF bytes are copied as they are, because decoding to a Bitmap and re-encoding
                // would keep only one frame.
                if (attachmentItem.isGif) {
                    imageOutputStream?.use { it.write(localImageFile.readBytes()); true } == true
                } else {
                    // If the file can't be decoded this returns null, the compress call below then
                    // throws, and the catch reports false.
                    val bitmap = BitmapFactory.decodeFile(localImageFile.absolutePath)
                    // use closes the stream even if compress throws. Its Boolean result is
                    // compared with true so that a missing stream counts as false.
                    imageOutputStream?.use { outputStream ->
                        bitmap.compress(
                            Bitmap.CompressFormat.JPEG,
                            IMAGE_COMPRESSION_QUALITY,
                            outputStream
                        )
                    } == true
                }
            } else {
                // PDFs and any other non-image asset that reaches this point are copied byte for
                // byte.
                imageOutputStream?.use { it.write(localImageFile.readBytes()); true } == true
            }
        } catch (exception: Exception) {
            logger.log(Level.WARNING, "Save Image Failed: ${exception.message}")
            false
        }
    } == true
}

@Preview(showBackground = true)
@Composable
private fun AttachmentBottomActionBarPreview() {
    // The preview asset has no local file, so it only renders the bar, and the callbacks are
    // no-ops.
    val asset = FileAsset.ImageAsset(
        id = "testname",
        mimeType = "",
    )
    SMITheme {
        AttachmentBottomActionBar(
            asset = asset,
            onNavigate = {},
            showSnackBar = {},
        )
    }
}
