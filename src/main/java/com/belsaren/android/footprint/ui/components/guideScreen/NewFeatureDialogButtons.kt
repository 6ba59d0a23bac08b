/*
 * Two small pieces of the new-feature dialog: a promotion card for non-members and a round social
 * button for members. Both are stateless and only call the callback they are given when tapped.
 */
package com.belsaren.android.footprint.ui.components.guideScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import theme.ThemeColors

/** 新功能弹窗中给非会员的会员推广卡片，点击进入会员页 */
@Composable
fun vipPromotionCard(onClick: () -> Unit) {
    // clip comes before background so the tint fills the rounded shape, and clickable comes before
    // padding so the padded area is part of the touch target.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(ThemeColors.vipButtonColor.copy(alpha = 0.15f))
            .clickable { onClick() }
            .padding(14.dp)
    ) {
        Text(text = stringResource(R.string.btn_open_vip), color = ThemeColors.vipButtonColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(4.dp))
        // This text is a fixed literal rather than a string resource, so it does not change with
        // the app's language like the title above.
        Text(text = "解锁更多地图样式、记录模式与足迹总览", color = Color.Gray, fontSize = 13.sp)
    }
}

/** 新功能弹窗中会员可见的社交入口：圆形图标加文字 */
@Composable
fun socialButton(
    text: String,
    color: Color,
    imageVector: ImageVector? = null,
    painter: Painter? = null,
    action: () -> Unit
) {
    Column(
        modifier = Modifier.clickable { action() }.padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A 44 dp circle, tinted with the button colour at 15 percent alpha, holds a 24 dp icon.
        Box(
            modifier = Modifier.size(44.dp).clip(CircleShape).background(color.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            // imageVector wins when both are given; with neither, only the empty circle and the
            // label show. The label text also serves as the icon's content description.
            if (imageVector != null) {
                Icon(imageVector = imageVector, contentDescription = text, tint = color, modifier = Modifier.size(24.dp))
            } else if (painter != null) {
                Icon(painter = painter, contentDescription = text, tint = color, modifier = Modifier.size(24.dp))
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = text, color = color, fontSize = 12.sp)
    }
}
