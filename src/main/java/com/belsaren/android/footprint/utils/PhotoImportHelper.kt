/*
 * Builds PhotoDataRealmModel records holding a location and a capture time, either by querying the
 * device's MediaStore image collection or by reading a caller-supplied list of image URIs. The
 * class keeps a Context and a boolean state flow and passes both to two private top-level suspend
 * functions. The gallery path takes location from MediaStore columns and reads the image's Exif
 * only when both columns are 0.0. The URI path takes location and date from Exif alone. Both paths
 * drop images whose location stays at 0.0/0.0, derive calendar fields in the system time zone, and
 * yield after each kept photo, pausing first when the flag allows.
 */
package com.belsaren.android.footprint.utils

import android.content.Context
import android.content.ContentUris
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import com.belsaren.android.footprint.model.PhotoDataRealmModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.yield
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 照片导入：从相册（MediaStore）或用户选取的图片读取 EXIF 位置与拍摄时间，生成 PhotoDataRealmModel。
 */
class PhotoImportHelper(private val context: Context) {
    /** 为 true 时前 200 张每张放慢 50ms，让界面有机会刷新；默认不放慢 */
    val photoDataCache = MutableStateFlow(false)

    /**
     * The flag's value is read again for every photo, so changing photoDataCache during an import
     * changes the pacing of the photos after it.
     */
    suspend fun getPhotoDataFromGallery(): List<PhotoDataRealmModel> =
        getPhotoDataFromGallery(context, photoDataCache)

    suspend fun getPhotoDataFromUris(uris: List<Uri>): List<PhotoDataRealmModel> =
        getPhotoDataFromUris(context, photoDataCache, uris)
}

/**
 * Results come newest first by DATE_TAKEN. Any non-cancellation error from the query or the cursor
 * ends the whole scan, and the photos gathered so far are returned.
 */
private suspend fun getPhotoDataFromGallery(
    context: Context,
    photoDataCache: StateFlow<Boolean>
): List<PhotoDataRealmModel> {
    val photoList = mutableListOf<PhotoDataRealmModel>()
    val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
    } else {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }

    val projection = arrayOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATE_TAKEN,
        MediaStore.Images.Media.LATITUDE,
        MediaStore.Images.Media.LONGITUDE
    )
    Log.d("PhotoImport", "Starting query. Collection: $collection")

    try {
        // The selection keeps only JPEG, HEIC and DNG rows. If query returns null, the use block
        // is skipped and an empty list is returned.
        context.contentResolver.query(
            collection,
            projection,
            "${MediaStore.Images.Media.MIME_TYPE} IN ('image/jpeg', 'image/heic', 'image/x-adobe-dng')",
            null,
            "${MediaStore.Images.Media.DATE_TAKEN} DESC"
        )?.use { cursor ->
            Log.d("PhotoImport", "Query found ${cursor.count} images")
            // A missing column throws here, and the outer catch then returns an empty list.
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val dateTakenColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN)
            val latColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE)
            val lngColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE)

            var count = 0
            while (cursor.moveToNext()) {
                // Every row is counted, skipped ones included, so the 200 limit further down
                // applies to row position, not to the number of kept photos.
                count++
                val id = cursor.getLong(idColumn)
                val contentUri = ContentUris.withAppendedId(collection, id)

                val columnLat = cursor.getDouble(latColumn)
                val columnLng = cursor.getDouble(lngColumn)

                var lat = columnLat
                var lng = columnLng

                // A location of exactly 0.0/0.0 is treated as absent, and only then is the file
                // opened to read its Exif.
                if (lat == 0.0 && lng == 0.0) {
                    // On Q and later the original is requested so the location metadata can be
                    // read. If opening fails, the stream is null and the Exif read is skipped.
                    val stream = try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                             val requireUri = MediaStore.setRequireOriginal(contentUri)
                             context.contentResolver.openInputStream(requireUri)
                        } else {
                             context.contentResolver.openInputStream(contentUri)
                        }
                    } catch (e: Exception) {
                         null
                    }
                    
                    try {
                        // use closes the stream even when ExifInterface throws. That exception is
                        // swallowed, so the photo only loses its location.
                        stream?.use { input ->
                            val exif = ExifInterface(input)
                            val latLong = FloatArray(2)
                            if (exif.getLatLong(latLong)) {
                                 lat = latLong[0].toDouble()
                                 lng = latLong[1].toDouble()
                            }
                        }
                    } catch (e: Exception) {
                        // Unreadable Exif data leaves the photo without a location
                    }
                }

                if (lat == 0.0 && lng == 0.0) {
                     // Skip messages are logged only until five photos have been kept, which keeps
                     // the log short for large galleries.
                     if (photoList.size < 5) {
                        Log.d("PhotoImport", "Skipping ID $id: No location in Exif or Columns")
                    }
                    continue
                }

                Log.d("PhotoImport", "Found valid photo ID $id: Lat=$lat, Lng=$lng")
                val dateTakenMillis = cursor.getLong(dateTakenColumn)
                // DATE_TAKEN is in milliseconds, and integer division truncates, so 1700000000999
                // becomes 1700000000.
                val dateTakenSeconds = dateTakenMillis / 1000

                val photoDataRealmModel = PhotoDataRealmModel().apply {
                    dataTime = dateTakenSeconds
                    latitude = lat
                    longitude = lng
                }


                // Calendar fields use the device's current time zone, so the same dataTime can
                // fall on a different day or dayOfThisYear on another device.
                val instant = Instant.fromEpochSeconds(dateTakenSeconds)
                val dateTime = instant.toLocalDateTime(TimeZone.currentSystemDefault())

                photoDataRealmModel.year = dateTime.year
                photoDataRealmModel.month = dateTime.monthNumber
                photoDataRealmModel.day = dateTime.dayOfMonth
                photoDataRealmModel.dayOfThisYear = dateTime.dayOfYear

                photoList.add(photoDataRealmModel)

                // With the flag on, each kept photo among the first 200 rows waits 50 ms, which
                // adds up to at most about 10 seconds.
                if (photoDataCache.value && count <= 200) {
                    delay(50)
                }
                yield()
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the generic catch below does not swallow it.
        throw e
    } catch (e: Exception) {
        Log.e("PhotoImport", "Error querying MediaStore", e)
        e.printStackTrace()
    }

    return photoList
}

/**
 * Each URI is handled on its own. A failure is logged and the loop moves to the next URI, so one
 * bad file never aborts the batch.
 */
private suspend fun getPhotoDataFromUris(
    context: Context,
    photoDataCache: StateFlow<Boolean>,
    uris: List<Uri>
): List<PhotoDataRealmModel> {
    val photoList = mutableListOf<PhotoDataRealmModel>()

    for ((index, uri) in uris.withIndex()) {
        try {
            // These are reset for every URI and written by the local function below through
            // closure capture.
            var lat = 0.0
            var lng = 0.0
            var dateTakenMillis = 0L

            fun readExifFromStream(input: InputStream) {
                val exif = ExifInterface(input)
                val latLong = FloatArray(2)
                if (exif.getLatLong(latLong)) {
                    lat = latLong[0].toDouble()
                    lng = latLong[1].toDouble()
                }

                // The original capture time is preferred, and TAG_DATETIME is used only when it is
                // absent.
                var dateString = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
                if (dateString == null) {
                    dateString = exif.getAttribute(ExifInterface.TAG_DATETIME)
                }
                
                if (dateString != null) {
                    try {
                        // Exif dates carry no zone, so they are read as local time, e.g.
                        // "2023:05:14 09:30:00". A parse failure leaves dateTakenMillis at 0, and
                        // the photo is skipped later.
                        val formatter = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
                        formatter.timeZone = java.util.TimeZone.getDefault()
                        val date = formatter.parse(dateString)
                        if (date != null) {
                            dateTakenMillis = date.time
                        }
                    } catch (e: Exception) {
                        Log.w("PhotoImport", "Failed to parse Exif date: $dateString", e)
                    }
                }
            }

            // Only a SecurityException from the original-request path falls back to a plain read.
            // Other errors go to the outer catch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    val requireUri = MediaStore.setRequireOriginal(uri)
                    context.contentResolver.openInputStream(requireUri)?.use { input ->
                        readExifFromStream(input)
                    }
                } catch (e: SecurityException) {
                    Log.d("PhotoImport", "setRequireOriginal not supported for URI $uri, falling back to direct read")
                    context.contentResolver.openInputStream(uri)?.use { input ->
                        readExifFromStream(input)
                    }
                }
            } else {
                context.contentResolver.openInputStream(uri)?.use { input ->
                    readExifFromStream(input)
                }
            }

            // A photo needs both a non-zero location and a parsed date. The location is checked
            // first.
            if (lat == 0.0 && lng == 0.0) {
                Log.d("PhotoImport", "Skipping URI $uri: No location in Exif")
                continue
            }
            
            if (dateTakenMillis == 0L) {
                 Log.d("PhotoImport", "Skipping URI $uri: No date taken")
                continue
            }

            val dateTakenSeconds = dateTakenMillis / 1000

            val photoDataRealmModel = PhotoDataRealmModel().apply {
                dataTime = dateTakenSeconds
                latitude = lat
                longitude = lng
            }

            val instant = Instant.fromEpochSeconds(dateTakenSeconds)
            val dateTime = instant.toLocalDateTime(TimeZone.currentSystemDefault())

            photoDataRealmModel.year = dateTime.year
            photoDataRealmModel.month = dateTime.monthNumber
            photoDataRealmModel.day = dateTime.dayOfMonth
            photoDataRealmModel.dayOfThisYear = dateTime.dayOfYear

            photoList.add(photoDataRealmModel)
            Log.d("PhotoImport", "Parsed URI $uri: Lat=$lat, Lng=$lng, Time=$dateTakenSeconds")

            // index is zero-based and counts skipped URIs too, so only the items at positions 0 to
            // 199 can be slowed.
            if (photoDataCache.value && index < 200) {
                delay(50)
            }
            yield()

        } catch (e: CancellationException) {
            // Cancellation is rethrown so the per-URI catch cannot swallow it and the coroutine
            // stops.
            throw e
        } catch (e: Exception) {
            Log.w("PhotoImport", "Failed to process URI $uri", e)
        }
    }
    
    // The logged count covers kept photos only. Skipped and failed URIs are not included.
    Log.d("PhotoImport", "Photo Picker import complete: ${photoList.size} photos with location")
    return photoList
}
