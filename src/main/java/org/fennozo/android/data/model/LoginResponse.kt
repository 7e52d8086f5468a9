/*
 * Every field is nullable, so callers must check each before use.
 */
package org.fennozo.android.data.model

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    val success: Boolean?,
    @SerializedName("auth_token") val authToken: String?,
    val user: User?
)
