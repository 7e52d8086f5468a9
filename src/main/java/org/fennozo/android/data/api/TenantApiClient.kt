/*
 * Declares the tenant API's Retrofit endpoints and hands out a service bound to the current
 * baseUrl. The retrofit getter caches one service together with the URL it was built from. It
 * builds a replacement whenever baseUrl no longer matches, and all of this runs under a lock on
 * the object. Callers set baseUrl before the first call; every endpoint but login takes the token
 * as a parameter.
 */
package org.fennozo.android.data.api

import org.fennozo.android.data.api.model.PostAssessmentResponse
import org.fennozo.android.data.api.model.PostSessionsResponse
import org.fennozo.android.data.model.AssessmentLocal
import org.fennozo.android.data.model.LoginData
import org.fennozo.android.data.model.LoginResponse
import org.fennozo.android.data.model.NoteLocal
import org.fennozo.android.data.model.SessionLocal
import org.fennozo.android.data.model.SyncData
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The selected organisation's tenant API. Every call but login sends the token as "auth-token".
 */
interface TenantApiService {
    @POST("login")
    suspend fun login(@Body loginData: LoginData): Response<LoginResponse>

    /**
     * When sessionKey is null, Retrofit leaves session_key out of the query string.
     */
    @GET("sync_plan")
    suspend fun getSyncPlan(@Header("auth-token") token: String,
                            @Query("session_key") sessionKey: String?): Response<SyncData>

    @POST("assessments")
    suspend fun postAssessments(@Header("auth-token") token: String,
                                @Body assessments: List<AssessmentLocal>): Response<PostAssessmentResponse>

    /**
     * Notes are answered with the same response type as assessments.
     */
    @POST("notes")
    suspend fun postNotes(@Header("auth-token") token: String,
                          @Body notes: List<NoteLocal>): Response<PostAssessmentResponse>

    @POST("sessions")
    suspend fun postSessions(@Header("auth-token") token: String,
                             @Body sessions: List<SessionLocal>): Response<PostSessionsResponse>
}

object TenantApiClient {
    var AUTH_TOKEN: String = ""

    /**
     * The selected organisation's API address, set before sign-in; retrofit is rebuilt when it
     * changes, so a new organisation takes effect on the next call.
     */
    @Volatile
    var baseUrl: String = ""

    /**
     * Holds the URL paired with the service built for it; it is null until the first access.
     */
    private var service: Pair<String, TenantApiService>? = null

    val retrofit: TenantApiService
        get() = synchronized(this) {
            // baseUrl is read once, so the comparison and the build use the same value even if
            // another thread sets baseUrl meanwhile.
            val url = baseUrl
            // Only the last pair is kept. Built for A, then switched to B, the next access builds
            // and caches a B service; switching back to A builds yet another one. While baseUrl is
            // still empty, Retrofit's builder rejects it and this getter throws.
            service?.takeIf { it.first == url }?.second
                ?: Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(TenantApiService::class.java)
                    .also { service = url to it }
        }
}
