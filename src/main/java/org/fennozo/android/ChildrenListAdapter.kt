/*
 * Feeds a RecyclerView with two groups of children. A "Key Children" group is always present and
 * shows a "None Assigned" row when it is empty. An "All Children" group follows only when that
 * list is non-empty. setKeyChildren and setChildren each store their list in a private buffer and
 * rebuild the flat displayItems list from both buffers, so either may be called first and the
 * other group keeps its last value. getItemViewType maps each ChildListItem subtype to a view
 * type, onCreateViewHolder inflates the matching holder, and onBindViewHolder casts the item back
 * to its subtype to fill that holder. Child rows load a photo through Glide with an auth-token
 * header, send menu taps to the listener and open the child detail screen on row taps.
 */
package org.fennozo.android

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers

import org.fennozo.android.data.domain.ChildOverview
import org.fennozo.android.data.util.Colour
import org.fennozo.android.ui.ClassroomFragmentDirections

import timber.log.Timber

/**
 * Class to show the recycler view items for the children of the class
 */

class ChildrenListAdapter(private val authToken: String, private val menuListener: ChildItemMenuClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Implemented by the host and called with the tapped menu button view and the child of that
     * row.
     */
    interface ChildItemMenuClickListener {
        fun onItemClick(view: View, child: ChildOverview)
    }

    // children shown in each group
    private val children = mutableListOf<ChildOverview>()
    /**
     * Key children are kept apart from the other list so that each setter can rebuild the display
     * list with the other group's last value.
     */
    private val keyChildren = mutableListOf<ChildOverview>()

    /**
     * The flat list actually shown, with headers, placeholder rows and child rows in display
     * order; the setters replace it wholesale, and RecyclerView positions index into it.
     */
    private var displayItems = listOf<ChildListItem>()

    /**
     * View type codes; onCreateViewHolder must handle every value getItemViewType can return or it
     * throws.
     */
    private val ITEM_VIEW_TYPE_HEADER = 0
    private val ITEM_VIEW_TYPE_ITEM = 1
    private val ITEM_VIEW_TYPE_EMPTY_GROUP = 2

    /**
     * Anything that is not a header or an empty-group item is treated as a child row, which
     * onBindViewHolder then casts to ChildItem.
     */
    override fun getItemViewType(position: Int): Int {
        val item = displayItems[position]
        if (item is ChildListItem.HeaderItem) {
            return ITEM_VIEW_TYPE_HEADER
        } else if (item is ChildListItem.EmptyGroupItem) {
            return ITEM_VIEW_TYPE_EMPTY_GROUP
        }
        return ITEM_VIEW_TYPE_ITEM
    }


    //creates and inflates our layout
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any unmapped viewType throws, so a new ChildListItem subtype needs a constant here and a
        // branch in getItemViewType.
        return when (viewType) {
            ITEM_VIEW_TYPE_HEADER -> HeaderViewHolder.from(parent)
            ITEM_VIEW_TYPE_ITEM -> ChildViewHolder.from(parent)
            ITEM_VIEW_TYPE_EMPTY_GROUP -> EmptyGroupViewHolder.from(parent)
            else -> throw ClassCastException("Unknown viewType $viewType")
        }
    }


    // binds the data for each item
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder class was picked from this position's view type, so each cast below matches
        // the holder branch it sits in.
        val item = displayItems[position]
        if (holder is ChildViewHolder) {
            val childItem = item as ChildListItem.ChildItem
            val child = childItem.child
            // The full name is first and last name joined by a space, the same form passed to the
            // detail screen on tap.
            holder.childName.text = "${child.firstName} ${child.lastName}"
            holder.totalFlaggedObjectives.text = child.totalFlaggedObjectives.toString()
            holder.totalSteps.text = child.totalSteps.toString()
            holder.totalAssessedSteps.text = child.totalAssessmentsCombined.toString()
            // Coverage is a fraction scaled to a whole percent, for example 0.456 becomes 45.6 and
            // formats as "46".
            val progress = String.format("%.0f", child.assessmentCoverage * 100)
            holder.childProgress.text = "${progress}%"
            holder.childProgress.setTextColor(Colour.interpColour(child.assessmentCoverage, Colour.red, Colour.green))
            // Visibility is set in both cases because a recycled holder keeps the visibility left
            // by the previous child.
            if (child.isAbsent) {
                holder.childAbsent.visibility = View.VISIBLE
            } else {
                holder.childAbsent.visibility = View.GONE
            }
            // Load child image with auth-token if available
            val imageUrl = child.imageUrl
            // A null or blank URL skips the network request and shows the placeholder directly.
            if (!imageUrl.isNullOrBlank()) {
                // GlideUrl carries the header map with the image request, and the header value is
                // the token given to the adapter constructor.
                val glideUrl = GlideUrl(
                    imageUrl,
                    object : Headers {
                        override fun getHeaders(): Map<String, String> {
                            return mapOf("auth-token" to authToken)
                        }
                    }
                )

                // Loading into the same ImageView replaces any earlier Glide request from this
                // recycled row, and an error shows the placeholder.
                Glide.with(holder.itemView)
                    .load(glideUrl)
                    .error(R.drawable.ic_child_placeholder) // fallback if error
                    .circleCrop()
                    .into(holder.childImage)
            } else {
                // fallback placeholder
                Glide.with(holder.itemView)
                    .load(R.drawable.ic_child_placeholder)
                    .circleCrop()
                    .into(holder.childImage)
            }

            // Listeners are reassigned on every bind so that a recycled holder acts on the child
            // it now shows, not the earlier one.
            holder.btnChildMenu.setOnClickListener {
                Timber.i("btnChildMenu clicked...")
                menuListener.onItemClick(holder.btnChildMenu, childItem.child)
            }

            // findNavController searches the row's view hierarchy and throws if the list is not
            // hosted inside a navigation host.
            holder.itemView.setOnClickListener {
                val action =
                    ClassroomFragmentDirections.actionNavClassroomToChildDetailFragment(
                        childItem.child.id,
                        childItem.child.firstName + " " + childItem.child.lastName
                    )
                holder.itemView.findNavController().navigate(action)
            }
        } else if (holder is HeaderViewHolder) {
            // Headers and empty-group rows carry only text, so binding sets their single TextView.
            val headerItem = item as ChildListItem.HeaderItem
            holder.headerTitle.text = headerItem.title
        } else if (holder is EmptyGroupViewHolder) {
            val emptyGroupItem = item as ChildListItem.EmptyGroupItem
            holder.message.text = emptyGroupItem.message
        }
    }


    /**
     * Replaces the All Children group and rebuilds the list with the current key children. For
     * example, 2 key children and 5 children give 1 + 2 + 1 + 5 = 9 items. A key child is not
     * removed from this list, so it appears in both groups.
     */
    internal fun setChildren(children: List<ChildOverview>) {
        Timber.i("setChildren...")
        // addAll copies the elements into the adapter's own buffer, so later changes to the
        // caller's list do not alter what is shown.
        this.children.clear()
        this.children.addAll(children)

        val newDisplayItems = mutableListOf<ChildListItem>()

        // Key Children Header
        newDisplayItems.add(ChildListItem.HeaderItem("Key Children"))
        // The Key Children header is always emitted, so with 0 key children and 0 children the
        // list still has 2 items: the header and "None Assigned".
        if (keyChildren.isEmpty()) {
            newDisplayItems.add(ChildListItem.EmptyGroupItem("None Assigned"))
        } else {
            for (child in keyChildren) {
                newDisplayItems.add(ChildListItem.ChildItem(child))
            }
        }

        // All Children Header (only if there are children)
        if (this.children.isNotEmpty()) {
            newDisplayItems.add(ChildListItem.HeaderItem("All Children"))
            for (child in this.children) {
                newDisplayItems.add(ChildListItem.ChildItem(child))
            }
        }

        // The new list is assigned before notifying, so RecyclerView reads the new size and items.
        displayItems = newDisplayItems
        // No per-item diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    /**
     * Builds the display list the same way as setChildren, so a layout change must be made in both
     * methods. For example, 3 key children before any children arrive give 4 items.
     */
    fun setKeyChildren(keyChildren: List<ChildOverview>) {
        Timber.i("setKeyChildren... %s", keyChildren)
        this.keyChildren.clear()
        this.keyChildren.addAll(keyChildren)

        val newDisplayItems = mutableListOf<ChildListItem>()

        // Key Children Header
        newDisplayItems.add(ChildListItem.HeaderItem("Key Children"))
        if (this.keyChildren.isEmpty()) {
            newDisplayItems.add(ChildListItem.EmptyGroupItem("None Assigned"))
        } else {
            for (child in this.keyChildren) {
                newDisplayItems.add(ChildListItem.ChildItem(child))
            }
        }

        // All Children Header (only if there are children)
        if (children.isNotEmpty()) {
            newDisplayItems.add(ChildListItem.HeaderItem("All Children"))
            for (child in children) {
                newDisplayItems.add(ChildListItem.ChildItem(child))
            }
        }

        displayItems = newDisplayItems
        notifyDataSetChanged()
    }

    // returns the count of the displayed items, headers included
    override fun getItemCount() = displayItems.size

    /**
     * The class is used to hold the viewholder for the children
     */
    class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once when the holder is created and reused on every bind; an id
         * missing from card_child_overview_item makes the non-null property fail at creation.
         */
        val childName: TextView = itemView.findViewById(R.id.child_name)
        val childImage: ImageView = itemView.findViewById(R.id.child_image)
        val childProgress: TextView = itemView.findViewById(R.id.child_progress)
        val totalSteps: TextView = itemView.findViewById(R.id.child_steps_count)
        val totalAssessedSteps: TextView = itemView.findViewById(R.id.child_assessments_count)
        val totalFlaggedObjectives: TextView =
            itemView.findViewById(R.id.child_objectives_flagged_count)
        val childAbsent: TextView = itemView.findViewById(R.id.child_is_absent)
        val btnChildMenu: ImageButton = itemView.findViewById(R.id.btn_child_menu)

        companion object {
            // attachToRoot is false because RecyclerView attaches the view itself, while passing
            // parent still applies its layout params.
            fun from(parent: ViewGroup): ChildViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val view =
                    layoutInflater.inflate(R.layout.card_child_overview_item, parent, false)

                return ChildViewHolder(view)
            }
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up in child_list_header_item and filled with the HeaderItem title.
         */
        val headerTitle: TextView = itemView.findViewById(R.id.header_title)

        companion object {
            fun from(parent: ViewGroup): HeaderViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val view = layoutInflater.inflate(R.layout.child_list_header_item, parent, false)
                return HeaderViewHolder(view)
            }
        }
    }

    class EmptyGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Shows the EmptyGroupItem text, such as "None Assigned".
         */
        val message: TextView = itemView.findViewById(R.id.group_empty_message)

        companion object {
            fun from(parent: ViewGroup): EmptyGroupViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // Uses the same inflation pattern as the other holders, with the empty-group
                // layout.
                val view = layoutInflater.inflate(R.layout.empty_group_item, parent, false)
                return EmptyGroupViewHolder(view)
            }
        }
    }

}
