@file:JvmName("TrainImportActivityKt")

package com.belsaren.android.footprint

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.belsaren.android.footprint.Manager.CallbackDispatcher
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.TrainOcrCallback
import com.belsaren.android.footprint.model.TrainImportHistoryRealmModel
import com.belsaren.android.footprint.ui.components.wheel.showDateTimePicker
import app.browser.GmsAvailability
import io.realm.kotlin.ext.query
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.map
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import theme.AccentColor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun HistoryItem(history: TrainImportHistoryRealmModel, onClick: () -> Unit, onDelete: () -> Unit) {
    // Padding comes before clickable, so the gap between cards does not respond to taps.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 6.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.05f))
    ) {
        HistoryItemContent(history, onDelete)
    }
}

@Composable
fun TimeSelector(title: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth(0.75f)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White.copy(alpha = 0.05f))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = 14.sp
        )
        Icon(
            imageVector = Icons.Filled.DateRange,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.White.copy(alpha = 0.4f)
        )
    }
}

@Composable
fun TrainImportScreen(onBack: () -> Unit) {
    val context: Context = LocalContext.current
    val focusManager: FocusManager = LocalFocusManager.current
    val coroutineScope: CoroutineScope = rememberCoroutineScope()
    // The RealmModelManager instance is looked up once and kept across recompositions.
    val realm = remember { RealmModelManager.getInstance().realm }
    val startStationInput = remember { mutableStateOf("") }
    val endStationInput = remember { mutableStateOf("") }
    val startTimestamp = remember { mutableStateOf<Long?>(null) }
    val endTimestamp = remember { mutableStateOf<Long?>(null) }
    val selectedStartStation = remember { mutableStateOf<Any?>(null) }
    val selectedEndStation = remember { mutableStateOf<Any?>(null) }
    val startSuggestions = remember { mutableStateOf(emptyList<Any>()) }
    val endSuggestions = remember { mutableStateOf(emptyList<Any>()) }
    val focusedField = remember { mutableStateOf<Any?>(null) }
    val showMenu = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val showStartTimePicker = remember { mutableStateOf(false) }
    val showEndTimePicker = remember { mutableStateOf(false) }
    // TRUEPREDICATE matches every history row; the flow re-emits on each change, and the list
    // stays empty until the first emission.
    val historyState = realm.query<TrainImportHistoryRealmModel>("TRUEPREDICATE")
        .asFlow()
        .map { it.list }
        .collectAsState(initial = emptyList())
    // Target of the camera capture, set before the picture is taken
    val cameraImageUri = remember { mutableStateOf<Uri?>(null) }
    // GetContent returns null when the user backs out, and nothing is recognised in that case.
    val pickImageLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            recognizeImage(
                context, isLoading, coroutineScope, startTimestamp, focusManager, focusedField,
                startStationInput, selectedStartStation, endStationInput, selectedEndStation, uri
            )
        }
    }
    // TakePicture writes into the uri handed over at launch and reports only success, so the image
    // is read back from cameraImageUri; a cancelled or failed capture does nothing.
    val takePhotoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success: Boolean ->
        val uri = cameraImageUri.value
        if (success && uri != null) {
            recognizeImage(
                context, isLoading, coroutineScope, startTimestamp, focusManager, focusedField,
                startStationInput, selectedStartStation, endStationInput, selectedEndStation, uri
            )
        }
    }
    val selectStartStationMessage = stringResource(R.string.train_toast_select_start_station)
    val selectEndStationMessage = stringResource(R.string.train_toast_select_end_station)
    val selectTimeMessage = stringResource(R.string.train_toast_select_time)
    val invalidTimeMessage = stringResource(R.string.train_toast_invalid_time)
    val deletedMessage = stringResource(R.string.train_toast_deleted)
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 40.dp, end = 16.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.train_import_title),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 30.dp),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Box {
                IconButton(
                    onClick = { showMenu.value = true },
                    modifier = Modifier.size(30.dp)
                ) {
                    ImportMenuIcon()
                }
                DropdownMenu(
                    expanded = showMenu.value,
                    onDismissRequest = { showMenu.value = false },
                    modifier = Modifier.background(Color(0xFF1E1E1E))
                ) {
                    ImportMenuItems(pickImageLauncher, context, takePhotoLauncher, showMenu, cameraImageUri)
                }
            }
        }
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.08f))
        ) {
            TrainImportForm(
                context, startStationInput, selectedStartStation, startSuggestions, focusedField,
                focusManager, startTimestamp, showStartTimePicker, endStationInput, selectedEndStation,
                endSuggestions, endTimestamp, showEndTimePicker
            )
        }
        Button(
            onClick = remember(context, selectStartStationMessage, selectEndStationMessage, selectTimeMessage, invalidTimeMessage) {
                ImportButtonClickHandler(
                    context, selectStartStationMessage, selectEndStationMessage, selectTimeMessage,
                    invalidTimeMessage, selectedStartStation, selectedEndStation, startTimestamp,
                    endTimestamp, startStationInput, endStationInput
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .height(50.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = AccentColor.copy(alpha = 0.9f))
        ) {
            ImportButtonLabel()
        }
        Spacer(modifier = Modifier.height(30.dp))
        Text(
            text = stringResource(R.string.train_import_history_title),
            modifier = Modifier.padding(start = 25.dp),
            color = Color.White.copy(alpha = 0.5f),
            fontSize = 14.sp
        )
        Spacer(modifier = Modifier.height(10.dp))
        LazyColumn(
            modifier = Modifier.weight(1f),
            content = remember(historyState, context, coroutineScope, realm, deletedMessage) {
                HistoryListContent(historyState, context, coroutineScope, realm, deletedMessage)
            }
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp, bottom = 20.dp),
            contentAlignment = Alignment.Center
        ) {
            OutlinedButton(
                onClick = onBack,
                modifier = Modifier
                    .width(100.dp)
                    .height(35.dp),
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.outlinedButtonColors(containerColor = Color.Transparent),
                border = BorderStroke(1.dp, AccentColor.copy(alpha = 0.6f))
            ) {
                BackButtonLabel()
            }
        }
    }
    if (isLoading.value) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f)),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = AccentColor)
        }
    }
    val timeZone = TimeZone.currentSystemDefault()
    // Both pickers work in the current system time zone, so what is shown and what is stored agree
    // on the same device.
    val startDateTime = if (startTimestamp.value != null) {
        Instant.fromEpochSeconds(startTimestamp.value!!).toLocalDateTime(timeZone)
    } else {
        Clock.System.now().toLocalDateTime(timeZone)
    }
    showDateTimePicker(
        showStartTimePicker.value,
        startDateTime,
        { dateTime ->
            startTimestamp.value = dateTime.toInstant(timeZone).epochSeconds
            showStartTimePicker.value = false
        },
        { showStartTimePicker.value = false }
    )
    // The end picker starts from the end time, else from the start time, else from now
    val endDateTime = if (endTimestamp.value != null) {
        Instant.fromEpochSeconds(endTimestamp.value!!).toLocalDateTime(timeZone)
    } else if (startTimestamp.value != null) {
        Instant.fromEpochSeconds(startTimestamp.value!!).toLocalDateTime(timeZone)
    } else {
        Clock.System.now().toLocalDateTime(timeZone)
    }
    showDateTimePicker(
        showEndTimePicker.value,
        endDateTime,
        { dateTime ->
            endTimestamp.value = dateTime.toInstant(timeZone).epochSeconds
            showEndTimePicker.value = false
        },
        { showEndTimePicker.value = false }
    )
}

/**
 * isLoading goes true before any early return, so every exit below has to reach onComplete, which
 * is handed isLoading; the GMS and InputImage failure paths pass null as the result.
 */
fun recognizeImage(
    context: Context,
    isLoading: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    startTimestamp: MutableState<Long?>,
    focusManager: FocusManager,
    focusedField: MutableState<Any?>,
    startStationInput: MutableState<String>,
    selectedStartStation: MutableState<Any?>,
    endStationInput: MutableState<String>,
    selectedEndStation: MutableState<Any?>,
    imageUri: Uri
) {
    isLoading.value = true
    val onComplete = ObservationHolder(
        coroutineScope, context,
        startTimestamp, focusManager, focusedField, startStationInput,
        selectedStartStation, endStationInput,
        selectedEndStation, isLoading
    )

    // Without Google Play services, ML Kit text recognition is not attempted at all, so the user
    // sees no system prompt, and the caller still gets a null result.
    if (!GmsAvailability.isAvailable(context)) {
        Log.e(
            "TrainOCRManager",
            "GMS is not available, skipping OCR recognition to avoid system prompts"
        )
        onComplete.invoke(null)
        return
    }

    try {
        // Reading the picked or captured uri can throw, for example when the file is unreadable;
        // the catch below turns that into a null result instead of leaving the spinner up.
        val image = InputImage.fromFilePath(context, imageUri)
        val task = TextRecognition.getClient(V0.a_2()).process(image)
        // The success listener runs on the main-thread executor because its result ends up in
        // Compose state; a Task listener added without an executor, like the failure one below,
        // also runs on the main thread.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, TrainOcrCallback(CallbackDispatcher(onComplete, 3)))
        task.addOnFailureListener(TrainOcrCallback(onComplete))
    } catch (e: Exception) {
        Log.e("TrainOCRManager", "Failed to create InputImage", e)
        onComplete.invoke(null)
    }
}

/**
 * Timestamps here are epoch seconds, as stored by the pickers, so they are scaled to the
 * milliseconds Date expects: 90 becomes 90000. The output uses the device's default time zone.
 */
fun formatTimestamp(timestampSeconds: Long): String {
    // A new SimpleDateFormat per call, since instances are not thread-safe and must not be shared.
    val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())
    return sdf.format(Date(timestampSeconds * 1000))
}
