/*
 * Stand-in for RuStore SDK core (ru.rustore.sdk:core, its tasks): not served by any registry here;
 * only the members the game and the other RuStore stand-ins call. A task completes once, with a
 * result or an error; listeners added later hear the outcome at once.
 */
package ru.rustore.sdk.core.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(throwable: Throwable)
}

class Task<T> {
    private var completed = false
    private var result: T? = null
    private var error: Throwable? = null
    private val successListeners = mutableListOf<OnSuccessListener<T>>()
    private val failureListeners = mutableListOf<OnFailureListener>()

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        if (!completed) {
            successListeners.add(listener)
        } else if (error == null) {
            @Suppress("UNCHECKED_CAST")
            listener.onSuccess(result as T)
        }
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        val failure = error
        if (!completed) {
            failureListeners.add(listener)
        } else if (failure != null) {
            listener.onFailure(failure)
        }
        return this
    }

    fun setResult(value: T) {
        if (completed) return
        completed = true
        result = value
        successListeners.forEach { it.onSuccess(value) }
        clearListeners()
    }

    fun setException(throwable: Throwable) {
        if (completed) return
        completed = true
        error = throwable
        failureListeners.forEach { it.onFailure(throwable) }
        clearListeners()
    }

    private fun clearListeners() {
        successListeners.clear()
        failureListeners.clear()
    }

    companion object {
        fun <T> completed(value: T): Task<T> = Task<T>().apply { setResult(value) }

        fun <T> failed(throwable: Throwable): Task<T> = Task<T>().apply { setException(throwable) }
    }
}
