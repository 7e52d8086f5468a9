/*
 * Declares a ViewModel for the objectives screen that holds no state.
 */
package org.fennozo.android

import androidx.lifecycle.ViewModel

class ObjectivesViewModel : ViewModel()
