/*
 * A row of paste data. Only id, favorite, pasteCollection, pasteState and remote have defaults, so
 * callers must supply every other field.
 */
package com.mivelor.anypaste.data

data class PasteDataEntity(
    val id: Long = 0,
    val appInstanceId: String,
    val favorite: Int = 0,
    val pasteAppearItem: String?,
    val pasteCollection: String = "[]",
    val pasteType: Int,
    val source: String?,
    val size: Long,
    val hash: String,
    val createTime: Long,
    val pasteSearchContent: String?,
    val pasteState: Int = 1,
    val remote: Int = 0
)
