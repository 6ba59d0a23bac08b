/*
 * Renders the second onboarding page, where the user grants location access, opens auto-start and
 * battery-optimization settings, and imports photos, with previous and skip links at the bottom.
 * Its state lives in remembered Compose values that are read once on first composition and then
 * changed only by the button handlers and the activity-result callbacks. Each of the three
 * settings buttons goes through a handle function. When the device manufacturer matched a known
 * key, that function first shows PermissionGuideDialog and parks the real action in pendingAction
 * until the user confirms. The photo import asks for media permissions suited to the API level,
 * then runs the import in a coroutine while isImporting locks the button.
 */
package com.belsaren.android.footprint.ui.components.guideScreen

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.keepalive.AutoStartManager
import com.belsaren.android.footprint.ui.components.PermissionGuideDialog
import com.belsaren.android.footprint.utils.PermissionManager
import kotlinx.coroutines.launch
import theme.GuideColors

/**
 * Holds no Compose state itself: every state value is created inside Content, so it belongs to the
 * composition rather than to the class instance. permissionManager supplies the location check,
 * the activity used for runtime requests and the slot for the result callback.
 */
class SecondGuidePageContent(
    private val permissionManager: PermissionManager,
    private val onPreviousClick: () -> Unit,
    private val onSkipClick: () -> Unit
) {

    /**
     * Builds the whole page. The local functions below close over the remembered state values, so
     * they must stay inside this composable body to see the same state the buttons read.
     */
    @Composable
    fun Content() {
        val context = LocalContext.current
        // Looked up once and reused for the initial battery check and again inside
        // requestIgnoreBatteryOptimizations.
        val powerManager = remember {
            context.getSystemService(Context.POWER_SERVICE) as PowerManager
        }
        val autoStartManager = remember { AutoStartManager(context) }
        // Read once on first composition. After that, only the callback installed in
        // requestLocationPermission changes it, so the location button tracks results delivered
        // through permissionManager.
        val hasLocationPerm = remember { mutableStateOf(permissionManager.hasLocationPermissions()) }
        // Chooses the image permission by API level: 33 and above check READ_MEDIA_IMAGES, and
        // older releases check READ_EXTERNAL_STORAGE. The import callbacks later set it to true,
        // and it is also handed to both import functions.
        val hasMediaPerm = remember {
            mutableStateOf(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_MEDIA_IMAGES
                    ) == PackageManager.PERMISSION_GRANTED
                } else {
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                }
            )
        }

        // Starts false in every new composition, because no system query feeds it. tryManualStart
        // sets it once the settings screen opened without throwing.
        val autoStartSet = remember { mutableStateOf(false) }
        // The initial value comes from the system, so the battery button already shows as done
        // when the app is exempt before the page opens.
        val batteryChecked =
            remember { mutableStateOf(powerManager.isIgnoringBatteryOptimizations(context.packageName)) }
        val showDialog = remember { mutableStateOf(false) }
        // Code passed as index to PermissionGuideDialog: 1 for location, 2 for auto-start and 3
        // for battery, as set by the three handle functions.
        val dialogType = remember { mutableStateOf(0) }
        // Holds the action the dialog runs on confirm. Cancelling leaves it in place, and the next
        // handle call overwrites it, so a stale action never runs without its dialog being shown
        // again first.
        val pendingAction = remember { mutableStateOf<() -> Unit>({}) }
        val skipAvailable = remember { mutableStateOf(false) }

        // Runs once after the first composition. From the following recomposition on,
        // shouldShowSkip is true whatever the location state.
        LaunchedEffect(Unit) {
            skipAvailable.value = true
        }

        // Matches the lowercased manufacturer by substring, in branch order, and the first match
        // wins; two of the substrings share one key. With no match the key is empty, and every
        // isNotEmpty check below then skips the guide dialog and runs the action directly.
        val brandKey = remember {
            val manu = Build.MANUFACTURER.lowercase()
            when {
                manu.contains("xiaomi") -> "xiaomi"
                manu.contains("oppo") -> "oppo"
                manu.contains("vivo") -> "vivo"
                manu.contains("huawei") || manu.contains("honor") -> "huawei"

                else -> ""
            }
        }

        // Evaluated during composition, so it is recomputed whenever either of the two state
        // values changes.
        val shouldShowSkip = hasLocationPerm.value || skipAvailable.value

        // Does nothing once hasLocationPerm is true. The callback is installed before any request,
        // so a result arriving later, through whatever invokes onPermissionResult, lands in
        // hasLocationPerm.
        fun requestLocationPermission() {
            if (!hasLocationPerm.value) {
                permissionManager.onPermissionResult = { isGranted ->
                    hasLocationPerm.value = isGranted
                }
                // If permissionManager already reports access, the callback just installed is
                // fired with true at once, and no system dialog is raised.
                if (permissionManager.hasLocationPermissions()) {
                    permissionManager.onPermissionResult?.invoke(true)
                } else {
                    // Collects only the permissions still missing, checked against
                    // permissionManager.activity. For example, on API 33 with fine location denied
                    // and coarse location granted, the list holds just ACCESS_FINE_LOCATION.
                    val needs = mutableListOf<String>()
                    if (ContextCompat.checkSelfPermission(
                            permissionManager.activity,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) needs.add(Manifest.permission.ACCESS_FINE_LOCATION)
                    if (ContextCompat.checkSelfPermission(
                            permissionManager.activity,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) needs.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                    // The foreground-service location permission exists only from API 34, so older
                    // releases skip this check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        if (ContextCompat.checkSelfPermission(
                                permissionManager.activity,
                                Manifest.permission.FOREGROUND_SERVICE_LOCATION
                            ) != PackageManager.PERMISSION_GRANTED
                        ) needs.add(Manifest.permission.FOREGROUND_SERVICE_LOCATION)
                    }
                    // Missing permissions are requested on the activity with request code 1001.
                    // When every foreground permission is already held, the flow moves on to
                    // permissionManager.requestBackgroundLocation instead.
                    if (needs.isNotEmpty()) {
                        ActivityCompat.requestPermissions(
                            permissionManager.activity,
                            needs.toTypedArray(),
                            1001
                        )
                    } else {
                        permissionManager.requestBackgroundLocation()
                    }
                }
            }
        }

        // Marks the button done as soon as the settings screen opened, not when the user actually
        // changed anything there. A throw from openAutoStartSettings is caught, so the click never
        // crashes the page.
        fun tryManualStart() {
            try {
                autoStartManager.openAutoStartSettings()
                autoStartSet.value = true
            } catch (_: Exception) {
                // On failure the flag is cleared, so the button does not show the setting as done.
                autoStartSet.value = false
            }
        }

        // An app that is already exempt is sent to its app details page; otherwise the system
        // exemption request is raised for this package. batteryChecked turns true right after
        // startActivity returns, before the user answers.
        fun requestIgnoreBatteryOptimizations() {
            try {
                val intent = Intent()
                val packageName = context.packageName
                if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = android.net.Uri.fromParts("package", packageName, null)
                } else {
                    intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                    intent.data = android.net.Uri.fromParts("package", packageName, null)
                }
                context.startActivity(intent)
                batteryChecked.value = true
            } catch (_: Exception) {
                // If the first intent cannot be started, the app details page is tried instead.
                // batteryChecked is left unchanged on this path, and a second failure is swallowed
                // so the click cannot crash the page.
                try {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data =
                        android.net.Uri.fromParts("package", context.packageName, null)
                    context.startActivity(intent)
                } catch (_: Exception) {
                }
            }
        }

        // Hides the dialog and runs the action parked by the most recent handle call. If nothing
        // was parked yet, the initial empty lambda runs.
        fun onDialogConfirm() {
            showDialog.value = false
            pendingAction.value()
        }

        // Only hides the dialog. The parked action is never run from here and is replaced by the
        // next handle call.
        fun onDialogCancel() {
            showDialog.value = false
        }

        // With a matched brand, the guide dialog of type 2 comes first and tryManualStart runs
        // only on confirm. With an empty key, the settings screen opens at once.
        fun handleManualStart() {
            val action = {
                tryManualStart()
            }
            if (brandKey.isNotEmpty()) {
                dialogType.value = 2
                pendingAction.value = action
                showDialog.value = true
            } else {
                action()
            }
        }

        // Unlike the other two handlers, this one skips the dialog once location is granted. The
        // action then runs and returns at once, because requestLocationPermission checks the same
        // flag.
        fun handleLocationPermission() {
            val action = { requestLocationPermission() }
            if (brandKey.isNotEmpty() && !hasLocationPerm.value) {
                dialogType.value = 1
                pendingAction.value = action
                showDialog.value = true
            } else {
                action()
            }
        }

        // Same dialog-then-action pattern with type 3. Every click opens settings again, even
        // after batteryChecked is already true.
        fun handleBatteryOptimization() {
            val action = {
                requestIgnoreBatteryOptimizations()
            }
            if (brandKey.isNotEmpty()) {
                dialogType.value = 3
                pendingAction.value = action
                showDialog.value = true
            } else {
                action()
            }
        }

        // The manufacturer key and index choose what PermissionGuideDialog shows. Both of its
        // callbacks close it, and only onGoToSettings runs the parked action.
        if (showDialog.value) {
            PermissionGuideDialog(
                manufacturer = brandKey,
                index = dialogType.value,
                onDismiss = { onDialogCancel() },
                onGoToSettings = { onDialogConfirm() }
            )
        }

        // Full-screen box that paints the page's fixed background colour behind every child.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF161E32))
        ) {
            // SpaceBetween keeps the title at the top and the navigation row at the bottom, with
            // the scrolling middle column between them.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 24.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(80.dp))

                Text(
                    text = stringResource(R.string.guide_usage_title),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(bottom = 28.dp)
                )

                // weight(1f) gives this column all the height left after the title and the
                // navigation row. verticalScroll lets its content exceed that height without
                // pushing the bottom row off screen.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                ) {
                    Text(
                        text = stringResource(R.string.guide_usage_desc_1),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 24.sp
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    Text(
                        text = stringResource(R.string.guide_usage_desc_2),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 24.sp
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each permission explanation is built from three string resources, with
                        // the middle part drawn bold in the accent colour.
                        Text(
                            text = buildAnnotatedString {
                                append(stringResource(R.string.guide_perm_loc_prefix))
                                withStyle(
                                    SpanStyle(
                                        color = GuideColors.Accent,
                                        fontWeight = FontWeight.Bold
                                    )
                                ) {
                                    append(stringResource(R.string.guide_perm_loc_highlight))
                                }
                                append(stringResource(R.string.guide_perm_loc_suffix))
                            },
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal
                        )
                    }

                    Spacer(modifier = Modifier.height(12.dp))

                    // isGranted reads the state value, so the button updates as soon as the
                    // permission callback changes hasLocationPerm.
                    PermissionButton(
                        text = stringResource(R.string.guide_perm_loc_btn),
                        isGranted = hasLocationPerm.value,
                        onClick = { handleLocationPermission() }
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = buildAnnotatedString {
                                append(stringResource(R.string.guide_perm_autostart_prefix))
                                withStyle(
                                    SpanStyle(
                                        color = GuideColors.Accent,
                                        fontWeight = FontWeight.Bold
                                    )
                                ) {
                                    append(stringResource(R.string.guide_perm_autostart_highlight))
                                }
                                append(stringResource(R.string.guide_perm_autostart_suffix))
                            },
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // Shows done once tryManualStart succeeded. The flag lives only in this
                    // composition, so a fresh composition shows the button undone again.
                    PermissionButton(
                        text = stringResource(R.string.guide_perm_autostart_btn),
                        isGranted = autoStartSet.value,
                        onClick = { handleManualStart() }
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = buildAnnotatedString {
                                append(stringResource(R.string.guide_perm_battery_prefix))
                                withStyle(
                                    SpanStyle(
                                        color = GuideColors.Accent,
                                        fontWeight = FontWeight.Bold
                                    )
                                ) {
                                    append(stringResource(R.string.guide_perm_battery_highlight))
                                }
                                append(stringResource(R.string.guide_perm_battery_suffix))
                            },
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // Reflects either the initial system check or a successful start of a settings
                    // screen in requestIgnoreBatteryOptimizations.
                    PermissionButton(
                        text = stringResource(R.string.guide_perm_battery_btn),
                        isGranted = batteryChecked.value,
                        onClick = { handleBatteryOptimization() }
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    Text(
                        text = stringResource(R.string.import_photo_desc),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 24.sp
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    Spacer(modifier = Modifier.height(8.dp))

                    // The scope is tied to this composition. An import still running when the page
                    // leaves composition is cancelled, and its finally block then clears
                    // isImporting.
                    val coroutineScope = rememberCoroutineScope()
                    val isImporting = remember { mutableStateOf(false) }
                    // Holds the URIs picked in photoPickerLauncher while the media location
                    // request is pending, because that permission callback receives only the grant
                    // result.
                    val pendingUris = remember { mutableStateOf<List<Uri>>(emptyList()) }

                    // The import goes on whether or not media location access was granted
                    val mediaLocationPermLauncher = rememberLauncherForActivityResult(
                        ActivityResultContracts.RequestPermission()
                    ) { _ ->
                        val uris = pendingUris.value
                        // Cleared before the import starts, so each picked selection is consumed
                        // exactly once, whatever the user answered about media location.
                        pendingUris.value = emptyList()
                        if (uris.isNotEmpty()) {
                            // Set before the launch, so a click arriving before the coroutine
                            // starts is already turned away by the click handler.
                            isImporting.value = true
                            coroutineScope.launch {
                                try {
                                    // hasMediaPerm becomes true only when this call returns
                                    // without throwing. The finally block clears isImporting on
                                    // success, failure or cancellation.
                                    GuideMediaLocationPermLauncher(context, uris, hasMediaPerm, isImporting)
                                    hasMediaPerm.value = true
                                } finally {
                                    isImporting.value = false
                                }
                            }
                        }
                    }

                    // Picking nothing returns an empty list and ends the flow here. Otherwise the
                    // picked URIs are parked, and ACCESS_MEDIA_LOCATION is requested before the
                    // import runs.
                    val photoPickerLauncher = rememberLauncherForActivityResult(
                        ActivityResultContracts.PickMultipleVisualMedia()
                    ) { uris ->
                        if (uris.isNotEmpty()) {
                            pendingUris.value = uris
                            mediaLocationPermLauncher.launch(Manifest.permission.ACCESS_MEDIA_LOCATION)
                        }
                    }

                    // all over the result map requires every requested permission to be granted.
                    // For example, on API 33 with images granted and media location denied, the
                    // toast is shown and nothing is imported.
                    val photoPermissionLauncher = rememberLauncherForActivityResult(
                        ActivityResultContracts.RequestMultiplePermissions()
                    ) { permissions ->
                        if (permissions.values.all { it }) {
                            isImporting.value = true
                            coroutineScope.launch {
                                try {
                                    // Here hasMediaPerm is set before the call, so it stays true
                                    // even if the import throws.
                                    hasMediaPerm.value = true
                                    PhotoPermissionLauncher(context, hasMediaPerm, isImporting)
                                } finally {
                                    isImporting.value = false
                                }
                            }
                        } else {
                            Toast.makeText(
                                context,
                                R.string.import_photo_permission_denied,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    // Selects which flow the click handler below starts: the photo picker, or a
                    // runtime permission request followed by PhotoPermissionLauncher.
                    val usePhotoPicker = false

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .background(GuideColors.Accent, RoundedCornerShape(8.dp))
                            .clickable {
                                // While an import runs, a click only shows a short toast and
                                // starts no second request.
                                if (!isImporting.value) {
                                    if (usePhotoPicker) {
                                        photoPickerLauncher.launch(
                                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                                        )
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        // API 33 and above ask for READ_MEDIA_IMAGES together with
                                        // ACCESS_MEDIA_LOCATION, and API 29 to 32 ask for
                                        // READ_EXTERNAL_STORAGE in its place. Below 29 only
                                        // storage is requested, since ACCESS_MEDIA_LOCATION exists
                                        // from API 29.
                                        photoPermissionLauncher.launch(
                                            arrayOf(
                                                Manifest.permission.READ_MEDIA_IMAGES,
                                                Manifest.permission.ACCESS_MEDIA_LOCATION
                                            )
                                        )
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        photoPermissionLauncher.launch(
                                            arrayOf(
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.ACCESS_MEDIA_LOCATION
                                            )
                                        )
                                    } else {
                                        photoPermissionLauncher.launch(
                                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        )
                                    }
                                } else {
                                    Toast.makeText(
                                        context,
                                        R.string.importing_photos,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                            .padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // While isImporting is true, the label is swapped for a spinner and
                        // progress text, so the button itself shows the import state.
                        if (isImporting.value) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = Color.White,
                                strokeWidth = 2.dp
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            Text(
                                text = stringResource(R.string.importing_photos),
                                color = Color.White.copy(alpha = 0.8f),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium
                            )
                        } else {
                            Text(
                                text = stringResource(R.string.import_photo_title),
                                color = Color.White,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(44.dp))

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 44.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Always shown, and hands navigation straight to the onPreviousClick callback
                    // from the constructor.
                    Text(
                        text = stringResource(R.string.guide_btn_prev),
                        color = Color.White.copy(alpha = 0.7f),
                        fontSize = 16.sp,
                        modifier = Modifier.clickable {
                            onPreviousClick()
                        }
                    )

                    // The skip link calls onSkipClick directly, without checking location,
                    // auto-start, battery or media state.
                    if (shouldShowSkip) {
                        Text(
                            text = stringResource(R.string.guide_btn_skip),
                            color = GuideColors.Accent,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                            modifier = Modifier.clickable { onSkipClick() }
                        )
                    }
                }
            }
        }
    }
}
