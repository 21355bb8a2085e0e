/*
 * Supplies paging sources of conversation rows. Each invoke asks the repository DAO for a new
 * paged query and passes along the sort-by-activity flag fixed at construction.
 */
package com.salesforce.android.smi.core.internal.data.repository

import androidx.paging.PagingSource

import com.salesforce.android.smi.core.internal.data.local.dto.DatabaseConversationWithRelated

internal class ConversationPagingSourceFactory(
    private val repository: ConversationRepository,
    private val sortedByActivityDescending: Boolean
) : () -> PagingSource<Int, DatabaseConversationWithRelated> {
    override fun invoke(): PagingSource<Int, DatabaseConversationWithRelated> {
        // A new source is built on every call because a Paging source cannot be reused once it is
        // invalidated.
        return repository.conversationRepositoryDao.readPagedList(
            sortedByActivityDescending = sortedByActivityDescending
        )
    }
}
