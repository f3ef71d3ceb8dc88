package com.mivelor.anypaste.data

/**
 * Links one paste id to one tag id, with value equality over both fields.
 */
data class PasteTagEntity(val pasteId: Long, val tagId: Long)
