package com.salesforce.android.smi.core.internal.data.repository

import com.salesforce.android.smi.common.api.Result
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The local copies of attachments, by file asset id.
 */
internal class FileRepository {
    private val files = MutableStateFlow(HashMap<String, Result<File>>())

    fun getFlow(): Flow<HashMap<String, Result<File>>> = files
}
