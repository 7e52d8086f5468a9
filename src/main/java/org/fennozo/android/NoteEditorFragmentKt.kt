@file:JvmName("NoteEditorFragmentKt")

package org.fennozo.android

/**
 * Argument bundle keys. They are file-private, so only this file can use them.
 */
private const val ARG_GOAL_ID = "goal_id"

private const val ARG_THERAPIST_ID = "therapist_id"

private const val ARG_NOTE_ID = "note_id"

private const val ARG_LOCAL_NOTE_ID = "local_note_id"

private const val ARG_CONTENT = "content"
