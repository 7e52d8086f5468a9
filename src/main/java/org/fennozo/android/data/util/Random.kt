/*
 * Builds random alphanumeric strings; a length of zero or less gives an empty string.
 */
package org.fennozo.android.data.util

object Random {

    fun getRandomString(length: Int) : String {
        val allowedChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        return (1..length)
            .map { allowedChars.random() }
            .joinToString("")
    }
}
