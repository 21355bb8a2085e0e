package com.salesforce.android.smi.common.internal.util

import com.salesforce.android.smi.common.api.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Limits how often [block] runs. [async] runs the first call of each [interval] and answers the
 * calls that follow within it with a Result.Error; [launch] runs only the last call made within
 * [interval] of each other.
 */
class Throttle<I, O> private constructor(
    private val interval: Long,
    private val block: suspend (I) -> Result<O>,
) {
    private var lastRun: Long? = null
    private var pending: Job? = null

    suspend fun async(input: I): Result<O> {
        val now = System.currentTimeMillis()
        val skip = synchronized(this) {
            val last = lastRun
            (last != null && now - last < interval).also { if (!it) lastRun = now }
        }
        return if (skip) Result.Error(IllegalStateException("Throttled: called again within $interval ms")) else block(input)
    }

    fun launch(scope: CoroutineScope, input: I): Job = synchronized(this) {
        pending?.cancel()
        scope.launch {
            delay(interval)
            block(input)
        }.also { pending = it }
    }

    companion object Factory {
        fun <I, O> first(interval: Long, block: suspend (I) -> Result<O>): Throttle<I, O> = Throttle(interval, block)

        fun <I, O> debounce(interval: Long, block: suspend (I) -> Result<O>): Throttle<I, O> = Throttle(interval, block)
    }
}
