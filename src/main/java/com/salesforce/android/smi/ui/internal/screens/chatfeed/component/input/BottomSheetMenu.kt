/*
 * Shows a dialog anchored to the bottom of the screen that lets the user attach library photos, a
 * new camera photo or PDF files, limited by how many of five attachment slots remain.
 * BottomSheetMenu registers the activity-result launchers up front, and each menu item goes
 * through launchMenuAction, which starts a launcher only when a slot is free and otherwise shows a
 * toast. Picker and camera results reach onAttachmentsUpdated from a coroutine. The camera path
 * runs in order: permission request, then a new photo Uri kept in state, then TakePicture, then
 * reporting and clearing that Uri. BottomDialogContainer dims the window and places the menu card
 * above a separate cancel card.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.input

import android.Manifest
import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.component.CardMenu
import com.salesforce.android.smi.ui.internal.common.component.CardMenuItem
import com.salesforce.android.smi.ui.internal.common.domain.extensions.createNewPhotoUri
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import kotlinx.coroutines.launch

/**
 * Passed to the RequestPermission launcher when the camera item is tapped.
 */
private const val CAMERA_PERMISSION = Manifest.permission.CAMERA

@Composable
fun BottomSheetMenu(
    isActionMenuVisible: Boolean,
    currentAttachmentsSize: Int,
    onDismiss: () -> Unit,
    onAttachmentsUpdated: (List<Uri>) -> Unit,
    properties: DialogProperties = DialogProperties(usePlatformDefaultWidth = false),
) {
    // Used both for the limit toast and for creating the camera photo Uri.
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // Remaining attachment slots, at most 5
    val availableItems = (5 - currentAttachmentsSize).coerceIn(0, 5)

    // Launched with the PDF MIME type; a cancelled pick gives an empty list, which is still passed
    // on.
    val multipleFilePickerRequest = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetMultipleContents(),
    ) { result ->
        coroutineScope.launch {
            onAttachmentsUpdated(result)
        }
    }

    // Picks the contract from the remaining slots: with 4 attachments, availableItems is 1 and the
    // single PickVisualMedia is used; with 1 attachment it is 4 and PickMultipleVisualMedia caps
    // the pick at 4; with 5 or more it is 0 and no launcher exists. The one-slot branch is
    // separate because the multiple-item contract requires maxItems above one.
    val photoPickerLauncher = when {
        availableItems == 1 -> rememberLauncherForActivityResult(
            contract = ActivityResultContracts.PickVisualMedia(),
        ) { uri ->
            coroutineScope.launch {
                // A cancelled pick returns null, which listOfNotNull turns into an empty list.
                onAttachmentsUpdated(listOfNotNull(uri))
            }
        }
        availableItems in 2..5 -> rememberLauncherForActivityResult(
            contract = ActivityResultContracts.PickMultipleVisualMedia(
                maxItems = availableItems,
            ),
        ) { uriList ->
            coroutineScope.launch {
                onAttachmentsUpdated(uriList)
            }
        }
        else -> null
    }

    // Holds the capture target between the permission grant and the camera result; remember keeps
    // it across recompositions while the camera activity runs.
    var cameraImageUri: Uri? by remember {
        mutableStateOf(null)
    }
    val cameraLauncher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.TakePicture(),
        ) { isSaved ->
            if (isSaved) {
                coroutineScope.launch {
                    // Reports the saved photo, then clears the Uri so a later capture cannot
                    // resend it; when nothing was saved the Uri stays until the next grant
                    // replaces it.
                    onAttachmentsUpdated(listOfNotNull(cameraImageUri))
                    cameraImageUri = null
                }
            }
        }

    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { isGranted ->
        if (isGranted) {
            coroutineScope.launch {
                // The Uri has to exist before TakePicture starts, because that contract writes the
                // image into it and only returns a saved flag.
                cameraImageUri = createNewPhotoUri(context)
                cameraLauncher.launch(cameraImageUri!!)
            }
        }
    }

    // The launchers above are registered whether or not the menu shows, so results still arrive
    // after onDismiss hides the dialog right after a launch.
    if (isActionMenuVisible) {
        BottomDialogContainer(properties = properties, onDismiss = onDismiss) {
            CardMenuItem(
                text = R.string.smi_feed_action_menu_photo_send,
                leadingIcon = { Icon(painter = painterResource(R.drawable.smi_ic_photo), contentDescription = null) },
                trailingIcon = { Icon(painter = painterResource(R.drawable.smi_ic_arrow_right), contentDescription = null) },
                onClick = {
                    launchMenuAction(context = context, availableItems = availableItems) {
                        // The ?. call does nothing when there are zero slots, a case
                        // launchMenuAction already turns into a toast.
                        photoPickerLauncher?.launch(
                            PickVisualMediaRequest(
                                mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly,
                            ),
                        )
                    }
                    onDismiss()
                },
            )
            CardMenuItem(
                text = R.string.smi_feed_action_menu_photo_take,
                leadingIcon = { Icon(painter = painterResource(R.drawable.smi_ic_camera), contentDescription = null) },
                trailingIcon = { Icon(painter = painterResource(R.drawable.smi_ic_arrow_right), contentDescription = null) },
                onClick = {
                    launchMenuAction(context = context, availableItems = availableItems) {
                        // Asks for camera permission first; the capture itself starts from the
                        // permission callback only if access is granted.
                        cameraPermissionLauncher.launch(CAMERA_PERMISSION)
                    }
                    onDismiss()
                },
            )
            CardMenuItem(
                text = R.string.smi_feed_action_menu_file_send,
                leadingIcon = { Icon(painter = painterResource(R.drawable.smi_ic_file), contentDescription = null) },
                trailingIcon = { Icon(painter = painterResource(R.drawable.smi_ic_arrow_right), contentDescription = null) },
                onClick = {
                    launchMenuAction(context = context, availableItems = availableItems) {
                        // Filters the system picker to the PDF MIME type.
                        multipleFilePickerRequest.launch(FileAsset.PdfAsset.PdfMimeType.PDF.value)
                    }
                    onDismiss()
                },
                isLastItem = true,
            )
        }
    }
}

/**
 * Hosts the menu in a Dialog that covers the window, padded by 8dp and aligned to the bottom
 * center so it reads as a bottom sheet.
 */
@Composable
private fun BottomDialogContainer(
    properties: DialogProperties,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = properties,
    ) {
        // The dialog content view's parent provides the dialog window; if the cast fails, the
        // window keeps its default dim.
        val dialogWindowProvider = LocalView.current.parent as? DialogWindowProvider
        dialogWindowProvider?.window?.setDimAmount(SMIDimens.Alpha.twentyPercent)

        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(SMIDimens.Padding.dp8),
            contentAlignment = Alignment.BottomCenter,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp8),
                horizontalAlignment = Alignment.Start,
            ) {
                // Menu items supplied by the caller fill the first card, and Cancel sits in its
                // own card below; both dismiss through onDismiss.
                CardMenu(
                    content = content,
                )
                CardMenu {
                    CardMenuItem(
                        text = stringResource(R.string.smi_action_cancel),
                        onClick = onDismiss,
                        isLastItem = true,
                        textStyle = MaterialTheme.typography.titleLarge,
                    )
                }
            }
        }
    }
}

/**
 * availableItems is already clamped to 0..5, so the 1..5 check refuses only the zero-slot case and
 * shows the limit toast instead of launching.
 */
private fun launchMenuAction(
    context: Context,
    availableItems: Int,
    launchBlock: () -> Unit,
) {
    if (availableItems in 1..5) {
        launchBlock()
    } else {
        Toast.makeText(
            context,
            context.getString(R.string.smi_alert_attachment_limit_reached),
            Toast.LENGTH_SHORT,
        ).show()
    }
}

/**
 * With zero attachments all five slots are free, so the preview sets up the multiple-item photo
 * picker, using the stock DialogProperties.
 */
@Preview(name = "Action Menu")
@Composable
private fun BottomActionMenuPreview() {
    SMITheme {
        Column {
            BottomSheetMenu(
                isActionMenuVisible = true,
                currentAttachmentsSize = 0,
                onDismiss = {},
                onAttachmentsUpdated = {},
                properties = DialogProperties(),
            )
        }
    }
}
