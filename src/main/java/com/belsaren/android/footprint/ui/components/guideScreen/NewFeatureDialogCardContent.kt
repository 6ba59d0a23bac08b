/*
 * Shows the body of an update-notes dialog: a bold heading, release notes read from a bundled
 * asset file into local state, then either a subscription promotion card or a row of three social
 * link buttons depending on isVip, and a round close button at the end. The notes state starts
 * empty, so the first frames draw an empty notes area until the effect stores the file text or a
 * fallback message. The buttons act only through the passed context and clipboardManager. Closing
 * is left to the caller through onDismiss.
 */
package com.belsaren.android.footprint.ui.components.guideScreen

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity
import app.browser.BrowserLauncher
import theme.ThemeColors

/**
 * The ColumnScope receiver means this can only be called inside a Column. The weight and align
 * modifiers below use the scope of the inner Column, not this receiver.
 */
@Composable
fun ColumnScope.Content(
    contentColor: Color,
    context: Context,
    isVip: Boolean,
    onDismiss: () -> Unit,
    clipboardManager: ClipboardManager
    ) {
        // remember keeps the text across recompositions but not across leaving composition or a
        // configuration change, so the asset is read again in those cases.
        var content by remember{ mutableStateOf("") }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp)
        ) {

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "v2.0.2 本次更新：",
                    style = MaterialTheme.typography.headlineSmall,
                    color = contentColor,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(14.dp))

                // 版本号和更新内容
                LaunchedEffect(Unit) {
                    // The effect is keyed on Unit, so it runs once each time this enters
                    // composition. The whole file becomes one string, and use closes the reader
                    // even if reading throws.
                    try {
                        content = context.assets
                            .open("new_feature.txt")
                            .bufferedReader()
                            .use { it.readText() }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any failure, such as a missing asset or a read error, is logged and
                        // replaced by a fixed message, so the area does not stay blank once the
                        // effect has finished.
                        content = "无法加载更新内容"
                    }
                }

                // weight(1f, fill = false) lets this box shrink when the column's height is
                // bounded, which leaves room for the row and close button below. heightIn caps it
                // at 320dp. Because fill is false, short notes are not stretched to the full
                // weighted share.
                Box(
                    modifier= Modifier
                        .weight(1f, fill = false)
                        .heightIn(max = 320.dp)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The scroll is on the Text inside the capped box, so long notes scroll in
                    // place instead of pushing the buttons out of view.
                    Text(
                        text = content,
                        style = MaterialTheme.typography.bodyMedium,
                        color = contentColor,
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState()),
                        lineHeight = 24.sp,
                    )
                }

                // 非 VIP 推广
                if (!isVip) {
                    Spacer(modifier = Modifier.height(14.dp))
                    // The promotion card appears only when isVip is false, and the social row
                    // below only when it is true, so exactly one of the two is shown. Clicking the
                    // card starts the subscription activity from the given context.
                    vipPromotionCard({
                        context.startActivity(Intent(context, VipSubscriptionActivity::class.java))
                    })
                }

                // 社交媒体按钮区域
                if (isVip) {
                    Spacer(modifier = Modifier.height(14.dp))
                    // 官网、公众号、小红书
                    androidx.compose.foundation.layout.Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceEvenly,
                        verticalAlignment = androidx.compose.ui.Alignment.Top
                    ) {
                        // Hands the site address and a title to BrowserLauncher. How the page is
                        // shown depends on that helper.
                        socialButton(
                            text = "官网",
                            color = ThemeColors.accent,
                            imageVector = Icons.Default.Public,
                            action = {
                                BrowserLauncher.open(context, "https://www.app-site.example/", "示例应用官网")
                            }
                        )
                        // Copies a name to the clipboard and shows a toast before switching apps,
                        // so the user can paste the name after the other app opens.
                        socialButton(
                            text = "公众号",
                            color = ThemeColors.wechat,
                            painter = painterResource(R.drawable.ic_wechat),
                            action = {
                                clipboardManager.setText(AnnotatedString("示例应用"))
                                Toast.makeText(context, "已复制公众号到剪贴板，即将前往微信", Toast.LENGTH_SHORT).show()
                                try {
                                    // getLaunchIntentForPackage returns null when that package is
                                    // not installed or has no launcher entry. That case gets its
                                    // own toast, while an exception thrown while starting the
                                    // activity gets a different toast.
                                    val launchIntent = context.packageManager.getLaunchIntentForPackage("com.tencent.mm")
                                    if (launchIntent != null) {
                                        context.startActivity(launchIntent)
                                    } else {
                                        Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show()
                                    }
                                } catch (e: Exception) {
                                    Toast.makeText(context, "无法打开微信", Toast.LENGTH_SHORT).show()
                                }
                            }
                        )
                        socialButton(
                            text = "小红书",
                            color = Color(0xFFFF2442),
                            painter = painterResource(R.drawable.ic_xiaohongshu),
                            action = {
                                // 优先用 App 打开，失败时回退到网页
                                try {
                                    // Tries the app's custom-scheme profile link first, and the
                                    // same profile as an https page otherwise.
                                    val intent = Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("xhsdiscover://user/0123456789abcdef01234567")
                                    )
                                    // With flags 0, queryIntentActivities lists the installed
                                    // activities that can handle the custom scheme. An empty list
                                    // sends the user straight to the web page.
                                    val activities = context.packageManager.queryIntentActivities(intent, 0)
                                    if (activities.isNotEmpty()) {
                                        context.startActivity(intent)
                                    } else {
                                        context.startActivity(
                                            Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("https://www.xiaohongshu.com/user/profile/0123456789abcdef01234567")
                                            )
                                        )
                                    }
                                } catch (e: Exception) {
                                    // If resolving or starting either intent throws, the https
                                    // page is tried once more. A toast is shown only if that
                                    // second attempt also fails, so no exception escapes the click
                                    // handler.
                                    try {
                                        context.startActivity(
                                            Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("https://www.xiaohongshu.com/user/profile/0123456789abcdef01234567")
                                            )
                                        )
                                    } catch (e1: Exception) {
                                        Toast.makeText(context, "无法打开小红书", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        )
                    }
                }

                //关闭
                Spacer(modifier = Modifier.height(12.dp))
                // The circle is clipped before border and clickable, so both the ripple and the
                // outline follow the round shape. Padding comes after clickable, so it shrinks
                // only the icon and not the 40dp touch area.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .size(40.dp)
                        .clip(CircleShape)
                        .border(1.5.dp, ThemeColors.accent, CircleShape)
                        .clickable(onClick = { onDismiss() })
                        .padding(5.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The content description is what accessibility services read for this
                    // icon-only control.
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        tint = ThemeColors.accent
                    )
                }
            }
        }

    }
