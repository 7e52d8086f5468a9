package org.fennozo.android

/**
 * What a sync does besides posting local data: with doSignOutAfter it signs the user out instead of
 * fetching the sync plan.
 */
data class SyncOptions(val doSignOutAfter: Boolean)
