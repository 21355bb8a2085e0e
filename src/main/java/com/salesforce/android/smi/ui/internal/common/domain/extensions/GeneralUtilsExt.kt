/*
 * Small standalone helpers for parsing enum names with a fallback, logging a Result, deriving name
 * initials, reading paged items without going out of range, and mirroring a flow into a mutable
 * state flow; they share no state.
 */
package com.salesforce.android.smi.ui.internal.common.domain.extensions

import androidx.paging.compose.LazyPagingItems
import com.salesforce.android.smi.common.api.Result
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal inline fun <reified T : Enum<T>> enumValueOfOrDefault(
    name: String?,
    default: T? = null
): T? {
    return try {
        // A null name returns null without using the default; only a name that matches no constant
        // falls through to the default.
        name?.let { enumValueOf<T>(name) }
    } catch (_: Exception) {
        default
    }
}

internal inline fun <reified T> Result<T>.log(logger: Logger) {
    // The message is the result's runtime class name, then the reified type in angle brackets,
    // then ": " and the exception message only for Result.Error.
    logger.log(
        Level.INFO,
        "${this::class.java.simpleName}<${T::class.java.simpleName}>${(this as? Result.Error)?.let { ": ${it.exception.message}" } ?: ""}"
    )
}

internal val String.initials: String
    get() {
        // Splits on single spaces, so "ada lovelace" gives "AL", "ada" gives "A", and a blank
        // string gives "".
        val names = this.trim().split(" ")
        return "${names.firstOrNull()?.firstOrNull()?.toString()?.uppercase(Locale.ROOT) ?: ""}${
            when {
                names.size > 1 -> names.last().first().toString().uppercase(Locale.ROOT)
                else -> ""
            }
        }"
    }

internal fun <T : Any> LazyPagingItems<T>.getOrNull(index: Int): T? {
    // Returns null for an empty list or an index at or past itemCount instead of calling get.
    return if (itemCount > 0 && index < itemCount) get(index) else null
}

// Mirrors every emission of this flow into a mutable state flow for as long as the scope lives.
internal fun <T> Flow<T>.mutableStateIn(scope: CoroutineScope, initialValue: T): MutableStateFlow<T> {
    val state = MutableStateFlow(initialValue)
    // MutableStateFlow is itself a collector, so each emission is assigned to the state; until the
    // first one arrives the state holds initialValue.
    scope.launch { collect(state) }
    return state
}

internal val String.Companion.EMPTY_STRING: String
    get() = ""
