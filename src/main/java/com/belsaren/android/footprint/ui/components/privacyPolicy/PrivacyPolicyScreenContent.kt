/*
 * Builds the Compose layout of a privacy consent screen: an app title, a policy heading, a
 * scrollable body of policy text with two tappable legal links, and accept and reject buttons
 * pinned below it. The caller supplies the theme, the scroll state and the two button callbacks;
 * invoke reads the available height from a BoxWithConstraints scope to choose compact or roomy
 * spacing. Tapping the link text passes the tap offset to openLegalLinks, which finds the URL
 * annotated on that character and hands it to BrowserLauncher.
 */
package com.belsaren.android.footprint.ui.components.privacyPolicy

import android.content.Context
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R

import app.browser.BrowserLauncher
import theme.ThemeColors
import theme.ThemeConfig

/**
 * Holds no state of its own beyond its constructor values; the scroll position lives in the
 * caller's ScrollState, and accepting or rejecting is handled entirely by the caller's callbacks.
 */
class PrivacyPolicyScreenContent(
    private val themeConfig: ThemeConfig,
    private val scrollState: ScrollState,
    private val onAccept: () -> Unit,
    private val onReject: () -> Unit
) {
    /**
     * Runs both tag lookups on every tap; because the two annotated ranges are separated by the
     * separator text, a given offset matches at most one of them, and a tap on plain text matches
     * neither and does nothing.
     */
    private fun openLegalLinks(
        annotatedString: AnnotatedString,
        context: Context,
        offset: Int,
    ) {
        // Passing the same value as start and end returns only annotations whose range covers that
        // single character.
        annotatedString.getStringAnnotations(
            tag = "user_agreement",
            start = offset,
            end = offset
        ).firstOrNull()?.let {
            // The page title passed to the browser is the same string that is shown as the link
            // text.
            BrowserLauncher.open(context, it.item, context.getString(R.string.privacy_user_agreement))
        }

        annotatedString.getStringAnnotations(
            tag = "privacy_policy",
            start = offset,
            end = offset
        ).firstOrNull()?.let {
            BrowserLauncher.open(context, it.item, context.getString(R.string.privacy_policy))
        }
    }

    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // For example, a maxHeight of 640.dp is compact and gives 32/16/24 dp of top, title and
        // bottom spacing, while 800.dp gives 100/60/50 dp.
        val isCompact = boxScope.maxHeight < 700.dp
        val topSpacing = if (isCompact) 32.dp else 100.dp
        val titleSpacing = if (isCompact) 16.dp else 60.dp
        val bottomSpacing = if (isCompact) 24.dp else 50.dp
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // 1. 顶部LOGO/标识区域
            Spacer(modifier = Modifier.height(topSpacing))
            Text(
                text = stringResource(R.string.privacy_app_title),
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                color = ThemeColors.primaryColor,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(titleSpacing))
            // 2. 隐私政策主标题
            Text(
                text = stringResource(R.string.privacy_title),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                color = themeConfig.textColor,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(16.dp))
            // 4. 隐私政策摘要内容（标准政策文本）
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(scrollState),
                horizontalAlignment = Alignment.Start
            ) {
                // The enclosing column is weighted to take whatever height the header and buttons
                // leave, so only this policy text scrolls and the buttons stay visible.
                Text(
                    text = stringResource(R.string.privacy_intro),
                    fontSize = 16.sp,
                    color = themeConfig.textColor,
                    lineHeight = 22.sp
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.privacy_desc),
                    fontSize = 16.sp,
                    color = themeConfig.textColor,
                    lineHeight = 32.sp
                )
                Spacer(modifier = Modifier.height(16.dp))
                // Read here so the click handler can open the browser without being composable
                // itself.
                val context = LocalContext.current

                val userAgreement = stringResource(R.string.privacy_user_agreement)
                val privacyPolicy = stringResource(R.string.privacy_policy)
                val agreementPrefix = stringResource(R.string.privacy_agreement_prefix)
                val agreementSeparator = stringResource(R.string.privacy_agreement_separator)
                val agreementSuffix = stringResource(R.string.privacy_agreement_suffix)

                // The resulting text is prefix, linked user agreement, separator, linked privacy
                // policy, suffix; only the two link words carry annotations and the blue link
                // colour.
                val annotatedString = buildAnnotatedString {
                    append(agreementPrefix)

                    // This tag must match the tag looked up in openLegalLinks, or taps on this
                    // link are ignored.
                    pushStringAnnotation(tag = "user_agreement", annotation = "https://www.legal-docs.example/doc.html?t=use" )
                    withStyle(style = SpanStyle(color = Color(0xFF4A90E2))) {
                        append(userAgreement)
                    }
                    // Each push must be closed by a pop, otherwise the annotation would extend
                    // over the separator and everything appended after it.
                    pop()

                    append(agreementSeparator)

                    // The annotation value is the URL that openLegalLinks passes to
                    // BrowserLauncher for this link.
                    pushStringAnnotation(tag = "privacy_policy", annotation = "https://www.legal-docs.example/doc.html?t=privacy" )
                    withStyle(style = SpanStyle(color = Color(0xFF4A90E2))) {
                        append(privacyPolicy)
                    }
                    pop()

                    append(agreementSuffix)
                }
                // ClickableText takes a single TextStyle rather than separate size and colour
                // arguments, so the body style is rebuilt here to match the surrounding Text
                // calls.
                val textStyle = TextStyle(
                    fontSize = 16.sp,
                    color = themeConfig.textColor,
                    lineHeight = 22.sp
                )
                // The string is rebuilt on each composition, but AnnotatedString compares by
                // content, so the click lambda is kept as long as the text and context stay the
                // same.
                val onClickText = remember(annotatedString, context) {
                    { offset: Int -> openLegalLinks(annotatedString, context, offset) }
                }
                // ClickableText reports the character offset of the tap, which is what
                // openLegalLinks needs to find the annotation under the finger.
                ClickableText(
                    text = annotatedString,
                    style = textStyle,
                    onClick = onClickText
                )
                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    text = stringResource(R.string.privacy_consent_hint),
                    fontSize = 16.sp,
                    color = themeConfig.textColor,
                    lineHeight = 22.sp
                )
                // Extra space at the end of the scrolling area so the last paragraph does not sit
                // directly against the accept button.
                Spacer(modifier = Modifier.height(32.dp))
            }
            // 6. 底部操作按钮区域
            Button(
                onClick = onAccept,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                shape = RoundedCornerShape(8.dp),
                colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                    containerColor = ThemeColors.primaryColor
                )
            ) {
                Text(
                    text = stringResource(R.string.privacy_btn_agree),
                    fontSize = 14.sp,
                    color = Color.White,
                    fontWeight = FontWeight.Medium
                )
            }
            // Fixed gap between the two buttons, unaffected by the compact layout.
            Spacer(modifier = Modifier.height(16.dp))
            // The reject button uses a fixed dark grey background with smaller, theme-coloured
            // text, so it is styled less prominently than the accept button.
            Button(
                onClick = onReject,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                shape = RoundedCornerShape(8.dp),
                colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                    containerColor = Color.DarkGray
                )
            ) {
                Text(
                    text = stringResource(R.string.privacy_btn_disagree),
                    fontSize = 12.sp,
                    color = themeConfig.buttonTextColor
                )
            }
            // Bottom margin below the buttons; it is the third spacing that shrinks on compact
            // screens.
            Spacer(modifier = Modifier.height(bottomSpacing))
        }
    }
}
