/*
 * Builds a small gray note with an underlined, link-coloured agreement phrase inside it, and opens
 * the address tied to that phrase when it is tapped. The composable puts together an
 * AnnotatedString whose link span carries a "URL" string annotation. ClickableText passes the
 * tapped character offset to openLink, which looks up the annotations at that offset. The
 * Google-channel flag picks the prefix text and decides whether a trailing suffix is added.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.browser.BrowserLauncher
import com.belsaren.android.footprint.R
import theme.AppTheme

class AgreementTextContent(
    private val context: Context,
    private val isGoogleChannel: Boolean
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val annotatedString = buildAnnotatedString {
            withStyle(style = SpanStyle(color = Color.Gray, fontSize = 12.sp)) {
                if (isGoogleChannel) {
                    append(stringResource(R.string.vip_note_prefix_google))
                } else {
                    append(stringResource(R.string.vip_note_prefix))
                }
            }
            // The annotation covers only the text appended between this push and the pop below.
            // Taps on the prefix or suffix therefore find no annotation.
            pushStringAnnotation(tag = "URL", annotation = "https://docs.example/doc.html?t=use")
            withStyle(
                style = SpanStyle(
                    color = AppTheme.linkColor,
                    fontSize = 12.sp,
                    textDecoration = TextDecoration.Underline
                )
            ) {
                append(stringResource(R.string.vip_agreement_link))
            }
            pop()
            if (isGoogleChannel) {
                withStyle(style = SpanStyle(color = Color.Gray, fontSize = 12.sp)) {
                    append(stringResource(R.string.vip_note_suffix_google))
                }
            }
        }

        ClickableText(
            text = annotatedString,
            modifier = Modifier.fillMaxWidth().padding(0.dp),
            onClick = remember(annotatedString, context) {
                { offset: Int -> openLink(annotatedString, context, offset) }
            }
        )
    }

    companion object {
        // Opens the URL annotated at the tapped offset, if any
        internal fun openLink(
            annotatedString: AnnotatedString,
            context: Context,
            offset: Int
        ) {
            // A zero-width range returns the annotations that cover that offset. For example, with
            // a 20-character prefix and a 10-character link, offset 25 matches while offset 5
            // returns an empty list.
            val range = annotatedString.getStringAnnotations("URL", offset, offset)
            // When nothing matches, no browser opens. The link text is reused as the title.
            range.firstOrNull()?.let { item ->
                BrowserLauncher.open(context, item.item, context.getString(R.string.vip_agreement_link))
            }
        }
    }
}
