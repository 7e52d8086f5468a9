/*
 * Sends local sessions to the tenant API, passing its stored auth token, and returns whatever that
 * call returns.
 */
package org.fennozo.android.data.repository

import org.fennozo.android.data.api.TenantApiClient
import org.fennozo.android.data.model.SessionLocal
import timber.log.Timber

internal suspend fun postSessions(localSessions: List<SessionLocal>) =
    run {
        Timber.i("postSessions...")
        TenantApiClient.retrofit.postSessions(
            TenantApiClient.AUTH_TOKEN,
            localSessions
        )
    }
