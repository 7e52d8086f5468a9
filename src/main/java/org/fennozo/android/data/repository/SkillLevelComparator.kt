/*
 * Orders skills by level through compareValues, where a null level sorts first.
 */
package org.fennozo.android.data.repository

import org.fennozo.android.data.model.Skill

class SkillLevelComparator : Comparator<Skill> {
    /**
     * Sorts ascending by level.
     */
    override fun compare(o1: Skill, o2: Skill) = compareValues(o1.level, o2.level)
}
