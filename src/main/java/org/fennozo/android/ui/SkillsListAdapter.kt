/*
 * Renders a mixed list of DataItem level headers and skills in a RecyclerView. Each row's item
 * decides its view type, that type decides which layout is inflated, and binding fills the
 * matching holder. Skill rows are tinted by assessment coverage and show a flag when flagged.
 * Every row shares one click listener.
 */
package org.fennozo.android.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.fennozo.android.R
import org.fennozo.android.data.util.Colour

class SkillsListAdapter(
  initalList: List<DataItem>,
  private val onClickListener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


  /**
   * Reassigning this list does not refresh the adapter, so callers must notify it themselves.
   */
  var skills = initalList
  private var ITEM_VIEW_TYPE_HEADER = 0
  private val ITEM_VIEW_TYPE_ITEM = 1

  class SkillViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val skillTitle = itemView.findViewById<TextView>(R.id.skill_title)
    val skillLevel = itemView.findViewById<TextView>(R.id.skill_level)
    val skillFlag = itemView.findViewById<TextView>(R.id.skill_flag)

    companion object {
      fun from(parent: ViewGroup): SkillViewHolder {
        val view = LayoutInflater
          .from(parent.context)
          .inflate(R.layout.list_skills_item, parent, false)

        return SkillViewHolder(view)
      }
    }
  }

  class TopicTitleHolder (view: View) : RecyclerView.ViewHolder(view) {
    val topicLevel = view.findViewById<TextView>(R.id.topic_title_level)

    companion object {
      fun from(parent: ViewGroup): TopicTitleHolder {
        val view = LayoutInflater
          .from(parent.context)
          .inflate(R.layout.list_topic_level_item, parent, false)

        return TopicTitleHolder(view)
      }
    }
  }

    /**
     * Headers map to 0 and skills map to 1; for example, [Header("1"), SkillItem] gives 0 then 1.
     */
    override fun getItemViewType(position: Int) = when (skills[position]) {
      is DataItem.SkillItem -> ITEM_VIEW_TYPE_ITEM
      is DataItem.Header -> ITEM_VIEW_TYPE_HEADER
    }

  override fun onCreateViewHolder(
    parent: ViewGroup, viewType: Int
  ): RecyclerView.ViewHolder {
    val viewHolder: RecyclerView.ViewHolder
    when (viewType) {
      ITEM_VIEW_TYPE_HEADER -> {
        viewHolder = TopicTitleHolder.from(parent)
      }
      ITEM_VIEW_TYPE_ITEM -> {
        viewHolder = SkillViewHolder.from(parent)
      }
      else -> throw ClassCastException("Unknown viewType $viewType")
    }
    return viewHolder
  }

  // Return the size of your dataset (invoked by the layout manager)
  override fun getItemCount() = skills.size

  // Replace the contents of a view (invoked by the layout manager)
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The listener is reattached on every bind, so recycled views keep it; it receives the clicked
    // view, not a position.
    holder.itemView.setOnClickListener(onClickListener)
    if (holder is SkillViewHolder) {
      // The cast holds because the holder type was chosen from the item at this same position.
      val item = skills[position] as DataItem.SkillItem
      // assessmentCoverage sets the text colour, with Colour.black and Colour.green as the two
      // ends.
      val colour = Colour.interpColour(
        item.skill.assessmentCoverage,
        Colour.black,
        Colour.green
      )
      // Level 3 displays as "3. ".
      holder.skillLevel.text = "${item.skill.level}. "
      holder.skillTitle.text = item.skill.title.toString()
      holder.skillLevel.setTextColor(colour)
      holder.skillTitle.setTextColor(colour)
      // Both branches set visibility because recycled views would otherwise keep a flag left by an
      // earlier row.
      if (item.skill.isFlagged) {
        holder.skillFlag.visibility = View.VISIBLE
      } else {
        holder.skillFlag.visibility = View.GONE
      }
    } else if (holder is TopicTitleHolder) {
      val item = skills[position] as DataItem.Header
      // Level "2" displays as "Level 2".
      holder.topicLevel.text = "Level " + item.level
    }
  }
}
