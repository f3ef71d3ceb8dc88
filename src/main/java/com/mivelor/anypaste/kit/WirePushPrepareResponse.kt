/*
 * Serializable reply carrying paste id, chunk layout and session token; needIcon stays null when
 * omitted.
 */
package com.mivelor.anypaste.kit

import kotlinx.serialization.Serializable

@Serializable
data class WirePushPrepareResponse(
    val pasteId: Long,
    val chunkCount: Int,
    val chunkSize: Long,
    val sessionToken: String,
    val needIcon: Boolean? = null,
)
