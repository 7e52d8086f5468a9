/*
 * Checks how getResult turns a network call into a Resource. A thrown exception, a non-success
 * status and a successful response with a null body each become an error carrying the fixed
 * prefix, and only a present body becomes a success. An anonymous subclass runs getResult to
 * completion with runBlocking, so each case is a plain call.
 */
package org.fennozo.android

import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.fennozo.android.data.Resource
import org.fennozo.android.data.remote.RetrofitWrapper
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response
import java.io.IOException

/** How a network call's failures become an error Resource. */
class RetrofitWrapperTest {
    private val wrapper = object : RetrofitWrapper() {
        // runBlocking keeps the suspend call on the test thread, so each case returns its Resource
        // directly.
        fun <T : Any> run(call: suspend () -> Response<T>) = runBlocking { getResult(call) }
    }
    private val prefix = "Network call has failed for the following reason: "

    @Test
    fun exceptionFailedStatusAndEmptyBodyAreErrors() {
        val thrown = wrapper.run<String> { throw IOException("Connection refused") }
        assertEquals(Resource.error<String>(prefix + "Connection refused"), thrown)

        val failed = wrapper.run<String> { Response.error(500, ResponseBody.create(MediaType.get("application/json"), "{}")) }
        assertEquals(Resource.Status.ERROR, failed.status)
        // Retrofit gives a response built by Response.error the message "Response.error()", so the
        // text is the code followed by that message.
        assertEquals(prefix + "500 Response.error()", failed.message)

        val empty = wrapper.run<String> { Response.success(null) }
        // A 200 with a null body still counts as a failure: its message is the code and "OK".
        assertEquals(prefix + "200 OK", empty.message)

        assertEquals(Resource.success("body"), wrapper.run { Response.success("body") })
    }
}
