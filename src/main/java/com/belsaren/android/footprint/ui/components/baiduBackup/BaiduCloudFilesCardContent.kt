/*
 * Renders the cloud backup file list card from caller-supplied state: a header row with a title
 * and a refresh button, then one of three bodies chosen from the loading flag and the list. The
 * composable holds no state of its own. Refresh and delete are only reported upward through the
 * two callbacks, so the caller must reload the list and update isLoading.
 */
package com.belsaren.android.footprint.ui.components.baiduBackup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.Manager.BaiduBackupManager
import com.belsaren.android.footprint.R

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The composable is a member extension on ColumnScope, so it can only be called where both an
 * instance of this class and a ColumnScope receiver are in scope.
 */
class BaiduCloudFilesCardContent{

//    百度网盘备份文件列表卡片视图
    @Composable
    fun ColumnScope.BaiduCloudFilesCardContent(
        isLoading: Boolean,
        backupFiles: List<BaiduBackupManager.BackupFileInfo>,
        onRefresh: () -> Unit,
        onDeleteFile: (String) -> Unit
    ){
        Column(modifier = Modifier.padding(16.dp)) {
//            标题行
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
//           标题文本
                Text(text = stringResource(R.string.baidu_cloud_files_title), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                //           刷新按钮
                IconButton(onClick = onRefresh,enabled = !isLoading) {
                    // The button is disabled while isLoading is true, so a refresh cannot be
                    // requested again until the caller reports the previous one finished.
                    CloudFilesRefreshIcon(isLoading).invoke()
                }
            }
//            间隔符
            Spacer(Modifier.height(8.dp))

//            加载中，且文件列表为空
            if(isLoading && backupFiles.isEmpty()){
                // The loading text replaces the body only when there is nothing to show yet. If
                // files are already listed during a reload, the list stays visible and only the
                // refresh button is disabled.
                Text(text = stringResource(R.string.baidu_file_loading), modifier = Modifier.padding(vertical = 12.dp), color = Color.Gray, fontSize = 14.sp)
            }else if(backupFiles.isEmpty()){
                // Reached when not loading and the list is empty.
                Text(text = stringResource(R.string.baidu_file_empty), modifier = Modifier.padding(vertical = 12.dp), color = Color.Gray, fontSize = 14.sp)
            }else{
                // Uses the device's default locale and a 24-hour clock to the minute, and is
                // rebuilt whenever this branch recomposes.
                val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start
                ) {
                    backupFiles.forEach { file ->
                        Row(modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFF262F38), RoundedCornerShape(8.dp))
                            .padding(12.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically) {
//                        左侧文件信息列
                            Column(Modifier.weight(1f)) {
//                            文件名
                                Text(text = file.name, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                                Spacer(Modifier.height(2.dp))
//                            日期 + 文件大小
                                val sizeKB = file.size / 1024
                                // The size is divided by 1024 before display, so a size of 2048
                                // shows as 2 KB. The date and size are joined by a spaced vertical
                                // bar.
                                Text(text = "${dateFormatter.format(file.modifiedDate)}  |  ${sizeKB} KB", color = Color.Gray, fontSize = 12.sp)
                            }
//                        右侧删除按钮
                            IconButton(onClick = {onDeleteFile(file.path)}) {
                                // The click hands the file's path, not its displayed name, to
                                // onDeleteFile. The row only disappears once the caller supplies a
                                // new list.
                                ComposableSingletons.deleteIcon()
                            }
                            }
                        }
                    }
                }
            }
        }
    }
