package com.belsaren.android.footprint

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File

@Composable
internal fun ColumnScope.TrainImportScreenDropdownContent(
    context: Context,
    showCameraMenu: MutableState<Boolean>,
    tempCameraUri: MutableState<Uri?>,
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    galleryLauncher: ManagedActivityResultLauncher<String, Uri?>
) {
    DropdownMenuItem(
        text = { Text("从相册选择") },
        onClick = {
            showCameraMenu.value = false
            galleryLauncher.launch("image/*")
        }
    )
    // The file name holds the current time in milliseconds, so each capture gets its own cache
    // file.
    DropdownMenuItem(
        text = { Text("拍照") },
        onClick = {
            showCameraMenu.value = false
            val photoFile = File(context.cacheDir, "ocr_${System.currentTimeMillis()}.jpg")
            tempCameraUri.value = FileProvider.getUriForFile(
                context, "${context.packageName}.fileprovider", photoFile
            )
            cameraLauncher.launch(tempCameraUri.value!!)
        }
    )
}
