/*
 * Wraps a suspending Retrofit call into a Resource: subclasses pass the request as a lambda to
 * getResult, which returns success only for a successful response with a non-null body, and
 * otherwise an error with a fixed prefix.
 */
package org.fennozo.android.data.remote

import org.fennozo.android.data.Resource

import retrofit2.Response

abstract class RetrofitWrapper {
    protected suspend fun <T: Any> getResult(call: suspend () -> Response<T>) : Resource<T> {
        val response =  try {
            call()
        } catch (e: Exception) {
            return error(e.message ?: e.toString())
        }

        return try {
            if (response.isSuccessful) {
                response.body()?.let {
                    return Resource.success(it)
                }
            }
            // Also reached when a successful response has a null body, for example a 204 gives
            // "204" plus the status message.
            return error("${response.code()} ${response.message()}")
        } catch (e: Exception) {
            return error(e.message ?: e.toString())
        }
    }

    private fun <T: Any> error(message: String, data: T? = null) : Resource<T>{
        return Resource.error("Network call has failed for the following reason: $message")
    }


}
