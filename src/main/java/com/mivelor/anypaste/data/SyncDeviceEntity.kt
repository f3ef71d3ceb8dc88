/*
 * Immutable record of one sync peer; only appInstanceId has no default, hostInfoJSON defaults to
 * an empty JSON array text, and allowSend and allowReceive default to 1.
 */
package com.mivelor.anypaste.data

data class SyncDeviceEntity(
    val appInstanceId: String,
    val appVersion: String = "",
    val userName: String = "",
    val deviceId: String = "",
    val deviceName: String = "",
    val platformName: String = "",
    val platformVersion: String = "",
    val hostInfoJSON: String = "[]",
    val port: Int = 0,
    val allowSend: Int = 1,
    val allowReceive: Int = 1,
    val connectState: Int = 0,
    val modifyTime: Long = 0
)
