/*
 * Holds one user as a Room row and as a Gson-parsed object; every field except id is nullable.
 */
package org.fennozo.android.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * authToken is the only var, so it can be changed on an existing instance.
 */
@Entity(tableName = "users")
data class User(
    @PrimaryKey val id: Int,
    @SerializedName("auth_token")
    var authToken: String?,
    @SerializedName("first_name")
    val firstName: String?,
    @SerializedName("last_name")
    val lastName: String?,
    @SerializedName("username")
    val userName: String?,
    @SerializedName("image_id")
    val imageId: Int?,
    @SerializedName("image_url")
    val imageUrl: String?,
    @SerializedName("roles")
    val roles: List<String>?
)
