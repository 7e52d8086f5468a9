package org.fennozo.android.data

/**
 * The outcome of a network call: SUCCESS carries the body in data, ERROR a message (and data only
 * where the caller gives it).
 */
data class Resource<out T>(val status: Status, val data: T?, val message: String?) {

    enum class Status {
        SUCCESS,
        ERROR
    }

    companion object {
        fun <T> success(data: T): Resource<T> = Resource(Status.SUCCESS, data, null)

        fun <T> error(message: String, data: T? = null): Resource<T> = Resource(Status.ERROR, data, message)
    }
}
