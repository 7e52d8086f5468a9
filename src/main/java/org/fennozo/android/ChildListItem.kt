/*
 * Row types for the grouped children list: a child card, a group header, or an empty-group
 * message.
 */
package org.fennozo.android

import org.fennozo.android.data.domain.ChildOverview

sealed class ChildListItem {
    data class ChildItem(val child: ChildOverview) : ChildListItem()
    data class HeaderItem(val title: String) : ChildListItem()
    data class EmptyGroupItem(val message: String) : ChildListItem()
}
