/*
 * Turns stored conversation rows into flows of Result for the layers above: a plain list mapped
 * with mapToConversation, or Paging 3 data whose source depends on the requested order. It passes
 * itself to the paging source factories, so they reach storage through this object. It also merges
 * pre-chat lists, marking the caller's own hidden field objects as hidden.
 */
package com.salesforce.android.smi.core.internal.data.repository

import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagingData
import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.core.internal.data.local.dao.domain.ConversationRepositoryDao
import com.salesforce.android.smi.core.internal.data.mapper.mapToConversation
import com.salesforce.android.smi.network.data.domain.conversation.Conversation
import com.salesforce.android.smi.network.data.domain.prechat.PreChatField
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

internal class ConversationRepository(
    internal val conversationRepositoryDao: ConversationRepositoryDao,
    private val pagingDataFactory: PagingDataFactory = PagingDataFactory(),
) {
    /** The hidden fields, marked hidden, then the visible ones. */
    fun getCombinedPreChatFields(hiddenFormFields: List<PreChatField>, formFields: List<PreChatField>): List<PreChatField> =
        hiddenFormFields.onEach { it.isHidden = true } + formFields

    /** Newest activity first; a failure is emitted as an Error. */
    fun getConversations(limit: Int): Flow<Result<List<Conversation>>> =
        ConversationsListFlow(conversationRepositoryDao.readListFlow(limit).map { rows -> rows.map(::mapToConversation) })
            .catch<Result<List<Conversation>>> { emitError(it) }

    /**
     * Each call builds a new Pager with no remote mediator, so no remote loading is attached.
     */
    @OptIn(ExperimentalPagingApi::class)
    fun getPagedConversations(pageSize: Int, sortedByActivityDescending: Boolean): Flow<Result<PagingData<Conversation>>> =
        if (sortedByActivityDescending) {
            // The true flag goes to the activity-sorted source factory.
            SortedPagedConversationsFlow(pagingDataFactory.createPager(pageSize, pagingSourceFactory = ConversationPagingSourceFactory(this, true)).flow)
        } else {
            // A false request gets the default source factory and a different flow wrapper.
            PagedConversationsFlow(pagingDataFactory.createPager(pageSize, pagingSourceFactory = DefaultConversationPagingSourceFactory(this)).flow)
        }
}
