/*
 * Renders the bottom card of the import preview in one of two modes chosen by isHistory: reviewing
 * an already imported record, or confirming a new import. The caller owns every MutableState
 * passed in. The card reads points and overwrite, writes overwrite from the checkbox row, and
 * raises and clears isLoading around the database work it launches in coroutineScope. In history
 * mode the buttons delete the record by importId or just close. In preview mode they cancel or
 * call TrainImportManager.confirmImport with the current points and overwrite flag. Every branch
 * ends by calling onBack.
 */
package com.belsaren.android.footprint

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.Manager.TrainImportManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.Realm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import theme.ThemeColors

@Composable
fun ColumnScope.ImportPreviewCard(
    startStation: String,
    endStation: String,
    isHistory: Boolean,
    points: MutableState<List<StepDataRealmModel>>,
    overwrite: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    importId: String?,
    context: Context,
    realm: Realm,
    onBack: () -> Unit,
    startTime: Long,
    endTime: Long,
    isLoading: MutableState<Boolean>
) {
    // ---- 预览卡片 ----
    Column(
        modifier = Modifier.padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // 行程信息
        Text(
            text = "$startStation  →  $endStation",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(4.dp))

        // The count is points.value.size formatted into a string resource that depends on the
        // mode; with 120 points both variants receive 120, and only the resource id differs.
        val pointCountTxt = if (isHistory) {
            stringResource(R.string.import_preview_history_point_count, points.value.size)
        } else {
            stringResource(R.string.import_preview_import_point_count, points.value.size)
        }
        Text(
            text = pointCountTxt,
            color = Color.Gray,
            fontSize = 14.sp
        )

        // 覆盖选项（非回看模式才显示）
        if (!isHistory) {
            // Making the whole row clickable lets a tap on the label toggle overwrite as well. The
            // Checkbox writes the same state, so both paths stay in sync and the box redraws from
            // overwrite.value.
            Row(
                modifier = Modifier
                    .clickable { toggleStateValue(overwrite) }
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(
                    checked = overwrite.value,
                    onCheckedChange = { overwrite.value = it },
                    colors = CheckboxDefaults.colors(
                        checkedColor = ThemeColors.primary,
                        uncheckedColor = Color.Gray,
                        checkmarkColor = Color.White
                    )
                )
                Text(
                    text = stringResource(R.string.import_preview_overwrite_existing),
                    color = Color.White,
                    fontSize = 14.sp
                )
            }
            // The gap before the buttons is 16dp after the overwrite row, and 20dp in history
            // mode, where that row is absent.
            Spacer(modifier = Modifier.height(16.dp))
        } else {
            Spacer(modifier = Modifier.height(20.dp))
        }

        // 按钮行
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // 左按钮：回看模式="删除记录"，预览模式="取消"
            Button(
                onClick = {
                    if (isHistory) {
                        // Deletion runs in the caller's scope. isLoading is raised before the
                        // suspend call and cleared after it. The toast and onBack come only after
                        // deleteImportRecord returns, so the card closes once the record is gone.
                        coroutineScope.launch {
                            isLoading.value = true
                            // With a null importId nothing is deleted, but the loading flag, the
                            // toast and onBack still run.
                            importId?.let { TrainImportManager.deleteImportRecord(context, realm, it) }
                            isLoading.value = false
                            Toast.makeText(context, context.getString(R.string.import_preview_deleted_toast), Toast.LENGTH_SHORT).show()
                            onBack()
                        }
                    } else {
                        onBack()
                    }
                },
                modifier = Modifier.weight(1f).height(42.dp),
                shape = RoundedCornerShape(21.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isHistory) ThemeColors.primary else Color.White.copy(alpha = 0.2f)
                ),
                contentPadding = PaddingValues(0.dp)
            ) {
                // The labels follow the same isHistory switch as onClick and the container
                // colours, so the emphasised colour marks delete in history mode and confirm in
                // preview mode.
                Text(
                    text = if (isHistory) stringResource(R.string.import_preview_delete_record) else stringResource(R.string.btn_cancel),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            // 右按钮：回看模式="关闭预览"，预览模式="确认导入"
            Button(
                onClick = {
                    if (isHistory) {
                        onBack()
                    } else {
                        coroutineScope.launch {
                            isLoading.value = true
                            // overwrite.value and points.value are read when this call is made
                            // inside the coroutine, so a later change to either state does not
                            // alter this import.
                            TrainImportManager.confirmImport(startTime, endTime, realm, context, overwrite.value, points.value, startStation, endStation)
                            isLoading.value = false
                            Toast.makeText(context, context.getString(R.string.import_success_title), Toast.LENGTH_SHORT).show()
                            // onBack runs only after confirmImport returns, so the preview stays
                            // open while isLoading is shown.
                            onBack()
                        }
                    }
                },
                modifier = Modifier.weight(1f).height(42.dp),
                shape = RoundedCornerShape(21.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isHistory) Color.White.copy(alpha = 0.2f) else ThemeColors.primary
                ),
                contentPadding = PaddingValues(0.dp)
            ) {
                Text(
                    text = if (isHistory) stringResource(R.string.import_preview_close_preview) else stringResource(R.string.import_preview_confirm_import),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/**
 * Inverts the Boolean held in s; the row's clickable uses it so that a tap anywhere on the row
 * flips overwrite.
 */
private fun toggleStateValue(s: MutableState<Boolean>) { s.value = !s.value }
