/*
 * Immutable tag value whose id defaults to 0, while name and createTime must always be given.
 */
package com.mivelor.anypaste.data

data class TagEntity(
    val id: Long = 0,
    val name: String,
    val createTime: Long,
)
