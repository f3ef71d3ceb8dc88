/*
 * Public keys stored for a peer instance. Equality and hashing are overridden so the two key
 * arrays are compared by content, not by reference.
 */
package com.mivelor.anypaste.data

data class PeerKeyEntity(
    val appInstanceId: String,
    val signPublicKey: ByteArray,
    val cryptPublicKey: ByteArray,
    val createTime: Long
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeerKeyEntity) return false
        return appInstanceId == other.appInstanceId &&
                signPublicKey.contentEquals(other.signPublicKey) &&
                cryptPublicKey.contentEquals(other.cryptPublicKey) &&
                createTime == other.createTime
    }

    /**
     * The hash folds the same four fields that equals compares, using contentHashCode for the
     * arrays, so equal entities always hash alike.
     */
    override fun hashCode(): Int {
        var result = appInstanceId.hashCode()
        result = 31 * result + signPublicKey.contentHashCode()
        result = 31 * result + cryptPublicKey.contentHashCode()
        result = 31 * result + createTime.hashCode()
        return result
    }
}
