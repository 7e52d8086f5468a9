/*
 * Room entity for the assessments table that also serves as a Gson model, with column and JSON
 * names kept identical. Each row points at a child, a therapist user, an objective and a step.
 * Deleting any of those parent rows also deletes its assessments through CASCADE. Each foreign-key
 * column has its own index, so parent lookups and cascades do not scan the whole table.
 */
package org.fennozo.android.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.ForeignKey.Companion.CASCADE
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(
    tableName = "assessments",
    foreignKeys = [
        ForeignKey(
            entity = NetworkChild::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("child_id"),
            onDelete = CASCADE
        ),
        ForeignKey(
            entity = User::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("therapist_id"),
            onDelete = CASCADE
        ),
        ForeignKey(
            entity = Objective::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("objective_id"),
            onDelete = CASCADE
        ),
        ForeignKey(
            entity = Step::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("step_id"),
            onDelete = CASCADE
        )
    ],
    indices = [
        Index(value = ["child_id"]),
        Index(value = ["therapist_id"]),
        Index(value = ["objective_id"]),
        Index(value = ["step_id"]),
    ]
)
/**
 * The id is nullable and has no default, so callers always pass it in. nCount maps to nc_count,
 * not n_count. childAbsent is stored as an Int rather than a Boolean column. All fields are val,
 * so a changed row needs copy().
 */
data class Assessment(
    @PrimaryKey val id: Int?,
    @ColumnInfo(name = "session_key")
    @SerializedName("session_key") val sessionKey: String?,
    @ColumnInfo(name = "child_id")
    @SerializedName("child_id") val childId: Int,
    @ColumnInfo(name = "therapist_id")
    @SerializedName("therapist_id") val therapistId: Int,
    @ColumnInfo(name = "objective_id")
    @SerializedName("objective_id") val objectiveId: Int,
    @ColumnInfo(name = "step_id")
    @SerializedName("step_id") val stepId: Int,
    @ColumnInfo(name = "a_count")
    @SerializedName("a_count") val aCount: Int,
    @ColumnInfo(name = "f_count")
    @SerializedName("f_count") val fCount: Int,
    @ColumnInfo(name = "nc_count")
    @SerializedName("nc_count") val nCount: Int,
    @ColumnInfo(name = "p_count")
    @SerializedName("p_count") val pCount: Int,
    @ColumnInfo(name = "child_absent")
    @SerializedName("child_absent") val childAbsent: Int,
){
    // This getter has no backing field, so Room stores no column for it. It is true when the four
    // counts sum above zero: counts 0, 0, 2, 0 give true, and all zeros give false.
    val hasData : Boolean get() = aCount + fCount + nCount + pCount > 0
}
