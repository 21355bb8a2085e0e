package com.salesforce.android.smi.ui.internal.common.domain.imageLoader

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import coil.ImageLoader
import coil.decode.DecodeResult
import coil.decode.Decoder
import coil.decode.ImageSource
import coil.fetch.SourceResult
import coil.request.Options
import com.salesforce.android.smi.common.internal.util.SingletonHolder
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.ui.internal.common.domain.extensions.renderFirstPdfPage

/**
 * Decodes a PDF into a preview of its first page.
 */
internal class PdfPreviewDecoder(private val source: ImageSource, private val options: Options) : Decoder {
    override suspend fun decode(): DecodeResult {
        val bitmap = checkNotNull(renderFirstPdfPage(source.file().toFile())) { "Cannot render the PDF" }
        return DecodeResult(drawable = BitmapDrawable(options.context.resources, bitmap), isSampled = false)
    }

    /**
     * Takes sources whose type is PDF, by the source itself or by the request's [MIME_TYPE]
     * parameter.
     */
    class Factory : Decoder.Factory {
        override fun create(result: SourceResult, options: Options, imageLoader: ImageLoader): Decoder? {
            val mimeType = options.parameters.value<String>(MIME_TYPE) ?: result.mimeType
            return if (mimeType == FileAsset.PdfAsset.PdfMimeType.PDF.value) PdfPreviewDecoder(result.source, options) else null
        }

        companion object : SingletonHolder<Factory, Context>({ Factory() })
    }

    companion object {
        /** The request parameter that names the type of the data, for data whose type is unknown. */
        const val MIME_TYPE = "mimeType"
    }
}
