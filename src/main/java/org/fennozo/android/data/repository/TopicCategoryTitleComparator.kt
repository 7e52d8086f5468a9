/*
 * Orders topic categories by title through compareValues, in natural order, with any null title
 * first.
 */
package org.fennozo.android.data.repository

import org.fennozo.android.data.model.TopicCategory

class TopicCategoryTitleComparator : Comparator<TopicCategory> {
    /**
     * Sorts ascending by title.
     */
    override fun compare(o1: TopicCategory, o2: TopicCategory) = compareValues(o1.title, o2.title)
}
