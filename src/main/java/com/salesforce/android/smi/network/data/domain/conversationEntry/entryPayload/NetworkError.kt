/*
 * Models network failures as a closed set of error kinds, each carrying an optional message and
 * numeric code, so callers can match on them exhaustively with when.
 */
package com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload

sealed interface NetworkError {

    val message: String?
    val code: Int?

    data class ExpectationFailedError(
        override val message: String?,
        override val code: Int?,
    ) : NetworkError

    data class GeneralError(
        override val message: String?,
        override val code: Int?,
    ) : NetworkError

    data class UnsupportedFileTypeError(
        override val message: String?,
        override val code: Int?,
    ) : NetworkError

    data class PreconditionFailedError(
        override val message: String?,
        override val code: Int?,
    ) : NetworkError

    /**
     * The only variant with an extra field, an optional file size limit, alongside the shared
     * message and code.
     */
    data class FileSizeLimitError(
        override val message: String?,
        override val code: Int?,
        val fileSizeLimit: Int?
    ) : NetworkError
}
