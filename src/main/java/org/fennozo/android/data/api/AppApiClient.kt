package org.fennozo.android.data.api

import org.fennozo.android.data.model.Organisation
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

/**
 * The organisation directory, which lists every organisation and its API address.
 */
interface AppApiService {
    @GET("organisations")
    suspend fun getOrganisations(): List<Organisation>
}

object AppApiClient {
    var AUTH_TOKEN: String = ""

    /**
     * The directory's address: the stub server in stubs/ on this machine unless set otherwise.
     */
    var baseUrl: String = "http://localhost:8765/"

    val retrofit: AppApiService by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AppApiService::class.java)
    }
}
