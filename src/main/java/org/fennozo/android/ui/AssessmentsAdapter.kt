/*
 * Feeds a RecyclerView with a flat list of level headers and assessment cards, built from a map of
 * records keyed by level. setItems sorts the levels and the records, rebuilds the list and keeps
 * the expanded state of cards by step id. onBindViewHolder fills each card and points its count
 * buttons and note button at the two listeners passed to the constructor. Data saved on the device
 * takes precedence over the other copy when a card shows counts, colours and notes. A card's
 * expanded state is kept on its list item: the extra button flips it, and the whole list is then
 * redrawn.
 */
package org.fennozo.android.ui

import android.content.Context
import android.graphics.Typeface
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import org.fennozo.android.R
import org.fennozo.android.data.domain.Constants
import org.fennozo.android.data.domain.TopicSkillGoalStepAssessment
import org.fennozo.android.data.util.Colour
import timber.log.Timber

/**
 * initalList is shown until the first setItems call replaces it, and every tap on a card is passed
 * to one of the two listeners.
 */
class AssessmentsAdapter(val initalList: List<AssessmentDataItem>,
                         private val assessmentClickListener: AssessmentClickListener,
                         private val noteAddEditListener: NoteAddEditListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * View type ids are returned by getItemViewType and matched in onCreateViewHolder, so the two
     * values must differ.
     */
    private val ITEM_VIEW_TYPE_HEADER = 0
    private val ITEM_VIEW_TYPE_ITEM = 1

    /**
     * Positions index into this list, and setItems swaps in a whole new list before it notifies
     * the view.
     */
    var data = initalList
    /**
     * Holds the ascending level keys from the last setItems call and stays empty until then.
     */
    var topicLevels = listOf<Int>()

    /**
     * The item's subtype alone picks the holder, so each header gets a TopicTitleHolder and each
     * assessment gets a card holder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (data[position]) {
            is AssessmentDataItem.Header -> ITEM_VIEW_TYPE_HEADER
            is AssessmentDataItem.AssessmentItem -> ITEM_VIEW_TYPE_ITEM
        }
    }


    /**
     * Any view type other than the two ids above throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_VIEW_TYPE_HEADER -> TopicTitleHolder.from(parent)
            ITEM_VIEW_TYPE_ITEM -> AssessmentItemViewHolder.from(parent)
            else -> throw ClassCastException("Unknown viewType $viewType")
        }
    }

    override fun getItemCount() = data.size

    /**
     * The cast in each branch depends on getItemViewType having given this holder type to that
     * position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AssessmentItemViewHolder -> {
                val item = data[position] as AssessmentDataItem.AssessmentItem
                holder.apply {
                    skillLevel.text = "${item.data.skill.level}. "
                    skillTitle.text = "${item.data.skill.title}"
                    // If a local assessment exists, only its hasData sets the colour. For example,
                    // a local assessment without data and an assessment with data still give black
                    // text.
                    if (item.data.localAssessment != null) {
                        if (item.data.localAssessment!!.hasData){
                            skillLevel.setTextColor(Colour.green)
                            skillTitle.setTextColor(Colour.green)
                        }
                        else {
                            skillLevel.setTextColor(Colour.black)
                            skillTitle.setTextColor(Colour.black)
                        }
                    }
                    else if (item.data.assessment != null) {
                        if (item.data.assessment!!.hasData) {
                            skillLevel.setTextColor(Colour.green)
                            skillTitle.setTextColor(Colour.green)
                        }
                        else {
                            skillLevel.setTextColor(Colour.black)
                            skillTitle.setTextColor(Colour.black)
                        }
                    } else {
                        skillLevel.setTextColor(Colour.black)
                        skillTitle.setTextColor(Colour.black)
                    }
                    stepLevel.text = "Step ${item.data.step.level}"
                    stepTitle.text = "${item.data.step.title}"
                    goalTitle.text = "${item.data.goal.title}"
                    goalDescription.text = "${item.data.goal.description}"

                    // isFlagged returns an Int, and only the value 1 shows the flag. GONE also
                    // frees the flag's space in the layout.
                    if (item.data.objective.isFlagged() == 1) {
                        skillFlag.visibility = View.VISIBLE
                    } else {
                        skillFlag.visibility = View.GONE
                    }

                    // Notes use the same order as assessments: local note first, then note, else
                    // an italic "None" and an "Add Note" label.
                    if (item.data.localNote != null) {
                        goalNote.text = "${item.data.localNote!!.content}"
                        goalNote.setTypeface(null, Typeface.NORMAL)
                        addEditNoteButton.text = "Edit Note"
                    } else if (item.data.note != null) {
                        goalNote.text = "${item.data.note!!.content}"
                        goalNote.setTypeface(null, Typeface.NORMAL)
                        addEditNoteButton.text = "Edit Note"
                    } else {
                        goalNote.text = "None"
                        goalNote.setTypeface(null, Typeface.ITALIC)
                        addEditNoteButton.text = "Add Note"
                    }

                    when {
                        item.data.localAssessment != null -> {
                            val localAssessment = item.data.localAssessment!!
                            btnA.text = if (localAssessment.aCount > 0)"A - ${localAssessment.aCount}" else "A"
                            btnP.text = if (localAssessment.pCount > 0)"P - ${localAssessment.pCount}" else "P"
                            btnF.text = if (localAssessment.fCount > 0)"F - ${localAssessment.fCount}" else "F"
                            btnNc.text = if (localAssessment.nCount > 0)"NC - ${localAssessment.nCount}" else "NC"
                        }
                        item.data.assessment != null -> {
                            val assessment = item.data.assessment!!
                            btnA.text = if (assessment.aCount > 0)"A - ${assessment.aCount}" else "A"
                            btnP.text = if (assessment.pCount > 0)"P - ${assessment.pCount}" else "P"
                            btnF.text = if (assessment.fCount > 0)"F - ${assessment.fCount}" else "F"
                            btnNc.text = if (assessment.nCount > 0)"NC - ${assessment.nCount}" else "NC"
                        }
                        else -> {
                            btnA.text = "A"
                            btnP.text = "P"
                            btnF.text = "F"
                            btnNc.text = "NC"
                        }
                    }

                    // Assessment types: 1 = A, 2 = P, 3 = F, 4 = NC
                    btnA.setOnClickListener {
                        // Every bind replaces the listeners, so a tap on a recycled holder reports
                        // the item bound last. A short tap buzzes for 50 ms.
                        Timber.i("btnA onClick...")
                        assessmentClickListener.onAssessmentClick(Constants.ASSESSMENT_A_COUNT, item.data)
                        vibrator.vibrate(50)
                    }
                    btnP.setOnClickListener {
                        Timber.i("btnP onClick...")
                        assessmentClickListener.onAssessmentClick(Constants.ASSESSMENT_P_COUNT, item.data)
                        vibrator.vibrate(50)
                    }
                    btnF.setOnClickListener {
                        Timber.i("btnF onClick...")
                        assessmentClickListener.onAssessmentClick(Constants.ASSESSMENT_F_COUNT, item.data)
                        vibrator.vibrate(50)
                    }
                    btnNc.setOnClickListener {
                        Timber.i("btnNc onClick...")
                        assessmentClickListener.onAssessmentClick(Constants.ASSESSMENT_NC_COUNT, item.data)
                        vibrator.vibrate(50)
                    }
                    // Long presses pass the same constant to the long-click callback and buzz for
                    // 150 ms.
                    btnA.setOnLongClickListener {
                        Timber.i("btnA onLongClick...")
                        assessmentClickListener.onAssessmentLongClick(Constants.ASSESSMENT_A_COUNT, item.data)
                        vibrator.vibrate(150)
                        // Returning true consumes the long press, so no short click follows it.
                        return@setOnLongClickListener true
                    }
                    btnP.setOnLongClickListener {
                        Timber.i("btnP onLongClick...")
                        assessmentClickListener.onAssessmentLongClick(Constants.ASSESSMENT_P_COUNT, item.data)
                        vibrator.vibrate(150)
                        return@setOnLongClickListener true
                    }
                    btnF.setOnLongClickListener {
                        Timber.i("btnF onLongClick...")
                        assessmentClickListener.onAssessmentLongClick(Constants.ASSESSMENT_F_COUNT, item.data)
                        vibrator.vibrate(150)
                        return@setOnLongClickListener true
                    }
                    btnNc.setOnLongClickListener {
                        Timber.i("btnNc onLongClick...")
                        assessmentClickListener.onAssessmentLongClick(Constants.ASSESSMENT_NC_COUNT, item.data)
                        vibrator.vibrate(150)
                        return@setOnLongClickListener true
                    }
                    // The whole record is passed on, and the listener decides whether to add or
                    // edit the note.
                    addEditNoteButton.setOnClickListener {
                        Timber.i("addEditNoteButton onClick...")
                        noteAddEditListener.onNoteAddEditClick(item.data)
                    }
                    extraButton.setOnClickListener {
                        Timber.i("extraButton onClick...")
                        // The flag is stored on the item in data, so it survives rebinds and is
                        // read again when setItems rebuilds the list.
                        item.isExpand = !item.isExpand
                        // The whole list is redrawn, which reruns the visibility line below for
                        // this card.
                        notifyDataSetChanged()
                    }
                    // Visibility is set on every bind because holders are reused across items.
                    goalAndNotesLayout.visibility = if (item.isExpand) View.VISIBLE else View.GONE
                }
            }

            is TopicTitleHolder -> {
                // The header level is the map key turned into a string by setItems.
                val header = data[position] as AssessmentDataItem.Header
                holder.apply {
                    topicLevel.text = "Level ${header.level}"
                }
            }
        }
    }

    /**
     * For example, keys {3, 1} give Header "1", level 1's records sorted by skill level and then
     * step level, then Header "3" and its records.
     */
    fun setItems(items: Map<Int, List<TopicSkillGoalStepAssessment>>) {
        topicLevels = items.keys.toList().sortedBy { it }
        // Collects the step ids of expanded cards so the same steps stay expanded after the
        // rebuild.
        val oldExpandItems = data.filter {
            it.isExpand
        }.map { (it as AssessmentDataItem.AssessmentItem).data.step.id }
        val newData = mutableListOf<AssessmentDataItem>()
        topicLevels.forEach {
            newData.add(AssessmentDataItem.Header(it.toString()))
            // Records that share a skill level are ordered by step level.
            items[it]?.sortedWith(compareBy({it.skill.level},{it.step.level}))?.forEach {

                val item = AssessmentDataItem.AssessmentItem(it)
                // When nothing was expanded, new items keep their default isExpand.
                if (oldExpandItems.isNotEmpty()) {
                    item.isExpand = oldExpandItems.contains(item.data.step.id)
                }
                newData.add(item)
            }
        }
        // The new list is swapped in before the notify call, so the view never sees a count that
        // does not match data.
        data = newData
        notifyDataSetChanged()
    }

    /**
     * Receives the record of the card whose note button was tapped.
     */
    interface NoteAddEditListener {
        fun onNoteAddEditClick(data: TopicSkillGoalStepAssessment)
    }

    /**
     * type is one of the four assessment constants, and each is sent by exactly one button.
     */
    interface AssessmentClickListener {
        fun onAssessmentClick(type: Int, data: TopicSkillGoalStepAssessment)
        fun onAssessmentLongClick(type: Int, data: TopicSkillGoalStepAssessment)
    }

    /**
     * Looks up all views once when the holder is created, so binding only sets values.
     */
    class AssessmentItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val skillTitle: TextView = itemView.findViewById(R.id.skill_title)
        val skillLevel: TextView = itemView.findViewById(R.id.skill_level)
        val skillFlag: TextView = itemView.findViewById(R.id.skill_flag)
        val stepTitle: TextView = itemView.findViewById(R.id.step_title)
        val stepLevel: TextView = itemView.findViewById(R.id.step_level)
        val extraButton: ImageButton = itemView.findViewById(R.id.step_extra_info)
        val goalAndNotesLayout: ConstraintLayout = itemView.findViewById(R.id.goal_and_notes_layout)
        val goalTitle: TextView = itemView.findViewById(R.id.goal_title)
        val goalDescription: TextView = itemView.findViewById(R.id.goal_description)
        val goalNote: TextView = itemView.findViewById(R.id.goal_notes)
        val addEditNoteButton: Button = itemView.findViewById(R.id.button_add_note)
        val btnA: Button = itemView.findViewById(R.id.button_a)
        val btnP: Button = itemView.findViewById(R.id.button_p)
        val btnF: Button = itemView.findViewById(R.id.button_f)
        val btnNc: Button = itemView.findViewById(R.id.button_nc)
        /**
         * Each card holder fetches the vibrator from its own view's context.
         */
        val vibrator = itemView.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        companion object {
            /**
             * The view is inflated with attachToRoot false because RecyclerView attaches it
             * itself.
             */
            fun from(parent: ViewGroup): AssessmentItemViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.card_assessment_item, parent, false)
                return AssessmentItemViewHolder(view)
            }
        }
    }

    class TopicTitleHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Holds the only view that a header binds.
         */
        val topicLevel = itemView.findViewById<TextView>(R.id.topic_title_level)

        companion object {
            fun from(parent: ViewGroup): TopicTitleHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_topic_level_item, parent, false)
                return TopicTitleHolder(view)
            }
        }
    }

}
