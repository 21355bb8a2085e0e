package com.salesforce.android.smi.ui.internal.common.domain.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** A renderer has one page open at a time, so pages are rendered one after the other. */
private val renderLock = Mutex()

/**
 * A renderer for the PDF [file], kept while [file] stays the same and closed when it leaves the
 * composition; null when the file can't be read as a PDF.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun openPdfRenderer(context: Context, file: File): PdfRenderer? {
    val renderer = remember(file) { openRenderer(file) }
    DisposableEffect(renderer) {
        onDispose { renderer?.close() }
    }
    return renderer
}

/**
 * The first page of the PDF [file] as a bitmap of its size in points, on white; null when the file
 * can't be read as a PDF.
 */
internal fun renderFirstPdfPage(file: File): Bitmap? = openRenderer(file)?.use { renderer ->
    renderer.openPage(0).use { page -> renderPage(page, scale = 1f) }
}

/** Page [page] of [renderer] as wide as the screen, on white; null when it can't be rendered. */
internal suspend fun renderPdfPage(context: Context, renderer: PdfRenderer, page: Int): Drawable? =
    withContext(Dispatchers.IO) {
        renderLock.withLock {
            runCatching {
                renderer.openPage(page).use { pdfPage ->
                    val scale = context.resources.displayMetrics.widthPixels.toFloat() / pdfPage.width
                    BitmapDrawable(context.resources, renderPage(pdfPage, scale))
                }
            }.getOrNull()
        }
    }

private fun openRenderer(file: File): PdfRenderer? = runCatching {
    PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
}.getOrNull()

private fun renderPage(page: PdfRenderer.Page, scale: Float): Bitmap =
    Bitmap.createBitmap((page.width * scale).toInt(), (page.height * scale).toInt(), Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.WHITE)
        page.render(this, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
    }
