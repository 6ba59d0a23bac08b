/*
 * Draws the inside of one subscription plan card as a composable lambda over a ColumnScope. It
 * lays out a full-width padded row. The weighted left column stacks the plan name with an optional
 * recommended badge, an optional description and an optional struck-through original price. The
 * right column shows the current price and the period in days. All values come from constructor
 * fields, and isGoogleChannel switches both price texts: the current price becomes a placeholder
 * and the original price is dropped.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.api.ApiService.SubscriptionPlan
import com.belsaren.android.footprint.service.ServiceBase
import theme.ThemeColors

/**
 * 套餐卡片内容：左侧名称与描述，右侧价格与时长
 */
class VipPlanCardLambda(
    private val displayDescription: String,
    private val hasDiscount: Boolean,
    private val googlePrice: ServiceBase,
    private val isGoogleChannel: Boolean,
    private val originalPrice: Int,
    private val displayName: String,
    private val isRecommended: Boolean,
    private val plan: SubscriptionPlan,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // SpaceBetween with Top alignment pins the name column to the left edge and the price
        // column to the right edge, both starting at the top, inside 16dp of padding on every
        // side.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // 左侧：名称列
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 套餐名称行
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = displayName,
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // The badge appears only for recommended plans, so other cards show the name
                    // alone with no trailing gap.
                    if (isRecommended) {
                        // This spacer adds a horizontal gap between name and badge.
                        Spacer(modifier = Modifier.width(8.dp))
                        // Background comes before padding in the modifier chain, so the accent
                        // color and 4dp rounded shape also cover the 6dp by 2dp inner padding
                        // around the badge text.
                        Text(
                            text = stringResource(R.string.vip_recommended),
                            color = Color.White,
                            fontSize = 12.sp,
                            modifier = Modifier
                                .background(
                                    ThemeColors.accent,
                                    RoundedCornerShape(4.dp)
                                )
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        )
                    }
                }

                // 描述
                if (displayDescription.isNotEmpty()) {
                    // Description text is capped at two lines and ends with an ellipsis when
                    // longer, which keeps card heights bounded.
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = displayDescription,
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 12.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                // 折扣原价
                if (hasDiscount) {
                    Spacer(modifier = Modifier.height(4.dp))
                    // On the Google channel the text is empty and the struck-through price is
                    // skipped; otherwise the prefix resource is joined to originalPrice, so 98
                    // gives the prefix followed by 98.
                    val priceText = if (isGoogleChannel) "" else "${stringResource(R.string.vip_original_price_prefix)}${originalPrice}"
                    if (priceText.isNotEmpty()) {
                        Text(
                            text = priceText,
                            color = Color.White.copy(alpha = 0.4f),
                            fontSize = 12.sp,
                            textDecoration = TextDecoration.LineThrough
                        )
                    }
                }
            }

            // Because the left column has weight(1f), it gets only the width left after this gap
            // and the price column's own width, so long text wraps instead of pushing the price
            // out.
            Spacer(modifier = Modifier.width(16.dp))

            // 右侧：价格列
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End
            ) {
                // 现价
                val priceDisplay = if (isGoogleChannel) "..." else "¥${String.format("%.1f", plan.priceYuan)}"
                // Off the Google channel the price gets one decimal place after a yuan sign, so a
                // priceYuan of 68.0 shows as ¥68.0; on the Google channel a literal "..." is
                // shown.
                Text(
                    text = priceDisplay,
                    color = ThemeColors.accent,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )

                // 时长标签
                Text(
                    text = "${plan.periodDays}${stringResource(R.string.vip_day_suffix)}",
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 12.sp
                )
            }
        }
    }
}
