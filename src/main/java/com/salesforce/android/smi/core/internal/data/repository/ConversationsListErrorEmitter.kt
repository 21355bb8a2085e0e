/*
 * Emits a failure as Result.Error, wrapping the throwable in a new Exception that keeps its
 * message and its original cause.
 */
package com.salesforce.android.smi.core.internal.data.repository

import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.network.data.domain.conversation.Conversation

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Result<List<Conversation>>>.emitError(e: Throwable) =
    emit(Result.Error(Exception(e.message, e)))
