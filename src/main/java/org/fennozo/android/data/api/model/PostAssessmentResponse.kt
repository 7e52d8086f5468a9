/*
 * Wraps the single success flag returned by this API call.
 */
package org.fennozo.android.data.api.model

data class PostAssessmentResponse (
    val success: Boolean
)
