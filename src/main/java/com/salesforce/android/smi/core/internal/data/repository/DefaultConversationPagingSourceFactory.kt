/*
 * Supplies paging sources of conversation rows from the DAO's paged query. Unlike
 * ConversationPagingSourceFactory, it passes no sort flag, and each invoke returns a new source.
 */
package com.salesforce.android.smi.core.internal.data.repository

import androidx.paging.PagingSource

import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationWithRelated

internal class DefaultConversationPagingSourceFactory(
    private val repository: ConversationRepository
) : () -> PagingSource<Int, DatabaseConversationWithRelated> {
    override fun invoke(): PagingSource<Int, DatabaseConversationWithRelated> {
        return repository.conversationRepositoryDao.readPagedList()
    }
}
