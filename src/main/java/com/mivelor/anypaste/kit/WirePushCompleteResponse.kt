/*
 * Serializable reply listing missing chunk numbers; an absent list decodes as empty.
 */
package com.mivelor.anypaste.kit

import kotlinx.serialization.Serializable

@Serializable
data class WirePushCompleteResponse(
    val missingChunks: List<Int> = emptyList(),
)
