package com.salesforce.android.smi.common.api

/**
 * Outcome of an operation: its data, the exception it failed with, or not finished yet.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()

    data class Error(val exception: Exception) : Result<Nothing>()

    object Loading : Result<Nothing>()
}

/**
 * The data of a Success, null for Error and Loading.
 */
fun <T> Result<T>.getData(): T? = (this as? Result.Success)?.data
