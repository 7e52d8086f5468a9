package org.fennozo.android.data.repository

import org.fennozo.android.data.model.Topic

class TopicLevelComparator<T> : Comparator<T> {
    /**
     * Sorts ascending by level. Any element that is not a Topic throws ClassCastException.
     */
    override fun compare(o1: T, o2: T) = compareValues((o1 as Topic).level, (o2 as Topic).level)
}
