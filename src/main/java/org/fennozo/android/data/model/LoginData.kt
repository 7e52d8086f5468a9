/*
 * Holds the username and password that LoginRequest nests under login.
 */
package org.fennozo.android.data.model

data class LoginData(
    val username: String,
    val password: String
)
