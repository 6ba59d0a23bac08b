package com.google.ar.imp.apibindings

/**
 * Result of an operation.
 * It can be a Success (possibly with data) or a typed Error.
 */
sealed class Status<out T> {
    /**
     * Because T is covariant, Success and every Error are Status<Nothing>, so they fit any
     * Status<T>.
     */
    object Success : Status<Nothing>()
    data class SuccessWithIntValue(val data: Int) : Status<Int>()
    data class SuccessWithLongValue(val data: Long) : Status<Long>()

    sealed class Error(val message: String) : Status<Nothing>() {
        data class NotFound(val details: String) : Error(details)
        data class InvalidArgument(val details: String) : Error(details)
        data class Internal(val details: String) : Error(details)
    }
}
