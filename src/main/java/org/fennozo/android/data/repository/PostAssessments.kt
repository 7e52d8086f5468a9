/*
 * Uploads local assessments to the tenant API with its stored auth token and returns the call's
 * result unchanged.
 */
package org.fennozo.android.data.repository

import org.fennozo.android.data.api.TenantApiClient
import org.fennozo.android.data.model.AssessmentLocal
import timber.log.Timber

internal suspend fun postAssessments(localAssessments: List<AssessmentLocal>) =
    run {
        Timber.i("postAssessments...")
        TenantApiClient.retrofit.postAssessments(
            TenantApiClient.AUTH_TOKEN,
            localAssessments
        )
    }
