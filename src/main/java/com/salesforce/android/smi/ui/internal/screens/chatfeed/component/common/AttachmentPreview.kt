package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common

import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.salesforce.android.smi.ui.internal.animation.shimmerBackground
import com.salesforce.android.smi.ui.internal.common.domain.imageLoader.PdfPreviewDecoder
import com.salesforce.android.smi.ui.internal.common.domain.imageLoader.imageLoader
import com.salesforce.android.smi.ui.internal.theme.SMIIcons
import com.salesforce.android.smi.ui.internal.theme.branding
import java.io.File

private const val MAX_ZOOM = 5f

/**
 * Shows an image, a GIF or the first page of a PDF from [model] (a File, Uri or Drawable) through
 * the shared image loader; [mimeType] names the type when the data can't tell it. Images are
 * cropped to fill, or shown whole with [containSize], and decoded no larger than [maxSize]. While
 * loading, [showLoadingScrim] shows a shimmer; on failure, a placeholder image. In the full screen
 * viewer the image can be zoomed and, once zoomed, moved; each change goes to [onZoomChanged].
 */
@Composable
internal fun AttachmentPreview(
    model: Any?,
    modifier: Modifier = Modifier,
    mimeType: String? = null,
    contentScale: ContentScale = ContentScale.Crop,
    contentDescription: String? = null,
    maxSize: IntSize? = null,
    containSize: Boolean = false,
    showLoadingScrim: Boolean = true,
    isFullscreenViewer: Boolean = false,
    onZoomChanged: (zoom: Float, pan: Offset, rotation: Float) -> Unit = { _, _, _ -> },
    onClick: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    var isLoading by remember { mutableStateOf(true) }
    var zoom by remember { mutableFloatStateOf(1f) }
    var pan by remember { mutableStateOf(Offset.Zero) }
    val transformableState = rememberTransformableState { _: Offset, zoomChange: Float, panChange: Offset, rotationChange: Float ->
        zoom = (zoom * zoomChange).coerceIn(1f, MAX_ZOOM)
        pan = if (zoom == 1f) Offset.Zero else pan + panChange
        onZoomChanged(zoom, pan, rotationChange)
    }
    val request = remember(model, mimeType, maxSize) {
        ImageRequest.Builder(context)
            .data(model)
            .setParameter(PdfPreviewDecoder.MIME_TYPE, mimeType)
            .apply { maxSize?.takeIf { it.width > 0 && it.height > 0 }?.let { size(it.width, it.height) } }
            .build()
    }
    AsyncImage(
        model = request,
        contentDescription = contentDescription,
        imageLoader = context.imageLoader,
        modifier = modifier
            .then(
                if (showLoadingScrim && isLoading) {
                    Modifier.shimmerBackground(MaterialTheme.branding.loading.receivedBubbleBackground, RectangleShape)
                } else {
                    Modifier
                },
            )
            .then(if (onClick != null) Modifier.pointerInput(onClick) { detectTapGestures { onClick() } } else Modifier)
            .then(
                if (isFullscreenViewer) {
                    // Taps and gestures are taken over the whole viewer, gestures at their own size, so the zoomed
                    // image can be moved and pinched wherever it shows; the image stays centred at its own size.
                    Modifier
                        .fillMaxSize()
                        .transformable(transformableState, canPan = { zoom > 1f })
                        .graphicsLayer {
                            scaleX = zoom
                            scaleY = zoom
                            translationX = pan.x
                            translationY = pan.y
                        }
                        .wrapContentSize()
                } else {
                    Modifier
                },
            ),
        error = SMIIcons.PlaceholderImage,
        fallback = SMIIcons.PlaceholderImage,
        onLoading = { isLoading = true },
        onSuccess = { isLoading = false },
        onError = { isLoading = false },
        contentScale = if (containSize) ContentScale.Fit else contentScale,
    )
}

/** A file, or a rendered image such as a PDF page, in the full screen viewer. */
@Composable
internal fun AttachmentPreview(
    file: File? = null,
    drawable: Drawable? = null,
    mimeType: String?,
    maxSize: IntSize,
    contentDescription: String?,
    containSize: Boolean,
    showLoadingScrim: Boolean,
    isFullscreenViewer: Boolean,
    onZoomChanged: (zoom: Float, pan: Offset, rotation: Float) -> Unit,
    onClick: () -> Unit,
) = AttachmentPreview(
    model = file ?: drawable,
    mimeType = mimeType,
    maxSize = maxSize,
    contentDescription = contentDescription,
    containSize = containSize,
    showLoadingScrim = showLoadingScrim,
    isFullscreenViewer = isFullscreenViewer,
    onZoomChanged = onZoomChanged,
    onClick = onClick,
)

/** The thumbnail of a message's attachment; a null [file] shows the placeholder image. */
@Composable
internal fun AttachmentPreview(modifier: Modifier = Modifier, file: Uri?, mime: String) =
    AttachmentPreview(model = file, modifier = modifier, mimeType = mime)

/** The thumbnail of a file, such as a rich link's image. */
@Composable
internal fun AttachmentPreview(modifier: Modifier = Modifier, file: File) =
    AttachmentPreview(model = file, modifier = modifier)

/** The thumbnail of an attachment picked to send. */
@Composable
internal fun AttachmentPreview(attachment: Uri, contentScale: ContentScale, contentDescription: String) =
    AttachmentPreview(model = attachment, contentScale = contentScale, contentDescription = contentDescription)
