/*
 * Packs one location fix into a compact little-endian record and unpacks batches of such records
 * back into BleDecodedPoint values. encodePoint writes a 16-bit sequence number, a flag byte,
 * latitude, longitude and whole seconds. It then writes only the optional fields whose flag bits
 * are set, in a fixed order. encodePoints puts a one-byte count in front of a batch of those
 * records. decodePoints reads that count and walks the records with decodeSinglePoint, which reads
 * the fields in the same order and reports how many bytes each record used, so both sides must
 * keep field order and flag bits in step.
 */
package com.belsaren.android.footprint.ble

import android.location.Location
import android.os.Build
import java.nio.ByteBuffer
import java.nio.ByteOrder

class BleDataCodec {

    companion object {

        fun encodePoint(
            location: Location,
            distance: Double = -1.0,
            seq16: Int
        ): ByteArray {
            // 64 bytes covers the largest record: 2 seq + 1 flags + 24 fixed + 8 altitude + 4×4
            // floats + 8 distance = 59.
            val buffer = ByteBuffer.allocate(64)
                .order(ByteOrder.LITTLE_ENDIAN)
            // Only the low 16 bits of seq16 are kept, so 65536 encodes as 0.
            buffer.putShort(seq16.toShort())

            // Flag bits: 0x01 altitude, 0x02 speed, 0x04 bearing, 0x08 horizontal accuracy,
            // 0x40 vertical accuracy, 0x10 distance; 0x20 is always set
            var flags = 0
            // An optional field is written when the Location reports it or when its raw value
            // passes the check here; vertical accuracy also needs API 26 (O).
            val hasAltitude = location.hasAltitude() || location.altitude != 0.0
            val hasSpeed = location.hasSpeed() || location.speed >= 0
            val hasBearing = location.hasBearing() || location.bearing >= 0
            val hasHAccuracy = location.accuracy >= 0
            val hasVAccuracy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                (location.hasVerticalAccuracy() || location.verticalAccuracyMeters >= 0)
            val hasDistance = distance >= 0

            if (hasAltitude) flags = flags or 0x01
            if (hasSpeed) flags = flags or 0x02
            if (hasBearing) flags = flags or 0x04
            if (hasHAccuracy) flags = flags or 0x08
            if (hasVAccuracy) flags = flags or 0x40
            if (hasDistance) flags = flags or 0x10
            flags = flags or 0x20

            buffer.put(flags.toByte())
            buffer.putDouble(location.latitude)
            buffer.putDouble(location.longitude)
            // Milliseconds are cut to whole seconds, e.g. 12345 ms becomes 12; the receiver
            // multiplies by 1000, so the sub-second part is lost.
            buffer.putLong(location.time / 1000)

            if (hasAltitude) buffer.putDouble(location.altitude)
            if (hasSpeed) buffer.putFloat(location.speed)
            if (hasBearing) buffer.putFloat(location.bearing)
            if (hasHAccuracy) buffer.putFloat(location.accuracy)
            if (hasVAccuracy && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                buffer.putFloat(location.verticalAccuracyMeters)
            }
            if (hasDistance) buffer.putDouble(distance)

            // Copies out only the bytes written, so a record with no optional fields is 27 bytes
            // rather than 64.
            val bytes = ByteArray(buffer.position())
            buffer.flip()
            buffer.get(bytes)
            return bytes
        }

        fun decodePoints(data: ByteArray): List<BleDecodedPoint> {
            if (data.isEmpty()) return emptyList()

            // The count is read as an unsigned byte, so a batch describes at most 255 records.
            val count = data[0].toInt() and 0xFF
            val results = mutableListOf<BleDecodedPoint>()
            var offset = 1

            for (i in 0 until count) {
                val point = decodeSinglePoint(data, offset)
                if (point != null) {
                    results.add(point)
                    // consumedBytes moves offset to the start of the next record.
                    offset += point.consumedBytes
                }
            }
            return results
        }

        private fun decodeSinglePoint(data: ByteArray, offset: Int): BleDecodedPoint? {
            if (offset + 2 > data.size) return null

            // The sequence number is little-endian: bytes 0x34, 0x12 give 0x1234.
            val seq = ((data[offset].toInt() and 0xFF) or
                       ((data[offset + 1].toInt() and 0xFF) shl 8)) and 0xFFFF

            val flagsOffset = offset + 2
            if (flagsOffset + 1 > data.size) return null

            // Sign extension from toInt does not matter, because only bits 0x01 to 0x40 are
            // tested.
            val flags = data[flagsOffset].toInt()

            val start = flagsOffset + 1
            // Latitude, longitude and timestamp need 24 bytes after the flags; a shorter record
            // yields null.
            if (start + 8 + 8 + 8 > data.size) return null

            var pos = start

            val buffer = ByteBuffer.wrap(data)
                .order(ByteOrder.LITTLE_ENDIAN)
            buffer.position(pos)

            val lat = buffer.getDouble()
            val lng = buffer.getDouble()
            val timestamp = buffer.getLong()
            pos = buffer.position()

            // Optional fields start at defaults (0.0 for altitude, -1 for the others). They keep
            // those values when the flag is clear or too few bytes remain, and pos advances only
            // past fields actually read.
            var altitude = 0.0
            if (flags and 0x01 != 0) {
                if (pos + 8 <= data.size) {
                    buffer.position(pos)
                    altitude = buffer.getDouble()
                    pos = buffer.position()
                }
            }

            var speed = -1.0f
            if (flags and 0x02 != 0) {
                if (pos + 4 <= data.size) {
                    buffer.position(pos)
                    speed = buffer.getFloat()
                    pos = buffer.position()
                }
            }

            var bearing = -1.0f
            if (flags and 0x04 != 0) {
                if (pos + 4 <= data.size) {
                    buffer.position(pos)
                    bearing = buffer.getFloat()
                    pos = buffer.position()
                }
            }

            var hAccuracy = -1.0f
            if (flags and 0x08 != 0) {
                if (pos + 4 <= data.size) {
                    buffer.position(pos)
                    hAccuracy = buffer.getFloat()
                    pos = buffer.position()
                }
            }

            var vAccuracy = -1.0f
            if (flags and 0x40 != 0) {
                if (pos + 4 <= data.size) {
                    buffer.position(pos)
                    vAccuracy = buffer.getFloat()
                    pos = buffer.position()
                }
            }

            var distance = -1.0
            if (flags and 0x10 != 0) {
                if (pos + 8 <= data.size) {
                    buffer.position(pos)
                    distance = buffer.getDouble()
                    pos = buffer.position()
                }
            }

            // Bit 0x20 is reported as isEncrypted, and encodePoint always sets it.
            val isEncrypted = flags and 0x20 != 0

            // A Java constructor: the arguments go in field order.
            return BleDecodedPoint(
                seq,
                lat,
                lng,
                timestamp,
                altitude,
                speed,
                bearing,
                hAccuracy,
                vAccuracy,
                distance,
                isEncrypted,
                pos - offset
            )
        }

        /**
         * Joins records that are already encoded and puts a one-byte count in front; with 256
         * records the count byte wraps to 0.
         */
        fun encodePoints(points: List<ByteArray>): ByteArray {
            val totalSize = 1 + points.sumOf { it.size }
            val buffer = ByteBuffer.allocate(totalSize).order(ByteOrder.LITTLE_ENDIAN)
            buffer.put(points.size.toByte())
            points.forEach { buffer.put(it) }
            return buffer.array()
        }
    }
}
