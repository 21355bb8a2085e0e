/*
 * Shows a PDF file as a vertical pager with one zoomable page per screen. PdfPager opens a
 * PdfRenderer for the file, sizes the pager by its page count and hands each page index to
 * PdfPage. PdfPage renders its page into a Drawable in a coroutine and shows it in
 * AttachmentViewport. Zoom reports come back up through PdfPager, which toggles swiping before
 * forwarding them.
 */
package com.salesforce.android.smi.ui.internal.screens.attachmentViewer.component

import android.graphics.drawable.Drawable
import android.graphics.pdf.PdfRenderer
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import com.salesforce.android.smi.ui.internal.common.domain.extensions.openPdfRenderer
import com.salesforce.android.smi.ui.internal.common.domain.extensions.renderPdfPage
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import java.io.File

@Composable
internal fun PdfPager(
    file: File,
    onZoomChanged: (Float) -> Unit,
    onClick: () -> Unit,
    contentDescription: String? = null,
) {
    val localContext = LocalContext.current

    // One flag shared by every page's zoom callback, so the last report wins: a zoom of 2.5 sets
    // it false, and a later 1.0 sets it true again.
    val userScrollEnabledState = remember {
        mutableStateOf(true)
    }

    // When the renderer cannot be opened and this returns null, the whole pager is skipped and
    // nothing is drawn.
    openPdfRenderer(
        context = localContext,
        file = file
    )?.let { pdfRenderer ->
        val pagerState = rememberPagerState { pdfRenderer.pageCount }
        VerticalPager(
            state = pagerState,
            userScrollEnabled = userScrollEnabledState.value
        ) { index ->
            PdfPage(
                renderer = pdfRenderer,
                page = index,
                onZoomChanged = {
                    // Paging is only allowed while the page is not zoomed
                    userScrollEnabledState.value = it == 1f
                    onZoomChanged(it)
                },
                onClick = onClick,
                contentDescription = contentDescription
            )
        }
    }
}

@Composable
private fun PdfPage(
    renderer: PdfRenderer,
    page: Int,
    onZoomChanged: (Float) -> Unit,
    onClick: () -> Unit,
    contentDescription: String? = null,
) {
    val localContext = LocalContext.current
    val drawableState = remember { mutableStateOf<Drawable?>(null) }
    // Keyed on Unit, so the page renders once when it first enters composition; until then the
    // state is null and no viewport is shown.
    LaunchedEffect(Unit) {
        drawableState.value = renderPdfPage(
            localContext,
            renderer,
            page
        )
    }
    drawableState.value?.let { drawable ->
        AttachmentViewport(
            drawable = drawable,
            onZoomChanged = onZoomChanged,
            onClick = onClick,
            contentDescription = contentDescription
        )
    }
}

@Preview
@Composable
private fun PdfPagerPreview() {
    SMITheme {
    }
}
