/*
 * Shows a scrollable list of app languages, saves the picked code in PrefsStore and offers to
 * restart the app after a change. onCreate builds the whole screen in one setContent block: a
 * title and description, then a card of LanguageOptionItem rows split by dividers, then a back
 * button pinned over the bottom of the list. Each row's click goes to a local selector. The
 * selector writes the new code only when it differs from the stored one, then sets a shared
 * remembered flag. That flag shows RestartDialog, whose confirm button relaunches the launch
 * activity in a new task and ends this process.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import android.content.Intent
import android.os.Bundle
import android.os.Process
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prefs.PrefsStore
import theme.ThemeColors
import com.belsaren.android.footprint.BaseActivity
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.components.BottomCloseButton

/**
 * Holds no fields of its own; all screen state lives in the composition that onCreate builds.
 */
class LanguageSettingsActivity : BaseActivity() {

    /**
     * Draws one full-width language row: the label on the left and, only when selected is true, a
     * bold accent check mark pushed to the far end by SpaceBetween. clickable comes before padding
     * in the modifier chain, so the 16 dp padding is part of the touch area. The row does no work
     * itself; it only calls onClick.
     */
    @Composable
    fun LanguageOptionItem(
        text: String,
        selected: Boolean,
        onClick: () -> Unit
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { onClick() }
                .padding(horizontal = 16.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = text,
                color = Color.White,
                fontSize = 16.sp
            )
            if (selected) Text(
                "✓",
                color = ThemeColors.accent,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    /**
     * Stateless prompt: tapping outside and the dismiss button both call onDismiss, and only the
     * confirm button calls onConfirm. Whether it is shown is decided entirely by the caller's
     * flag.
     */
    @Composable
    fun RestartDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
        // The container colour is the same literal as the language card, so the dialog matches the
        // list behind it.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = onConfirm) {
                    Text(stringResource(id = R.string.settings_delete_status_clear_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = onDismiss) {
                    Text(stringResource(id = R.string.settings_delete_status_clear_cancel))
                }
            },
            title = { Text(stringResource(id = R.string.settings_language_restart_prompt)) },
            text = { Text(stringResource(id = R.string.settings_language_restart_message)) },
            containerColor = Color(0xFF1A2A3A),
            titleContentColor = Color.White,
            textContentColor = Color.White
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs before setContent, so the base activity's setup is done before the
        // content is composed.
        super.onCreate(savedInstanceState)
        setContent {

            // Drives RestartDialog: any selector that saves a new code sets it, and either dialog
            // button clears it. remember keeps it across recompositions but not across activity
            // recreation, so a pending prompt would vanish then while the saved code stays.
            val showRestartDialog = remember { mutableStateOf(false) }


            // Every selector below follows one rule. languageCode is the stored code as read when
            // the row was composed, and only a different code is written and prompts a restart.
            // Example: stored "en", tap Japanese; "ja" != "en", so "ja" is saved and the dialog
            // opens. Tapping English instead does nothing. The write comes before the prompt, so
            // dismissing the dialog does not undo it. This one writes the empty code, the same
            // value the Auto row tests for.
            fun selectAutoLanguage(languageCode: String) {
                val code = ""
                if (languageCode != code) {
                    PrefsStore.sharedInstance.languageCode = code
                    showRestartDialog.value = true
                }
            }

            // Uses the plain "zh" code; "zh-TW" is a separate option, so switching between the two
            // counts as a change and prompts a restart.
            fun selectChinese(languageCode: String) {
                val code = "zh"
                if (languageCode != code) {
                    PrefsStore.sharedInstance.languageCode = code
                    showRestartDialog.value = true
                }
            }

            // The regional tag must match the string compared at the Traditional Chinese row
            // exactly, or that row never shows its check mark.
            fun selectTraditionalChinese(languageCode: String) {
                val code = "zh-TW"
                if (languageCode != code) {
                    PrefsStore.sharedInstance.languageCode = code
                    showRestartDialog.value = true
                }
            }

            // Same pattern with "en"; the literal written here and the one the English row
            // compares against must stay identical.
            fun selectEnglish(languageCode: String) {
                val code = "en"
                if (languageCode != code) {
                    PrefsStore.sharedInstance.languageCode = code
                    showRestartDialog.value = true
                }
            }

            fun selectJapanese(languageCode: String) {
                val code = "ja"
                if (languageCode != code) {
                    PrefsStore.sharedInstance.languageCode = code
                    showRestartDialog.value = true
                }
            }

            fun selectRussian(languageCode: String) {
                val code = "ru"
                if (languageCode != code) {
                    PrefsStore.sharedInstance.languageCode = code
                    showRestartDialog.value = true
                }
            }

            fun selectFrench(languageCode: String) {
                val code = "fr"
                if (languageCode != code) {
                    PrefsStore.sharedInstance.languageCode = code
                    showRestartDialog.value = true
                }
            }

            fun selectGerman(languageCode: String) {
                val code = "de"
                if (languageCode != code) {
                    PrefsStore.sharedInstance.languageCode = code
                    showRestartDialog.value = true
                }
            }

            fun selectSpanish(languageCode: String) {
                val code = "es"
                if (languageCode != code) {
                    PrefsStore.sharedInstance.languageCode = code
                    showRestartDialog.value = true
                }
            }

            fun selectHindi(languageCode: String) {
                val code = "hi"
                if (languageCode != code) {
                    PrefsStore.sharedInstance.languageCode = code
                    showRestartDialog.value = true
                }
            }

            // Last selector; adding a language means another function of this shape plus a
            // matching row and divider below.
            fun selectKorean(languageCode: String) {
                val code = "ko"
                if (languageCode != code) {
                    PrefsStore.sharedInstance.languageCode = code
                    showRestartDialog.value = true
                }
            }

            // Box stacks its children in order: the scrolling column, then the back button drawn
            // over its bottom, then the dialog when it is shown.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFF0F1419))
            ) {
                // verticalScroll comes before padding, so the 16 dp side margin belongs to the
                // scrolled content.
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp)

                )
                {

                    Spacer(modifier = Modifier.height(50.dp))


                    Text(
                        text = stringResource(id = R.string.settings_language_title),
                        fontSize = 24.sp,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(vertical = 16.dp)
                    )


                    Text(
                        text = stringResource(id = R.string.settings_language_desc),
                        fontSize = 14.sp,
                        color = Color.White.copy(alpha = 0.7f),
                        lineHeight = 20.sp,
                        modifier = Modifier.padding(bottom = 24.dp)
                    )


                    // Read straight from PrefsStore, not from Compose state, so a selector's write
                    // does not by itself redraw the rows. The value is read again whenever this
                    // block recomposes, for instance when the dialog flag changes.
                    val languageCode = PrefsStore.sharedInstance.languageCode

                    // One rounded card holds all eleven options; its inner Column adds 8 dp above
                    // the first row and below the last.
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFF1A2A3A))
                    ) {
                        Column(Modifier.padding(vertical = 8.dp)) {


                            // Selected when the stored code is the empty value that
                            // selectAutoLanguage writes.
                            LanguageOptionItem(
                                text = stringResource(id = R.string.settings_language_auto),
                                onClick = { selectAutoLanguage(languageCode) },
                                selected = languageCode == ""
                            )

                            // Dividers sit only between rows, so ten of them separate the eleven
                            // options and none follows the last.
                            HorizontalDivider(
                                Modifier.padding(horizontal = 16.dp),
                                color = Color.White.copy(alpha = 0.1f)
                            )


                            // Each row names its code twice: once inside its selector and once in
                            // the selected test here. The two must agree, or tapping a row would
                            // save one code while ticking another.
                            LanguageOptionItem(
                                text = stringResource(id = R.string.settings_language_zh),
                                onClick = { selectChinese(languageCode) },
                                selected = languageCode == "zh"
                            )

                            HorizontalDivider(
                                Modifier.padding(horizontal = 16.dp),
                                color = Color.White.copy(alpha = 0.1f)
                            )


                            // Compared with the full "zh-TW" tag, so a stored "zh" ticks only the
                            // row above.
                            LanguageOptionItem(
                                text = stringResource(id = R.string.settings_language_zh_tw),
                                onClick = { selectTraditionalChinese(languageCode) },
                                selected = languageCode == "zh-TW"
                            )

                            HorizontalDivider(
                                Modifier.padding(horizontal = 16.dp),
                                color = Color.White.copy(alpha = 0.1f)
                            )

                            LanguageOptionItem(
                                text = stringResource(id = R.string.settings_language_en),
                                onClick = { selectEnglish(languageCode) },
                                selected = languageCode == "en"
                            )

                            HorizontalDivider(
                                Modifier.padding(horizontal = 16.dp),
                                color = Color.White.copy(alpha = 0.1f)
                            )

                            LanguageOptionItem(
                                text = stringResource(id = R.string.settings_language_ja),
                                onClick = { selectJapanese(languageCode) },
                                selected = languageCode == "ja"
                            )

                            HorizontalDivider(
                                Modifier.padding(horizontal = 16.dp),
                                color = Color.White.copy(alpha = 0.1f)
                            )

                            LanguageOptionItem(
                                text = stringResource(id = R.string.settings_language_ru),
                                onClick = { selectRussian(languageCode) },
                                selected = languageCode == "ru"
                            )

                            HorizontalDivider(
                                Modifier.padding(horizontal = 16.dp),
                                color = Color.White.copy(alpha = 0.1f)
                            )

                            LanguageOptionItem(
                                text = stringResource(id = R.string.settings_language_fr),
                                onClick = { selectFrench(languageCode) },
                                selected = languageCode == "fr"
                            )

                            HorizontalDivider(
                                Modifier.padding(horizontal = 16.dp),
                                color = Color.White.copy(alpha = 0.1f)
                            )

                            LanguageOptionItem(
                                text = stringResource(id = R.string.settings_language_de),
                                onClick = { selectGerman(languageCode) },
                                selected = languageCode == "de"
                            )

                            HorizontalDivider(
                                Modifier.padding(horizontal = 16.dp),
                                color = Color.White.copy(alpha = 0.1f)
                            )

                            LanguageOptionItem(
                                text = stringResource(id = R.string.settings_language_es),
                                onClick = { selectSpanish(languageCode) },
                                selected = languageCode == "es"
                            )

                            HorizontalDivider(
                                Modifier.padding(horizontal = 16.dp),
                                color = Color.White.copy(alpha = 0.1f)
                            )

                            LanguageOptionItem(
                                text = stringResource(id = R.string.settings_language_hi),
                                onClick = { selectHindi(languageCode) },
                                selected = languageCode == "hi"
                            )

                            HorizontalDivider(
                                Modifier.padding(horizontal = 16.dp),
                                color = Color.White.copy(alpha = 0.1f)
                            )

                            // Last option, so no divider follows it.
                            LanguageOptionItem(
                                text = stringResource(id = R.string.settings_language_ko),
                                onClick = { selectKorean(languageCode) },
                                selected = languageCode == "ko"
                            )


                        }
                    }
                    // The bottom gap lets the last rows scroll up past the back button, which
                    // overlays the list with 50 dp padding from the bottom edge.
                    Spacer(modifier = Modifier.height(120.dp))

                }

                // finish closes only this screen; a code already saved stays saved, and no restart
                // happens from here.
                BottomCloseButton(
                    text = stringResource(id = R.string.btn_back),
                    onClick = { finish() },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 50.dp)
                )


                // The dialog is part of this composition, so it disappears as soon as either
                // button sets the flag back to false.
                if (showRestartDialog.value) {
                    // The flag is cleared first. startActivity must be called before killProcess,
                    // because nothing after killProcess in this process runs.
                    RestartDialog(
                        onDismiss = { showRestartDialog.value = false },
                        onConfirm = {
                            showRestartDialog.value = false

                            // Relaunch the app from its launch activity, then end the current process
                            val intent =
                                packageManager.getLaunchIntentForPackage(packageName)?.apply {
                                    // NEW_TASK with CLEAR_TASK removes the activities of the
                                    // existing task and makes the launch activity the root of a
                                    // new one, so this screen is not left behind it.
                                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                }
                            startActivity(intent)
                            Process.killProcess(Process.myPid())
                        }
                    )
                }
            }
        }
    }
}
