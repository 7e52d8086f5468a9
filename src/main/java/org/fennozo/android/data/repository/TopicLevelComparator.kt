/*
 * Orders topics by level through compareValues, where a null level sorts first.
 */
package org.fennozo.android.data.repository

import org.fennozo.android.data.model.Topic

class TopicLevelComparator : Comparator<Topic> {
    /**
     * Sorts ascending by level.
     */
    override fun compare(o1: Topic, o2: Topic) = compareValues(o1.level, o2.level)
}
