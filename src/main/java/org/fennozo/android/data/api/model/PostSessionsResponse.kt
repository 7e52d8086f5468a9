/*
 * Holds one success flag, the same shape as PostAssessmentResponse.
 */
package org.fennozo.android.data.api.model

data class PostSessionsResponse(
    val success: Boolean
)
