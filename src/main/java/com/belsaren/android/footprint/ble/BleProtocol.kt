/*
 * Defines the GATT service and characteristic UUIDs that both ends of the BLE link share. It
 * builds the JSON strings sent over them: commands, a transfer summary and status reports. It also
 * reduces a device id UUID to a 32-bit hash through uuidToHash.
 */
package com.belsaren.android.footprint.ble

import java.nio.ByteBuffer
import java.util.UUID
import org.json.JSONObject

object BleProtocol {

    /**
     * All of these use the Bluetooth base UUID, with a 16-bit value in the first group.
     */
    val SERVICE_UUID: UUID       = UUID.fromString("0000F00D-0000-1000-8000-00805F9B34FB")
    val COMMAND_CHAR_UUID: UUID  = UUID.fromString("0000F00E-0000-1000-8000-00805F9B34FB")
    val POINTS_CHAR_UUID: UUID   = UUID.fromString("0000F00F-0000-1000-8000-00805F9B34FB")
    val COUNT_CHAR_UUID: UUID    = UUID.fromString("0000F010-0000-1000-8000-00805F9B34FB")
    val TIME_CHAR_UUID: UUID     = UUID.fromString("0000F011-0000-1000-8000-00805F9B34FB")
    val BATCH_CHAR_UUID: UUID    = UUID.fromString("0000F012-0000-1000-8000-00805F9B34FB")
    val ACK_CHAR_UUID: UUID      = UUID.fromString("0000F013-0000-1000-8000-00805F9B34FB")
    val STATUS_CHAR_UUID: UUID   = UUID.fromString("0000F014-0000-1000-8000-00805F9B34FB")

    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, which is written to
     * turn on notifications or indications.
     */
    val CLIENT_CONFIG_DESCRIPTOR_UUID: UUID =
        UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")

    fun buildCommandJson(
        cmd: String,
        startTime: Long? = null,
        endTime: Long? = null,
        intervalMs: Long? = null
    ): String {
        val json = JSONObject()
        json.put("command", cmd)
        // Null arguments are left out of the JSON rather than written as null.
        startTime?.let { json.put("from", it) }
        endTime?.let { json.put("to", it) }
        intervalMs?.let { json.put("intervalMs", it) }
        return json.toString()
    }

    fun buildSummaryJson(
        totalPoints: Int,
        startTimestamp: Long,
        endTimestamp: Long
    ): String {
        val batchSize = 20
        val json = JSONObject()
        json.put("totalPoints", totalPoints)
        json.put("startTimestamp", startTimestamp)
        json.put("endTimestamp", endTimestamp)
        json.put("batchSize", batchSize)
        // Ceiling division by the batch size, e.g. 45 points gives (45 + 19) / 20 = 3 packets.
        json.put("packetsRemaining", (totalPoints + batchSize - 1) / batchSize)
        return json.toString()
    }

    fun buildStatusJson(
        state: String,
        pointCount: Long = -1L,
        progress: Double = -1.0
    ): String {
        val json = JSONObject()
        json.put("state", state)
        // Only positive values are included, so both 0 and the -1 defaults are left out.
        if (pointCount > 0) json.put("pointCount", pointCount)
        if (progress > 0) json.put("progress", progress)
        return json.toString()
    }

    // Folds the 16 UUID bytes into 32 bits by XOR-ing the first four bytes of each half
    fun uuidToHash(uuid: UUID): Int {
        // ByteBuffer is big-endian by default, so index 0 holds the UUID's most significant byte.
        val most = ByteBuffer.allocate(16)
            .putLong(uuid.mostSignificantBits)
            .putLong(uuid.leastSignificantBits)
            .array()
        var hash = 0
        for (i in 0 until 4) {
            val b1 = most[i].toInt() and 0xFF
            val b2 = most[i + 8].toInt() and 0xFF
            // Example: byte 0 = 0xAB and byte 8 = 0x0F give 0xA4 as the top byte of the hash.
            hash = hash shl 8 or (b1 xor b2)
        }
        return hash
    }

    fun deviceIdToHash(deviceId: String): Int {
        // An empty id hashes to 0; any other string that is not a UUID makes UUID.fromString throw
        // IllegalArgumentException.
        if (deviceId.isEmpty()) return 0
        return uuidToHash(UUID.fromString(deviceId))
    }
}
