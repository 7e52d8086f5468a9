/*
 * Room result that embeds a child and loads the objectives whose childId matches its id, each
 * expanded to goals and steps.
 */
package org.fennozo.android.data.model.relation

import androidx.room.Embedded
import androidx.room.Relation
import org.fennozo.android.data.model.NetworkChild
import org.fennozo.android.data.model.Objective

data class ChildWithAll(
    @Embedded
    val child: NetworkChild,
    @Relation(entity = Objective::class, parentColumn = "id", entityColumn = "childId")
    val objectives: List<ObjectiveWithAll>
)
