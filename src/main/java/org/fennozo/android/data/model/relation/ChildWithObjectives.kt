/*
 * Pairs a child with its objectives, without any Room relation annotations.
 */
package org.fennozo.android.data.model.relation

import org.fennozo.android.data.model.NetworkChild
import org.fennozo.android.data.model.Objective

data class ChildWithObjectives(
    val child: NetworkChild,
    val objectives: List<Objective>
)
