/*
 * Wraps LoginData so Gson nests the credentials under a login key.
 */
package org.fennozo.android.data.model

data class LoginRequest(
    val login: LoginData
)
