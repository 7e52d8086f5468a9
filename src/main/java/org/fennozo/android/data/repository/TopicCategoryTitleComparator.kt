package org.fennozo.android.data.repository

import org.fennozo.android.data.model.TopicCategory

class TopicCategoryTitleComparator<T> : Comparator<T> {
    /**
     * Sorts ascending by title. Any element that is not a TopicCategory throws ClassCastException.
     */
    override fun compare(o1: T, o2: T) =
        compareValues((o1 as TopicCategory).title, (o2 as TopicCategory).title)
}
