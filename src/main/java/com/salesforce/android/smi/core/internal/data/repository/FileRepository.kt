package com.salesforce.android.smi.core.internal.data.repository

import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.network.internal.api.rest.RestService
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The local copies of attachments, by file asset id, downloaded into [directory] once each.
 */
internal class FileRepository(private val directory: File) {
    private val files = MutableStateFlow(HashMap<String, Result<File>>())
    private val requested = HashSet<String>()

    fun getFlow(): Flow<HashMap<String, Result<File>>> = files

    /** Starts the download of [asset] unless it was asked for before; the flow gives its outcome. */
    fun download(scope: CoroutineScope, restService: RestService, asset: FileAsset) {
        if (!synchronized(requested) { requested.add(asset.id) }) return
        scope.launch {
            val result = restService.downloadFile(asset.id, File(directory, "${asset.id}-${asset.name ?: "attachment"}"))
            files.update { HashMap(it).apply { put(asset.id, result) } }
        }
    }
}
