/*
 * Builds the photo data screen: a scrolling column of action cards for importing, exporting and
 * clearing photo data, with a back button laid over the bottom. Importing all photos takes one of
 * two paths by API level, a permission request followed by a gallery import, or a photo picker
 * followed by a media location permission request and then an import of the picked URIs. Both
 * paths share one importing flag, which blocks the import, file and export cards and shows a
 * loading state on the import card. Export and file import are passed to the caller's callbacks,
 * while clearing asks for confirmation and then calls the Realm manager directly.
 */
package com.belsaren.android.footprint.ui.components

import android.Manifest
import android.net.Uri
import com.belsaren.android.footprint.Manager.RealmModelManager
import android.widget.Toast
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R
import kotlinx.coroutines.launch
import theme.DangerColor

/**
 * Screen composable. enableScreenshotImport comes from the caller, and while it is true the
 * import, file and export card handlers do nothing.
 */
@Composable
fun PhotoImportScreen(
    onBackClick: () -> Unit,
    onExportClick: () -> Unit,
    onImportFromFileClick: () -> Unit,
    enableScreenshotImport: Boolean,
    modifier: Modifier = Modifier
) {
    // State for import progress, clear dialog and picked photos
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The flag is kept as a State holder, not just a delegated var, so that the same holder can be
    // handed to the import functions; the delegated isImporting below reads and writes that same
    // holder.
    val isImportingState = remember { mutableStateOf(false) }
    var isImporting by isImportingState
    var showClearDialog by remember { mutableStateOf(false) }
    // Holds the picker's result until the permission callback runs, because that callback only
    // receives a granted boolean and not the URIs.
    var selectedUris by remember { mutableStateOf(emptyList<Uri>()) }

    // After photos are picked, the location permission is requested before importing them
    val requestPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // Runs only on grant; on denial nothing happens and selectedUris keeps the last picked
            // list. The flag is set true before the import call and false once it returns inside
            // the coroutine.
            coroutineScope.launch {
                isImporting = true
                importPhotosFromUris(context, selectedUris, isImportingState)
                isImporting = false
            }
        }
    }

    // Used on the pre-API 33 path. An empty list, as when the user closes the picker without
    // choosing, leaves state untouched and asks for no permission.
    val photoPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickMultipleVisualMedia()
    ) { uris ->
        if (uris.isNotEmpty()) {
            selectedUris = uris
            // Chains the second step: the import is only started from the permission callback
            // above, never directly from here.
            requestPermissionLauncher.launch(Manifest.permission.ACCESS_MEDIA_LOCATION)
        }
    }

    // Used on the API 33+ path, where no picker is shown. Every requested permission must be
    // granted; an empty result map also passes, since all on an empty collection is true.
    val requestPermissionsLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions.values.all { it }) {
            coroutineScope.launch {
                isImporting = true
                importPhotosFromGallery(context, isImportingState)
                isImporting = false
            }
        }
    }

    // Confirmation dialog for Clear All
    if (showClearDialog) {
        // Confirm hides the dialog before launching the clear, so the dialog is gone while the
        // deletion runs.
        AlertDialog(
            onDismissRequest = { showClearDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showClearDialog = false
                        coroutineScope.launch {
                            // clearPhotoData returns the number of deleted entries, which fills
                            // the format argument of the toast string.
                            val deletedCount = RealmModelManager.getInstance(context).clearPhotoData()
                            Toast.makeText(context, context.getString(R.string.toast_clear_photo_success, deletedCount), Toast.LENGTH_SHORT).show()
                        }
                    }
                ) {
                    Text(stringResource(android.R.string.ok), color = DangerColor)
                }
            },
            dismissButton = {
                TextButton(onClick = { showClearDialog = false }) {
                    Text(stringResource(android.R.string.cancel), color = Color.White)
                }
            },
            title = {
                Text(stringResource(R.string.btn_clear_photo_data))
            },
            text = {
                Text(stringResource(R.string.clear_photo_data_confirm))
            },
            containerColor = Color(0xFF1E2A3A),
            titleContentColor = Color.White,
            textContentColor = Color.White.copy(alpha = 0.8f)
        )
    }

    // A Box lets the close button be aligned over the scrolling column instead of being placed
    // after it in the flow.
    androidx.compose.foundation.layout.Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF0F1419)),
        contentAlignment = Alignment.TopStart
    ) {
        // The whole content scrolls, so the cards stay reachable on short screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Top gap of 50dp before the title.
            androidx.compose.foundation.layout.Spacer(
                modifier = Modifier.height(50.dp)
            )

            // Data Section Header
            Text(
                text = stringResource(R.string.import_photo_title),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 20.dp)
            )

            // Data section description
            Text(
                text = stringResource(R.string.import_photo_data_desc_full),
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 14.sp,
                lineHeight = 20.sp,
                modifier = Modifier.padding(bottom = 30.dp)
            )

            // Decorative guide image with no content description. FillWidth scales it to the
            // column width, and its corners are clipped to 8dp.
            Image(
                painter = painterResource(R.drawable.guide_photoimport),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 30.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.FillWidth
            )

            // Import All Photos button
            ImportActionCard(
                stringResource(R.string.btn_import_all_photos),
                onClick = {
                    if (!enableScreenshotImport && !isImporting) {
                        // Branches at API 33 (TIRAMISU). On 33+ it requests READ_MEDIA_IMAGES and
                        // ACCESS_MEDIA_LOCATION and then imports from the gallery. Below 33 it
                        // opens the image-only picker, and the media location request follows from
                        // the picker callback. The guard above together with isLoading =
                        // isImporting keeps a second tap from starting another import.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // Request permissions first
                            requestPermissionsLauncher.launch(
                                arrayOf(
                                    Manifest.permission.READ_MEDIA_IMAGES,
                                    Manifest.permission.ACCESS_MEDIA_LOCATION
                                )
                            )
                        } else {
                            // Direct photo selection
                            photoPickerLauncher.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                            )
                        }
                    }
                },
                isLoading = isImporting
            )

            androidx.compose.foundation.layout.Spacer(
                modifier = Modifier.height(16.dp)
            )

            // Import Photos from File button
            ImportActionCard(
                stringResource(R.string.btn_import_photo_from_file),
                onClick = {
                    if (!enableScreenshotImport && !isImporting) {
                        // Same guard as the import card: ignored while an import runs or while
                        // enableScreenshotImport is true.
                        onImportFromFileClick()
                    }
                }
            )

            androidx.compose.foundation.layout.Spacer(
                modifier = Modifier.height(16.dp)
            )

            // Export Photo Data button with status display
            ImportActionCard(
                stringResource(R.string.btn_export_photo_data),
                onClick = {
                    if (!enableScreenshotImport && !isImporting) {
                        // This card's loading state follows enableScreenshotImport, not
                        // isImporting. While that flag is true, the card shows the exporting text
                        // at half alpha and its click is disabled.
                        onExportClick()
                    }
                },
                isLoading = enableScreenshotImport,
                loadingText = stringResource(R.string.exporting_photos)
            )

            androidx.compose.foundation.layout.Spacer(
                modifier = Modifier.height(16.dp)
            )

            // Clear Photo Data button
            ImportActionCard(
                stringResource(R.string.btn_clear_photo_data),
                onClick = {
                    showClearDialog = true
                },
                textColor = DangerColor
            )

            // The 120dp bottom gap lets the last card scroll above the overlaid close button,
            // which sits 50dp from the bottom edge.
            androidx.compose.foundation.layout.Spacer(
                modifier = Modifier.height(120.dp)
            )
        }

        // Drawn after the column in the Box, so it sits on top of the scrolled content at the
        // bottom center.
        BottomCloseButton(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 50.dp),
            text = stringResource(R.string.btn_back),
            onClick = onBackClick
        )
    }
}

/**
 * Tappable row card. With isLoading true the click is disabled and the text drops to 50% alpha.
 * For example, the import card passes no loadingText, so while importing it keeps its own label,
 * only dimmed.
 */
@Composable
fun ImportActionCard(
    text: String,
    onClick: () -> Unit,
    textColor: Color = Color.White,
    isLoading: Boolean = false,
    loadingText: String? = null
) {
    // Passing enabled = !isLoading to clickable means a loading card ignores taps, even though
    // some callers also guard inside onClick.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 60.dp)
            .clickable(enabled = !isLoading) { onClick() },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E2A3A))
    ) {
        // The inner Box repeats the 60dp minimum height so the text is vertically centered across
        // the full card height, with 16dp side padding.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 60.dp)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // While loading, the loading text replaces the label when one is given
            Text(
                text = if (isLoading && loadingText != null) loadingText else text,
                color = if (isLoading) textColor.copy(alpha = 0.5f) else textColor,
                fontSize = 16.sp
            )
        }
    }
}
