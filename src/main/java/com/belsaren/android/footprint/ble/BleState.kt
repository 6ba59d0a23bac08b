/*
 * Holds the state enums for the BLE track-sharing client and server and a log event, plus BleData
 * and BleDataParser, which turns one notification's bytes into decoded points.
 */
package com.belsaren.android.footprint.ble

/** 客户端（接收端）连接状态 */
enum class BleState {
    IDLE,
    SCANNING,
    CONNECTING,
    CONNECTED,
    STREAMING,
    RESPONDING
}

/** 服务端（发送端）状态 */
enum class BleServerState {
    IDLE,
    ADVERTISING,
    CONNECTED,
    CLIENT_CONNECTED,
    STREAMING,
    SENDING_HISTORY
}

/** 客户端日志事件 */
enum class BleLogEvent {
    STREAMING
}

/** 一次通知收到的轨迹点 */
data class BleData(
    val points: List<BleDecodedPoint>,
    val receivedAt: Long = System.currentTimeMillis()
)

/** 把服务端通知的字节解码为轨迹点 (格式见 BleDataCodec) */
class BleDataParser {
    fun parseTrackData(value: ByteArray): BleData? {
        // Any decoding exception is turned into an empty list.
        val points = try {
            BleDataCodec.decodePoints(value)
        } catch (e: Exception) {
            emptyList()
        }
        // Both a failed decode and a payload with no points give null, so callers cannot tell the
        // two apart. receivedAt is stamped when BleData is built.
        return if (points.isEmpty()) null else BleData(points)
    }
}
