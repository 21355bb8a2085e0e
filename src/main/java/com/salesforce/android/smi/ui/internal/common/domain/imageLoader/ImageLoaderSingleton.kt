/*
 * Builds a Coil image loader that uses ImageDecoder-based decoding and a PDF preview decoder, and
 * hands the builder to SingletonHolder. The Context extension below gets the loader through
 * getInstance.
 */
package com.salesforce.android.smi.ui.internal.common.domain.imageLoader

import android.content.Context
import coil.ImageLoader
import coil.decode.ImageDecoderDecoder
import com.salesforce.android.smi.common.internal.util.SingletonHolder

object ImageLoaderSingleton : SingletonHolder<ImageLoader, Context>({ context ->
    ImageLoader.Builder(context)
        .components {
            add(ImageDecoderDecoder.Factory())
            add(PdfPreviewDecoder.Factory.getInstance(context))
        }.build()
})

internal val Context.imageLoader: ImageLoader
    get() = ImageLoaderSingleton.getInstance(this)
