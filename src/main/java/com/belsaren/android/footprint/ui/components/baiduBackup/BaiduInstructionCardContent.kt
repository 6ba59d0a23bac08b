/*
 * Shows a usage instruction card: a bold title from a string resource, a small gap, then each
 * supplied instruction string as its own gray line in list order.
 */
package com.belsaren.android.footprint.ui.components.baiduBackup

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R

/**
 * The composable is a member extension on ColumnScope, so calling it needs an instance of this
 * class plus a ColumnScope receiver.
 */
class BaiduInstructionCardContent{
    //    百度云备份使用说明卡片视图
    @Composable
    fun ColumnScope.BaiduInstructionCardContent(instructions: List<String>){
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = stringResource(R.string.local_backup_instruction_title), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            // An empty list leaves just the title and spacer. Each line is shown as given, with no
            // numbering or bullets added.
            instructions.forEach { line ->
                Text(text = line, modifier = Modifier.padding(vertical = 2.dp), color = Color.Gray, fontSize = 13.sp, lineHeight = 18.sp)
            }
        }
    }
}
