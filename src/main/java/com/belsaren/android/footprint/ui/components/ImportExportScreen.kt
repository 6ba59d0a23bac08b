/*
 * Lays out the import/export page as a scrolling column with a title, a description and three
 * action cards, plus a back button overlaid at the bottom of the surrounding Box. The export and
 * import cards only forward to the caller's callbacks. The photo card opens PhotoImportActivity
 * itself, starting it from the composition's context.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R

/**
 * 导入导出页：导出足迹数据、从文件导入足迹数据、照片数据（打开照片数据页）、返回。
 * 文件的选择与读写由宿主 Activity 完成。
 */
@Composable
fun importExportScreen(
    onNavigateBack: () -> Unit,
    onExport: () -> Unit,
    onImport: () -> Unit
) {
    // Captured for the photo card's click, which starts the activity from this context.
    val context = LocalContext.current
    // The Box lets the back button float over the scrolling column instead of scrolling with it.
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0F1419))) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Spacer(modifier = Modifier.height(50.dp))
            Text(
                text = stringResource(R.string.settings_btn_import_export),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = stringResource(R.string.import_export_desc),
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
            // Export and import stay with the caller; this screen only reports the taps.
            ImportActionCard(text = stringResource(R.string.import_export_btn_export), onClick = onExport)
            ImportActionCard(text = stringResource(R.string.import_export_btn_import), onClick = onImport)
            ImportActionCard(
                text = stringResource(R.string.import_export_btn_photo),
                onClick = { context.startActivity(Intent(context, PhotoImportActivity::class.java)) }
            )
            // The 120 dp tail lets the last card scroll clear of the back button, which sits 50 dp
            // up from the bottom on top of the column.
            Spacer(modifier = Modifier.height(120.dp))
        }
        BottomCloseButton(
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 50.dp),
            text = stringResource(R.string.btn_back),
            onClick = onNavigateBack,
        )
    }
}
