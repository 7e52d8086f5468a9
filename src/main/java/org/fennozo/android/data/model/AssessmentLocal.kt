/*
 * Room entity for local_assessments, also usable with Gson. It keeps the same four CASCADE foreign
 * keys and indices as assessments, so deleting a child, therapist, objective or step deletes these
 * rows too. It adds a nullable assessmentId alongside its own Long id. Its counts are mutable and
 * start at zero, so a row can be created empty and then updated in place.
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
    tableName = "local_assessments",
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
 * The id defaults to System.currentTimeMillis() when the object is built, so two rows built in the
 * same millisecond share an id unless one is passed explicitly. The count fields and childAbsent
 * are var with a default of 0, so a new object records nothing until they are set.
 */
data class AssessmentLocal(
    @PrimaryKey val id: Long? = System.currentTimeMillis(),
    @ColumnInfo(name = "session_key")
    @SerializedName("session_key") val sessionKey: String?,
    @ColumnInfo(name = "assessment_id")
    @SerializedName("assessment_id") val assessmentId: Int?,
    @ColumnInfo(name = "child_id")
    @SerializedName("child_id") val childId: Int,
    @ColumnInfo(name = "therapist_id")
    @SerializedName("therapist_id") val therapistId: Int,
    @ColumnInfo(name = "objective_id")
    @SerializedName("objective_id") val objectiveId: Int,
    @ColumnInfo(name = "step_id")
    @SerializedName("step_id") val stepId: Int,
    @ColumnInfo(name = "a_count")
    @SerializedName("a_count") var aCount: Int = 0,
    @ColumnInfo(name = "f_count")
    @SerializedName("f_count") var fCount: Int = 0,
    @ColumnInfo(name = "nc_count")
    @SerializedName("nc_count") var nCount: Int = 0,
    @ColumnInfo(name = "p_count")
    @SerializedName("p_count") var pCount: Int = 0,
    @ColumnInfo(name = "child_absent")
    @SerializedName("child_absent") var childAbsent: Int = 0,
) {
    // This getter has no backing field, so it is not a column. It reads the current var counts on
    // each access, which means it reflects any change made after construction: for example,
    // setting pCount from 0 to 1 turns it true.
    val hasData: Boolean
        get() = aCount + fCount + nCount + pCount > 0
}
