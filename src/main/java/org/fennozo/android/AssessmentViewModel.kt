/*
 * Declares an AndroidX ViewModel subclass with no state or methods of its own.
 */
package org.fennozo.android

import androidx.lifecycle.ViewModel

class AssessmentViewModel : ViewModel() {
}
