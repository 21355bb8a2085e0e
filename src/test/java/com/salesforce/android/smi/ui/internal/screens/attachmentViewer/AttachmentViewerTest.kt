package com.salesforce.android.smi.ui.internal.screens.attachmentViewer

import android.content.ClipboardManager
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.swipeUp
import com.salesforce.android.smi.network.internal.api.rest.RestClient
import com.salesforce.android.smi.ui.ChatTest
import com.salesforce.android.smi.ui.R
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The attachment viewer's jobs, from the opened chat screen against the stand-in server: the
 * agent's side posts a picture, then an entry of two pictures and a PDF, then more messages.
 */
class AttachmentViewerTest : ChatTest() {
    // Smaller than the viewer, which shows it at its own size here.
    private val png = ByteArrayOutputStream().also { Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    private val pdf = "%PDF-1.4\n%%EOF\n".toByteArray()
    private val pager = SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)
    private val attachmentInFeed = hasClickAction() and hasAnyAncestor(hasScrollToIndexAction()) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)
    private val title get() = hasText(string(R.string.smi_chat_feed_title))

    private fun attachment(name: String, mimeType: String, bytes: ByteArray) = mapOf(
        "type" to if (mimeType == "application/pdf") "PdfAsset" else "ImageAsset",
        "id" to server.storeAgentFile(mimeType, bytes), "name" to name, "mimeType" to mimeType,
    )

    private fun postAttachments(vararg attachments: Map<String, Any?>) =
        agentPosts("Message", message(mapOf("formatType" to "AttachmentsFormat", "attachments" to attachments.toList()), "StaticContentMessage"))

    /** Opens the viewer from the second entry, which newer messages have pushed out of sight. */
    private fun openViewer() {
        runBlocking { RestClient(configuration).createConversation(conversationId, emptyMap(), false) }
        postAttachments(attachment("earlier.png", "image/png", png))
        postAttachments(attachment("first.png", "image/png", png), attachment("second.png", "image/png", png), attachment("manual.pdf", "application/pdf", pdf))
        repeat(15) { agentPosts("Message", text("Filler $it")) }
        open()
        scrollFeedTo(attachmentInFeed)
        // Each of the entry's three attachments shows as its own bubble.
        repeat(3) { compose.onAllNodes(attachmentInFeed)[it].assertIsDisplayed() }
        compose.onAllNodes(attachmentInFeed)[0].performClick()
        await(pager)
    }

    /** Swipes to the next attachment; the pager lays the list out from the right. */
    private fun next() = compose.onNode(pager).performTouchInput { swipeRight() }

    /** Pinches on the pager's middle, the fingers going from [from] to [to] pixels either side of it. */
    private fun zoom(from: Float, to: Float) = compose.onNode(pager).performTouchInput {
        pinch(center - Offset(from, 0f), center - Offset(to, 0f), center + Offset(from, 0f), center + Offset(to, 0f))
    }

    /** The viewer's buttons in semantics order: back to the message, download, share, then the top bar's close. */
    private fun action(index: Int) = compose.onAllNodes(hasClickAction())[index]

    /** The file the share button offers, as the chooser's intent. */
    private fun share(): Intent {
        action(2).performClick()
        compose.waitForIdle()
        var shared: Intent? = null
        scenario.onActivity { shared = shadowOf(it).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) }
        return shared!!
    }

    private val Intent.stream: Uri get() = getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!

    @Test
    fun theViewerOpensAtTheTappedAttachmentSwipesToTheNextAndTapsToggleImmersiveMode() {
        openViewer()
        assertTrue(share().stream.path!!.endsWith("first.png"))
        // A pinch out locks the pager. A drag from outside the unzoomed picture moves it and leaves the bars, and a
        // pinch in from there brings the zoom back to 1, so the swipe pages again.
        zoom(10f, 300f)
        compose.onNode(pager).performTouchInput { swipe(centerLeft + Offset(10f, 0f), centerRight - Offset(10f, 0f)) }
        compose.onNode(title).assertExists()
        zoom(150f, 10f)
        next()
        eventually { share().stream.path!!.endsWith("second.png") }

        compose.onNode(pager).performTouchInput { click() }
        eventually { compose.onAllNodes(title).fetchSemanticsNodes().isEmpty() && compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().isEmpty() }
        compose.onNode(pager).performTouchInput { click() }
        await(title)
    }

    @Test
    @Config(shadows = [TwoPagePdfRenderer::class, TwoPagePdfRenderer.Page::class])
    fun thePdfShowsItsPages() {
        TwoPagePdfRenderer.rendered.clear()
        openViewer()
        repeat(2) { next() }
        val pages = SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
        await(pages)
        eventually { 0 in TwoPagePdfRenderer.rendered }
        compose.onNode(pages).performTouchInput { swipeUp() }
        eventually { 1 in TwoPagePdfRenderer.rendered }
    }

    @Test
    fun shareOffersTheFileDownloadSavesItOrSaysItCouldNotAndBackReturnsToItsMessage() {
        openViewer()
        repeat(2) { next() }
        val shared = share()
        assertEquals("application/pdf", shared.type)
        assertEquals(pdf.toList(), context.contentResolver.openInputStream(shared.stream)!!.use { it.readBytes() }.toList())

        // The resolver numbers its inserted rows from 1. The first save can't be written.
        shadowOf(context.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), object : OutputStream() {
            override fun write(b: Int) = throw IOException("No space left on device")
        })
        action(1).performClick()
        await(hasText(string(R.string.smi_image_download_failed_body)))
        eventually { compose.onAllNodes(hasText(string(R.string.smi_image_download_failed_body))).fetchSemanticsNodes().isEmpty() }
        val saved = ByteArrayOutputStream()
        shadowOf(context.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 2), saved)
        action(1).performClick()
        await(hasText(string(R.string.smi_image_saved_message)))
        val insert = shadowOf(context.contentResolver).insertStatements.last()
        assertEquals("manual.pdf", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertArrayEquals(pdf, saved.toByteArray())

        // The snackbar lies over the buttons until it goes.
        eventually { compose.onAllNodes(hasText(string(R.string.smi_image_saved_message))).fetchSemanticsNodes().isEmpty() }
        action(0).performClick()
        eventually { compose.onAllNodes(pager).fetchSemanticsNodes().isEmpty() }
        await(attachmentInFeed)

        // Each bubble's copy gives its own attachment's name.
        compose.onAllNodes(attachmentInFeed)[1].performTouchInput { longClick() }
        await(hasText(string(R.string.smi_message_copy))).performClick()
        assertEquals("second.png", context.getSystemService(ClipboardManager::class.java)?.primaryClip?.getItemAt(0)?.text)
    }
}

/** The platform's PDF renderer has no native library under Robolectric: this one gives two pages and notes each it renders. */
@Implements(PdfRenderer::class)
class TwoPagePdfRenderer {
    @RealObject
    private lateinit var renderer: PdfRenderer

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) = input.close()

    @Implementation
    protected fun getPageCount() = 2

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, renderer),
        ClassParameter.from(Int::class.javaPrimitiveType, index),
    )

    @Implementation
    protected fun close() = Unit

    @Implements(PdfRenderer.Page::class)
    class Page {
        private var index = 0

        @Implementation
        protected fun __constructor__(renderer: PdfRenderer, index: Int) {
            this.index = index
        }

        @Implementation
        protected fun getWidth() = 100

        @Implementation
        protected fun getHeight() = 200

        @Implementation
        protected fun render(destination: Bitmap, clip: Rect?, transform: Matrix?, renderMode: Int) {
            rendered += index
        }

        @Implementation
        protected fun close() = Unit
    }

    companion object {
        val rendered: MutableSet<Int> = CopyOnWriteArraySet()
    }
}
