/*
 * Builds a Paging 3 Pager from a page size, an optional RemoteMediator and a source factory;
 * ConversationRepository takes one as a replaceable constructor argument.
 */
package com.salesforce.android.smi.core.internal.data.repository

import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.RemoteMediator

internal class PagingDataFactory {
    /**
     * Needed because Pager's remoteMediator parameter is experimental.
     */
    @OptIn(ExperimentalPagingApi::class)
    fun <T : Any> createPager(
        pageSize: Int,
        remoteMediator: RemoteMediator<Int, T>? = null,
        pagingSourceFactory: () -> PagingSource<Int, T>,
    ): Pager<Int, T> = Pager(PagingConfig(pageSize), remoteMediator = remoteMediator, pagingSourceFactory = pagingSourceFactory)
}
