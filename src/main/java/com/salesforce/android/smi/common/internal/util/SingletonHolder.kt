package com.salesforce.android.smi.common.internal.util

/**
 * Base for companions and objects that keep one instance: built on first use and built again
 * only when asked for with a different argument, so an instance never serves another argument.
 */
open class SingletonHolder<T, A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null
    private var argument: A? = null

    @Synchronized
    fun getInstance(arg: A): T = instance?.takeIf { argument == arg } ?: creator(arg).also {
        instance = it
        argument = arg
    }
}
