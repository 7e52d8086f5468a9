/*
 * Uploads local notes to the tenant API with its auth token; exceptions from the call propagate.
 */
package org.fennozo.android.data.repository

import org.fennozo.android.data.api.TenantApiClient
import org.fennozo.android.data.model.NoteLocal
import timber.log.Timber

internal suspend fun postNotes(localNotes: List<NoteLocal>) =
    run {
        Timber.i("postNotes...")
        TenantApiClient.retrofit.postNotes(TenantApiClient.AUTH_TOKEN, localNotes)
    }
