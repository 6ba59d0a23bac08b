/*
 * Reads the import preview parameters from the launching Intent and passes them to
 * importPreviewScreen on a full-size black Surface inside ThemedContent. The start and end
 * coordinates become Tencent map LatLng points, and the back action finishes the activity.
 */
package com.belsaren.android.footprint

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import theme.ThemedContent

class ImportPreviewMapActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val isHistory = intent.getBooleanExtra("is_history", false)
        // This value can be null when the extra is absent. It is passed on unchanged.
        val importId = intent.getStringExtra("import_id")
        // A missing coordinate extra defaults to 0.0, so an absent start or end becomes
        // LatLng(0.0, 0.0).
        val startLat = intent.getDoubleExtra("start_lat", 0.0)
        val startLng = intent.getDoubleExtra("start_lng", 0.0)
        val endLat = intent.getDoubleExtra("end_lat", 0.0)
        val endLng = intent.getDoubleExtra("end_lng", 0.0)
        // A missing station name becomes an empty string rather than null.
        val startStation = intent.getStringExtra("start_station") ?: ""
        val endStation = intent.getStringExtra("end_station") ?: ""
        // A missing time extra defaults to 0.
        val startTime = intent.getLongExtra("start_time", 0L)
        val endTime = intent.getLongExtra("end_time", 0L)

        setContent {
            ThemedContent(false, false) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = Color.Black
                ) {
                    // The LatLng objects are built inside the composable content from the values
                    // captured in onCreate.
                    val startLatLng = LatLng(startLat, startLng)
                    val endLatLng = LatLng(endLat, endLng)

                    importPreviewScreen(
                        isHistory = isHistory,
                        importId = importId,
                        startLatLng = startLatLng,
                        endLatLng = endLatLng,
                        startStationName = startStation,
                        endStationName = endStation,
                        startTime = startTime,
                        endTime = endTime,
                        onBackClickListener = { finish() }
                    )
                }
            }
        }
    }
}
