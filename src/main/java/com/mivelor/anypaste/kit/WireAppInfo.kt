package com.mivelor.anypaste.kit

import kotlinx.serialization.Serializable

/**
 * The peer's app info as sent over the wire. The `pairingVersion` key is omitted
 * when it's absent, unless defaults are encoded.
 */
@Serializable
data class WireAppInfo(
    val appInstanceId: String,
    val appVersion: String,
    val appRevision: String,
    val userName: String,
    val pairingVersion: Int? = null,
)
