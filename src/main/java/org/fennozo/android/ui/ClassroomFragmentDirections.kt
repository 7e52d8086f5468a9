/*
 * Builds the Navigation action from the classroom screen to the child detail screen, carrying
 * childId and childName in a Bundle. When a caller omits them, the defaults are -1 and "Child
 * Name".
 */
package org.fennozo.android.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import org.fennozo.android.R

class ClassroomFragmentDirections private constructor() {
  private data class ActionNavClassroomToChildDetailFragment(
    public val childId: Int = -1,
    public val childName: String = "Child Name"
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_nav_classroom_to_childDetailFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // These keys are the argument names under which the destination receives the values.
        result.putInt("childId", this.childId)
        result.putString("childName", this.childName)
        return result
    }
  }

  public companion object {
    /**
     * This is the only public way to create the private action type, since the outer class cannot
     * be instantiated.
     */
    public fun actionNavClassroomToChildDetailFragment(childId: Int = -1, childName: String =
        "Child Name"): NavDirections =
        ActionNavClassroomToChildDetailFragment(childId, childName)
  }
}
