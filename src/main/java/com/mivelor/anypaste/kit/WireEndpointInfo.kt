/*
 * Serializable record of a device's identity, platform, candidate host addresses and one port
 * shared by them.
 */
package com.mivelor.anypaste.kit

import kotlinx.serialization.Serializable

@Serializable
data class WireEndpointInfo(
    val deviceId: String,
    val deviceName: String,
    val platform: WirePlatform,
    val hostInfoList: List<WireHostInfo>,
    val port: Int,
)
