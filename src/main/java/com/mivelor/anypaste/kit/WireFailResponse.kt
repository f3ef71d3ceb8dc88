/*
 * Serializable error payload pairing a numeric error code with a message.
 */
package com.mivelor.anypaste.kit

import kotlinx.serialization.Serializable

@Serializable
data class WireFailResponse(
    val errorCode: Int,
    val message: String,
)
