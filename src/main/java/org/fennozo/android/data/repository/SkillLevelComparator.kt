package org.fennozo.android.data.repository

import org.fennozo.android.data.model.Skill

class SkillLevelComparator<T> : Comparator<T> {
    /**
     * Sorts ascending by level. Any element that is not a Skill throws ClassCastException.
     */
    override fun compare(o1: T, o2: T) = compareValues((o1 as Skill).level, (o2 as Skill).level)
}
