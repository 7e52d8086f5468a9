/*
 * Models the skills list rows as level headers or skills; every header has id Int.MIN_VALUE, and
 * each skill row reuses its skill's id.
 */
package org.fennozo.android.ui

import org.fennozo.android.data.domain.SkillOverview

sealed class DataItem {
  abstract val id: Int

  data class Header(val level: String) : DataItem() {
    override val id = Int.MIN_VALUE
  }

  data class SkillItem(val skill: SkillOverview) : DataItem() {
    override val id = skill.id
  }
}
