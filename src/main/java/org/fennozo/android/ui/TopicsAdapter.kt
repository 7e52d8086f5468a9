/*
 * Shows one row per topic, each with its title and a nested vertical list built from that topic's
 * TopicWithSkills entries. setItems replaces both the map and the key list, then redraws.
 * onBindViewHolder looks up each key in the map. Tapping the row or any nested item opens the
 * assessment screen for this child and topic.
 */
package org.fennozo.android.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.fennozo.android.ChildDetailFragmentDirections
import org.fennozo.android.R
import org.fennozo.android.data.domain.TopicWithSkills
import timber.log.Timber

class TopicsAdapter(initTopics: List<String>, private val childId: Int) : RecyclerView.Adapter<TopicsAdapter.MyViewHolder>() {

    /**
     * Set in onCreateViewHolder, which runs before any bind, so the layout manager built in
     * onBindViewHolder can use it.
     */
    private lateinit var mContext: Context
    private lateinit var mItemView: View
    private lateinit var parentViewgroup: ViewGroup
    private var topicMap: Map<String, List<TopicWithSkills>> = mapOf()
    private var topics: List<String> = initTopics

    class MyViewHolder(itemView: View, val childId: Int) : RecyclerView.ViewHolder(itemView) {
        val topicTitle: TextView = itemView.findViewById(R.id.topic_title)
        val skillRecyclerView: RecyclerView = itemView.findViewById(R.id.skills_rv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.recyclerview_item_child_topic_skills_item, parent, false)
        mContext = parent.context
        parentViewgroup = parent
        mItemView = view
        return MyViewHolder(view, childId)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val topic = topics[position]
        // Every key in topics needs a non-empty list in topicMap, or the !! or first() throws;
        // initTopics alone, before setItems, does not meet this.
        var tempTopicSkillList = topicMap[topic]!!

        // Navigation only uses the first entry's topicCatId.
        val tempTopicSkill = topicMap[topic]!!.first()
        val skillsDataSet = ArrayList<DataItem>()

        holder.topicTitle.text = topic
        val layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)

        // Flatten into a header per level followed by that level's skills
        tempTopicSkillList.map {
            // Example: levels 1 and 2 with skills [a, b] and [c] give Header 1, a, b, Header 2, c.
            val level = it.level.toString()
            skillsDataSet.add(DataItem.Header(level))

            it.skills.map {
                skillsDataSet.add(DataItem.SkillItem(it))
            }
        }

        // The row and the SkillsListAdapter share this listener, so every tap opens the same
        // destination.
        val clickListener = View.OnClickListener {
            Timber.i("inner onclick listener callback! childId: %s, %s id: %s", childId, topic, tempTopicSkill.topicCatId)
            val action =
                ChildDetailFragmentDirections.actionChildDetailFragmentToAssessmentFragment(childId, "", topic, tempTopicSkill.topicCatId)
            holder.itemView.findNavController().navigate(action)
        }

        holder.itemView.setOnClickListener(clickListener)

        holder.skillRecyclerView.layoutManager = layoutManager
        holder.skillRecyclerView.adapter = SkillsListAdapter(skillsDataSet, clickListener)
    }

    override fun getItemCount(): Int {
        return topics.size
    }

    fun setItems(items: Map<String, List<TopicWithSkills>>) {
        Timber.i("setItems...")
        topicMap = items
        // Row order follows the map's iteration order.
        topics = items.map {
            it.key
        }
        notifyDataSetChanged()
    }
}
