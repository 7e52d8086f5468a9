package org.fennozo.android

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import org.fennozo.android.ui.MainViewModel

/**
 * Argument bundle keys. They are file-private, so only this file can use them.
 */
private const val ARG_GOAL_ID = "goal_id"

private const val ARG_THERAPIST_ID = "therapist_id"

private const val ARG_NOTE_ID = "note_id"

private const val ARG_LOCAL_NOTE_ID = "local_note_id"

private const val ARG_CONTENT = "content"

/**
 * A [DialogFragment] for editing the selected note.
 * Use the [NoteEditorFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class NoteEditorFragment : DialogFragment() {
    // Use the 'by activityViewModels()' Kotlin property delegate from the fragment-ktx artifact
    private val viewModel: MainViewModel by activityViewModels()

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * Built from the hosting activity; throws IllegalStateException if the fragment is not
     * attached.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            // Use the Builder class for convenient dialog construction
            val inflater = requireActivity().layoutInflater
            // Inflated with a null root because the AlertDialog supplies the container for the
            // view.
            val fragmentView: View = inflater.inflate(R.layout.fragment_note_editor, null)
            val editText = fragmentView.findViewById<EditText>(R.id.note_editor_text)
            // May be null when no note is selected; the editor then opens empty.
            val noteData = viewModel.selectedNoteData

            // prefer the local note if it exists
            var content: String? = ""
            // The local note wins over the server note. If neither exists, content stays "".
            noteData?.let {
                if (it.localNote != null) {
                    content = it.localNote.content
                } else if (it.note != null) {
                    content = it.note.content
                }
            }

            // If the chosen note's content is null, the layout's own text is left. The cursor goes
            // to the end, e.g. "abc" gives selection 3.
            content?.let { text ->
                editText.setText(text)
                editText.setSelection(text.length)
            }

            val builder = AlertDialog.Builder(it)
            // Save passes the editor text as-is, even when empty, to saveNote. Cancel only closes
            // the dialog.
            builder
                .setView(fragmentView)
                .setPositiveButton(R.string.save,
                    DialogInterface.OnClickListener { dialog, id ->
                        viewModel.saveNote(editText.text.toString())
                    })
                .setNegativeButton(R.string.cancel,
                    DialogInterface.OnClickListener { dialog, id ->
                        // User cancelled the dialog
                    })
            // Create the AlertDialog object and return it
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    companion object {
        const val TAG = "NOTE_EDITOR"

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment NoteEditorFragment.
         */
        @JvmStatic
        fun newInstance() =
            NoteEditorFragment().apply {
                // Left empty; the note to edit comes from the activity's shared view model, not
                // from arguments.
                arguments = Bundle()
            }
    }

    private var listener: NoteEditorListener? = null

    interface NoteEditorListener {
        fun onSaveClick(goalId: Int, therapistId: Int, content: String)
    }
}
