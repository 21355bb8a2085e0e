/*
 * Describes attachment files as images or PDFs, each with an id, optional name, MIME type,
 * optional local file and parent entry id.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment

import java.io.File

/**
 * A file attached to a message. file is the local copy, once there is one; it never goes into
 * JSON.
 */
sealed class FileAsset {
    /**
     * FileRepository keys downloads by this id and names the local file from it and the name.
     */
    abstract val id: String
    abstract val name: String?
    abstract val mimeType: String
    abstract val file: File?
    abstract val parentEntryId: String?

    data class ImageAsset(
        override val id: String,
        override val name: String? = null,
        override val mimeType: String,
        @Transient override val file: File? = null,
        override val parentEntryId: String? = null,
    ) : FileAsset() {
        // Exact, case-sensitive match: "image/gif" is true, "image/GIF" false.
        val isGif: Boolean
            get() = mimeType == GIF_MIME_TYPE
    }

    /**
     * The MIME type defaults to application/pdf.
     */
    data class PdfAsset(
        override val id: String,
        override val name: String? = null,
        override val mimeType: String = PdfMimeType.PDF.value,
        @Transient override val file: File? = null,
        override val parentEntryId: String? = null,
    ) : FileAsset() {
        enum class PdfMimeType(val value: String) {
            PDF("application/pdf"),
        }
    }

    private companion object {
        const val GIF_MIME_TYPE = "image/gif"
    }
}
