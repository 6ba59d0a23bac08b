/*
 * Builds a full-screen Compose chooser of backup methods: a dark scrolling column with a title, a
 * description and a notice card, then four tappable method cards, with a back button pinned over
 * the bottom. DataBackupScreen only lays things out and forwards the caller's lambdas, and
 * BackupMethodsList hands four of them to one card each. BackupMethodCard owns the click handling
 * and the dimmed disabled look, and delegates the icon and text row to backupMethodCardContent.
 * The only state held is the scroll position, and each tap just calls the matching lambda.
 */
package com.belsaren.android.footprint.ui.components.dataBackup

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.spacerHeight
import theme.AccentColor
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.components.BottomCloseButton

/**
 * The caller owns navigation and every backup action through these lambdas, and the passed
 * modifier reaches only the outer Box, not the scrolling column or the button.
 */
@Composable
fun DataBackupScreen(
    onBackClick: () -> Unit,
    onBaiduBackupClick: () -> Unit,
    onWebDavBackupClick: () -> Unit,
    onCustomWebDavBackupClick: () -> Unit,
    onLocalBackupClick: () -> Unit, // 本地备份回调
    modifier: Modifier = Modifier
) {
    // The Box stacks its children, so the close button, declared after the column, is drawn on top
    // of the scrolling content instead of taking its own row.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF0F1419))
    ) {
        // Padding comes after verticalScroll, so the 16 dp inset is part of the scrolled content
        // and scrolls away with it rather than staying as a fixed frame.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            // 顶部间距
            spacerHeight(50f, Modifier)

            // 1. 标题
            Text(
                text = stringResource(R.string.backup_title),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                modifier = Modifier.padding(bottom = 8.dp)
            )

            // 2. 描述
            Text(
                text = stringResource(R.string.backup_screen_desc),
                fontSize = 14.sp,
                color = Color.White.copy(alpha = 0.7f),
                lineHeight = 20.sp,
                modifier = Modifier.padding(bottom = 12.dp)
            )

            // 3. 提示卡片
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 24.dp),
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFF1E2A3A).copy(alpha = 0.6f),
                border = BorderStroke(1.dp, Color(0xFF2E3D4F))
            ) {
                // Alignment.Top is used so that when the notice wraps over several lines, the icon
                // stays beside the first line rather than centring on the whole block.
                Row(
                    modifier = Modifier.padding(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The 2 dp top padding sits inside the 20 dp size, which shrinks the drawn
                    // glyph to 18 dp and lowers it slightly to sit level with the first text
                    // baseline.
                    Icon(
                        imageVector = Icons.Default.Info,
                        contentDescription = null,
                        tint = AccentColor,
                        modifier = Modifier.size(20.dp).padding(top = 2.dp)
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = stringResource(R.string.backup_free_notice),
                        color = Color.White.copy(alpha = 0.9f),
                        fontSize = 13.sp,
                        lineHeight = 18.sp
                    )
                }
            }

            // 4. 列表
            BackupMethodsList(
                onBaiduBackupClick = onBaiduBackupClick,
                onWebDavBackupClick = onWebDavBackupClick,
                onCustomWebDavBackupClick = onCustomWebDavBackupClick,
                onLocalBackupClick = onLocalBackupClick
            )

            // The close button overlaps the bottom of this column, sitting 50 dp above the edge,
            // so this 100 dp tail lets the last card scroll up clear of it.
            Spacer(modifier = Modifier.height(100.dp))
        }

        // 底部关闭按钮
        BottomCloseButton(
            text = stringResource(R.string.btn_back),
            onClick = onBackClick,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 50.dp)
        )
    }
}

// 列表布局
@Composable
fun BackupMethodsList(
    onBaiduBackupClick: () -> Unit,
    onWebDavBackupClick: () -> Unit,
    onCustomWebDavBackupClick: () -> Unit,
    onLocalBackupClick: () -> Unit
) {
    // spacedBy adds 16 dp only between neighbouring cards, with none before the first or after the
    // last.
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // This card passes a drawable painter while the other three pass vector icons, because the
        // card content accepts either kind of image.
        BackupMethodCard(
            title = stringResource(R.string.backup_method_baidu),
            description = stringResource(R.string.backup_desc_baidu),
            painter = painterResource(R.drawable.ic_baidu_netdisk),
            onClick = onBaiduBackupClick
        )

        BackupMethodCard(
            title = stringResource(R.string.backup_method_webdav),
            description = stringResource(R.string.backup_desc_webdav),
            imageVector = Icons.Default.Cloud,
            onClick = onWebDavBackupClick
        )

        BackupMethodCard(
            title = stringResource(R.string.backup_method_custom_webdav),
            description = stringResource(R.string.backup_desc_custom_webdav),
            imageVector = Icons.Default.Dns,
            onClick = onCustomWebDavBackupClick
        )

        // 本地备份
        BackupMethodCard(
            title = stringResource(R.string.backup_method_local),
            description = stringResource(R.string.backup_desc_local),
            imageVector = Icons.Default.Smartphone,
            enabled = true, // 启用
            onClick = onLocalBackupClick
        )
    }
}

/**
 * Takes either imageVector or painter; if both are null, the card shows only the gap and the text.
 * When enabled is false, taps are ignored and the background alpha is halved, so the default
 * opaque 0xFF1E2A3A becomes 50% transparent.
 */
@Composable
fun BackupMethodCard(
    title: String,
    description: String,
    imageVector: ImageVector? = null,
    painter: Painter? = null,
    backgroundColor: Color = Color(0xFF1E2A3A),
    enabled: Boolean = true, // 默认为 true
    onClick: () -> Unit
) {
    // 禁用时卡片背景半透明
    val containerColor = backgroundColor.let { if (enabled) it else it.copy(alpha = 0.5f) }

    // The click is attached through clickable(enabled) rather than Card's onClick, so a disabled
    // card neither fires the callback nor shows a ripple. defaultMinSize keeps short cards at
    // least 84 dp tall while letting long descriptions grow the card.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 84.dp)
            .clickable(enabled = enabled) { onClick() },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = containerColor
        )
    ) {
        // The same enabled flag passed here also dims the icon and text, keeping them in step with
        // the faded background.
        backupMethodCardContent(enabled, painter, title, imageVector, description)
    }
}

/** 备份方式卡片内容：图标、标题与说明；禁用时文字变暗 */
@Composable
private fun backupMethodCardContent(
    enabled: Boolean,
    painter: Painter?,
    title: String,
    imageVector: ImageVector?,
    description: String
) {
    // All content alpha is derived from this single factor, so enabled content is drawn at full
    // strength and disabled content at half.
    val contentAlpha = if (enabled) 1f else 0.5f
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // If both images are supplied, the vector icon wins and the painter is ignored.
        if (imageVector != null) {
            Icon(imageVector = imageVector, contentDescription = null, tint = Color.White.copy(alpha = contentAlpha), modifier = Modifier.size(32.dp))
        } else if (painter != null) {
            Image(painter = painter, contentDescription = null, modifier = Modifier.size(32.dp), alpha = contentAlpha)
        }
        // This spacer is emitted even when no image is drawn, so text in an icon-less card starts
        // 16 dp in from the padding.
        Spacer(Modifier.width(16.dp))
        // weight(1f) gives the text column all remaining width, so long titles or descriptions
        // wrap inside the card instead of overflowing the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, color = Color.White.copy(alpha = contentAlpha), fontSize = 16.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(4.dp))
            // The description multiplies its own 0.6 by contentAlpha, giving 0.6 when enabled and
            // 0.3 when disabled, so it stays dimmer than the title in both states.
            Text(text = description, color = Color.White.copy(alpha = 0.6f * contentAlpha), fontSize = 13.sp)
        }
    }
}
