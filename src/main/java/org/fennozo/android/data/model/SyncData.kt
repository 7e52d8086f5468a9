/*
 * Bundles the lists of one sync response into a single Gson-parsed object; it has no Room table,
 * unlike its Step, Topic and TopicCategory elements.
 */
package org.fennozo.android.data.model

import com.google.gson.annotations.SerializedName

data class SyncData(
    val children: List<NetworkChild>,
    @SerializedName("assigned_children")
    val assignedChildren: List<ChildrenTherapist>,
    val objectives: List<Objective>,
    val topics: List<Topic>,
    @SerializedName("topic_categories")
    val topicCategories: List<TopicCategory>,
    val skills: List<Skill>,
    val goals: List<Goal>,
    val steps: List<Step>,
    val notes: List<Note>,
    val assessments: List<Assessment>
)
