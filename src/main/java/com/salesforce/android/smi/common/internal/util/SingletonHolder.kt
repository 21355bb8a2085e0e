package com.salesforce.android.smi.common.internal.util

/**
 * Base for companions and objects that build one instance on first use; later arguments are
 * ignored.
 */
open class SingletonHolder<T, A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T = instance ?: synchronized(this) {
        instance ?: creator(arg).also { instance = it }
    }
}
