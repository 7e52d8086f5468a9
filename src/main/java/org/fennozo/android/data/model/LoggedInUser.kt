/*
 * Holds a signed-in user's id and display name as strings.
 */
package org.fennozo.android.data.model

data class LoggedInUser(
    val userId: String,
    val displayName: String
)
