/*
 * Shows one attachment, given as a file or a drawable, in a full-screen zoomable viewer. Both
 * overloads wrap AttachmentPreview in a shared container that fills the available space and
 * centers its content. Each reads that container's measured constraints to cap the preview size,
 * and reduces the preview's three-value zoom callback to just the zoom factor.
 */
package com.salesforce.android.smi.ui.internal.screens.attachmentViewer.component

import android.graphics.drawable.Drawable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import com.salesforce.android.smi.ui.internal.screens.chatfeed.component.common.AttachmentPreview
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import java.io.File

@Composable
internal fun AttachmentViewport(
    modifier: Modifier = Modifier,
    file: File,
    onZoomChanged: (Float) -> Unit,
    onClick: () -> Unit,
    contentDescription: String? = null,
) {
    // The content runs in BoxWithConstraintsScope, so constraints below are the box's incoming
    // maximum bounds in pixels; a 1080 by 2280 px area gives maxSize IntSize(1080, 2280).
    AttachmentPreviewContainer(modifier = modifier) {
        // The zoom adapter drops the offset and the third value, and remember keys it on
        // onZoomChanged, so a new lambda is built only when the caller passes a different
        // callback.
        AttachmentPreview(
            file = file,
            mimeType = null,
            maxSize = IntSize(constraints.maxWidth, constraints.maxHeight),
            contentDescription = contentDescription,
            containSize = true,
            showLoadingScrim = false,
            isFullscreenViewer = true,
            onZoomChanged = remember(onZoomChanged) { { zoom: Float, _: Offset, _: Float -> onZoomChanged(zoom) } },
            onClick = onClick,
        )
    }
}

@Composable
internal fun AttachmentViewport(
    modifier: Modifier = Modifier,
    drawable: Drawable,
    onZoomChanged: (Float) -> Unit,
    onClick: () -> Unit,
    contentDescription: String? = null,
) {
    AttachmentPreviewContainer(modifier = modifier) {
        // Same wiring as the file overload, with the image supplied as a Drawable.
        AttachmentPreview(
            drawable = drawable,
            mimeType = null,
            maxSize = IntSize(constraints.maxWidth, constraints.maxHeight),
            contentDescription = contentDescription,
            containSize = true,
            showLoadingScrim = false,
            isFullscreenViewer = true,
            onZoomChanged = remember(onZoomChanged) { { zoom: Float, _: Offset, _: Float -> onZoomChanged(zoom) } },
            onClick = onClick,
        )
    }
}


@Composable
private fun AttachmentPreviewContainer(
    modifier: Modifier = Modifier,
    content: (@Composable BoxWithConstraintsScope.() -> Unit)
) {
    // fillMaxSize is added after the caller's modifier, so the box takes all the space its parent
    // allows and content sees that space as its constraints.
    BoxWithConstraints(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
        content = content,
    )
}

/**
 * Renders both overloads stacked in a column inside the SMI theme.
 */
@Composable
private fun AttachmentViewportPreview() {
    SMITheme {
        Column {
            AttachmentViewport(
                file = TODO(),
                onZoomChanged = {},
                onClick = {},
            )
            AttachmentViewport(
                drawable = TODO(),
                onZoomChanged = {},
                onClick = {},
            )
        }
    }
}
