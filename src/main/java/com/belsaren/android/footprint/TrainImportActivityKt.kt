/*
 * Builds the train-journey import screen: station fields with suggestion lists, start and end
 * times chosen in bottom-sheet pickers, reading a ticket from a photo, a preview button and a
 * Realm-backed history list. All input state lives in MutableState objects created once in
 * TrainImportScreen and passed by reference to helpers, so a helper's write shows up directly on
 * the screen. A gallery pick or camera capture goes to recognizeImage, which runs ML Kit's Chinese
 * text recognizer and hands the parsed ticket to ObservationHolder. ObservationHolder sets the
 * start time and launches processOCRImage for the stations. Times are held as epoch seconds and
 * turned into local date-times in the device's zone only for the pickers.
 */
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.MoreVert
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
import androidx.compose.runtime.getValue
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
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import android.widget.Toast
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.TrainImportManager.StationSuggestion
import com.belsaren.android.footprint.Manager.TrainOCRResult
import com.belsaren.android.footprint.Manager.TrainOcrCallback
import com.belsaren.android.footprint.Manager.parseTrainTicket
import com.belsaren.android.footprint.model.TrainImportHistoryRealmModel
import com.belsaren.android.footprint.ui.components.wheel.BottomSheetDateTimePicker
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import model.DateTimeSelection
import app.browser.GmsAvailability
import io.realm.kotlin.ext.query
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toJavaLocalDateTime
import kotlinx.datetime.toKotlinLocalDateTime
import kotlinx.datetime.toLocalDateTime
import theme.AccentColor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A history row: the whole card reacts to onClick, while onDelete is passed into the inner content
 * rather than bound to the card.
 */
@Composable
fun HistoryItem(history: TrainImportHistoryRealmModel, onClick: () -> Unit, onDelete: () -> Unit) {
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

/**
 * A clickable field that shows a time label with a calendar icon. The row spans 75% of the
 * available width, and the weighted text takes the rest of the row so the icon stays at the right
 * edge.
 */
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

/**
 * Hosts the whole import screen and owns all of its state. Every piece of state is created with
 * remember, so helpers and callbacks receive the same MutableState instances on each recomposition
 * and read current values through them. Recognition from a photo, the preview button, the history
 * actions and the two time pickers all write into this shared state.
 */
@Composable
fun TrainImportScreen(onBack: () -> Unit) {
    val context: Context = LocalContext.current
    val focusManager: FocusManager = LocalFocusManager.current
    val coroutineScope: CoroutineScope = rememberCoroutineScope()
    // Taken once per composition; it also serves as the key for historyFlow and is passed to the
    // delete action.
    val realm = remember { RealmModelManager.getInstance().realm }
    val startStationInput = remember { mutableStateOf("") }
    val endStationInput = remember { mutableStateOf("") }
    val startTimestamp = remember { mutableStateOf<Long?>(null) }
    // Epoch seconds, or null until a time is picked in a picker or read from a ticket.
    val endTimestamp = remember { mutableStateOf<Long?>(null) }
    // The chosen stations' positions (WGS-84); null until a suggestion is picked.
    val selectedStartStation = remember { mutableStateOf<LatLng?>(null) }
    val selectedEndStation = remember { mutableStateOf<LatLng?>(null) }
    val startSuggestions = remember { mutableStateOf(emptyList<StationSuggestion>()) }
    val endSuggestions = remember { mutableStateOf(emptyList<StationSuggestion>()) }
    // Which suggestion list is open: "start", "end" or null.
    val focusedField = remember { mutableStateOf<String?>(null) }
    val showMenu = remember { mutableStateOf(false) }
    // Set to true by recognizeImage and set back to false on each result path, either in
    // ObservationHolder or later by processOCRImage. While it is true, the dimmed overlay with a
    // spinner is drawn.
    val isLoading = remember { mutableStateOf(false) }
    val showStartTimePicker = remember { mutableStateOf(false) }
    val showEndTimePicker = remember { mutableStateOf(false) }
    // TRUEPREDICATE matches every history row; the flow re-emits on each change, newest first,
    // and the list stays empty until the first emission.
    val historyFlow = remember(realm) {
        // Wrapping the query in remember(realm) builds the query flow once per realm instance.
        // Without it, each recomposition would create a new flow and collectAsState would restart
        // collection.
        realm.query<TrainImportHistoryRealmModel>("TRUEPREDICATE").asFlow().mapToSortedHistories()
    }
    val historyState = historyFlow.collectAsState(initial = emptyList())
    // Target of the camera capture, set before the picture is taken
    val cameraImageUri = remember { mutableStateOf<Uri?>(null) }
    // GetContent hands back null when the user backs out, so recognition starts only for a real
    // pick.
    val pickImageLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            recognizeImage(
                context, isLoading, coroutineScope, startTimestamp, focusManager, focusedField,
                startStationInput, selectedStartStation, endStationInput, selectedEndStation, uri
            )
        }
    }
    // TakePicture reports only a Boolean, so the image is read back from cameraImageUri, the
    // location the capture was given. A cancelled or failed capture does nothing.
    val takePhotoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success: Boolean ->
        val uri = cameraImageUri.value
        if (success && uri != null) {
            recognizeImage(
                context, isLoading, coroutineScope, startTimestamp, focusManager, focusedField,
                startStationInput, selectedStartStation, endStationInput, selectedEndStation, uri
            )
        }
    }
    // stringResource can only be called during composition, so the toast texts are resolved here
    // and passed to the click handler as plain strings.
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
                    Icon(Icons.Filled.MoreVert, contentDescription = null, tint = Color.White)
                }
                DropdownMenu(
                    expanded = showMenu.value,
                    onDismissRequest = { showMenu.value = false },
                    modifier = Modifier.background(Color(0xFF1E1E1E))
                ) {
                    TrainImportScreenDropdownContent(context, showMenu, cameraImageUri, takePhotoLauncher, pickImageLauncher)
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
            // The call returns a function, which is then invoked with the Card's column scope as
            // its argument. This lays the station and time fields out inside the card.
            TrainImportColumnContent(
                context, startStationInput, selectedStartStation, startSuggestions, focusedField,
                focusManager, startTimestamp, showStartTimePicker, endStationInput, selectedEndStation,
                endSuggestions, endTimestamp, showEndTimePicker
            )(this)
        }
        Button(
            onClick = remember(context, selectStartStationMessage, selectEndStationMessage, selectTimeMessage, invalidTimeMessage) {
                ImportPreviewLauncher(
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
            Text(text = stringResource(R.string.train_preview_button), color = Color.White, fontSize = 16.sp)
        }
        Spacer(modifier = Modifier.height(30.dp))
        Text(
            text = stringResource(R.string.train_import_history_title),
            modifier = Modifier.padding(start = 25.dp),
            color = Color.White.copy(alpha = 0.5f),
            fontSize = 14.sp
        )
        Spacer(modifier = Modifier.height(10.dp))
        LazyColumn(modifier = Modifier.weight(1f)) {
            // Keying by importId keeps each row's identity when the newest-first list changes, for
            // example when a new import is added at the top or a row is deleted.
            items(historyState.value, key = { it.importId }) { history ->
                HistoryItem(
                    history,
                    OpenHistoryAction(context, history),
                    DeleteHistoryAction(coroutineScope, context, realm, history, deletedMessage)
                )
            }
        }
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
                Text(text = stringResource(R.string.btn_back), color = Color.White, fontSize = 14.sp)
            }
        }
    }
    // Drawn after the main column, so the dimmed layer and spinner sit on top of the screen
    // content.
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
    // One zone is used both to build picker values and to convert picked values back. For example,
    // 08:30 picked in UTC+8 is stored as the instant 00:30 UTC and shows 08:30 again when the
    // picker reopens.
    val timeZone = TimeZone.currentSystemDefault()
    // The start picker opens on the chosen start time, or on the current moment if none is set
    // yet.
    val startDateTime = if (startTimestamp.value != null) {
        Instant.fromEpochSeconds(startTimestamp.value!!).toLocalDateTime(timeZone)
    } else {
        Clock.System.now().toLocalDateTime(timeZone)
    }
    // The picker is always composed, and its visibility follows showStartTimePicker. Confirming
    // stores the picked time and closes the picker; dismissing only closes it and leaves
    // startTimestamp unchanged.
    BottomSheetDateTimePicker(
        showStartTimePicker.value,
        DateTimeSelection(startDateTime.toJavaLocalDateTime()),
        { dateTime ->
            startTimestamp.value = dateTime.toKotlinLocalDateTime().toInstant(timeZone).epochSeconds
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
    // Same pattern as the start picker, writing endTimestamp. No ordering against the start time
    // is checked here.
    BottomSheetDateTimePicker(
        showEndTimePicker.value,
        DateTimeSelection(endDateTime.toJavaLocalDateTime()),
        { dateTime ->
            endTimestamp.value = dateTime.toKotlinLocalDateTime().toInstant(timeZone).epochSeconds
            showEndTimePicker.value = false
        },
        { showEndTimePicker.value = false }
    )
}

/**
 * Reads a ticket image and routes every outcome to one ObservationHolder. It shows the loading
 * overlay first, then either skips recognition when Google Play services is missing or runs ML
 * Kit's Chinese text recognizer on the image. Each path ends in exactly one onComplete call, which
 * receives the parsed ticket or null. A null result clears the loading state and shows the failure
 * toast.
 */
fun recognizeImage(
    context: Context,
    isLoading: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    startTimestamp: MutableState<Long?>,
    focusManager: FocusManager,
    focusedField: MutableState<String?>,
    startStationInput: MutableState<String>,
    selectedStartStation: MutableState<LatLng?>,
    endStationInput: MutableState<String>,
    selectedEndStation: MutableState<LatLng?>,
    imageUri: Uri
) {
    isLoading.value = true
    // The handler is built before any check, so the early return, the exception path and both task
    // listeners all finish through it and end the loading state.
    val onComplete = ObservationHolder(
        coroutineScope, context,
        startTimestamp, focusManager, focusedField, startStationInput,
        selectedStartStation, endStationInput,
        selectedEndStation, isLoading
    )

    // Checked before touching ML Kit. Without Google Play services the image is treated as
    // unreadable, with no recognition attempt.
    if (!GmsAvailability.isAvailable(context)) {
        Log.e(
            "TrainOCRManager",
            "GMS is not available, skipping OCR recognition to avoid system prompts"
        )
        onComplete.invoke(null)
        return
    }

    try {
        // fromFilePath throws for a URI it cannot open; the catch below turns that into the same
        // null result as a failed recognition.
        val image = InputImage.fromFilePath(context, imageUri)
        // A new recognizer client is created for each image and closed when its task completes.
        val recognizer = TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())
        val task = recognizer.process(image)
        // The success callback is delivered on the main thread, so the Compose state written by
        // ObservationHolder is changed there. A null Text from the task becomes a null result
        // instead of being parsed.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, TrainOcrCallback { visionText ->
            onComplete.invoke((visionText as Text?)?.let { parseTrainTicket(it) })
        })
        task.addOnFailureListener(TrainOcrCallback { onComplete.invoke(null) })
        // Runs after either the success or the failure listener path, so the client is released
        // whichever way recognition ends.
        task.addOnCompleteListener { recognizer.close() }
    } catch (e: Exception) {
        Log.e("TrainOCRManager", "Failed to create InputImage", e)
        onComplete.invoke(null)
    }
}

/**
 * Turns epoch seconds into "yyyy.MM.dd HH:mm" in the default locale and time zone. The value is
 * multiplied by 1000 because Date takes milliseconds. A new SimpleDateFormat is made on each call,
 * since instances of that class are not safe to share across threads.
 */
fun formatTimestamp(timestampSeconds: Long): String {
    val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())
    return sdf.format(Date(timestampSeconds * 1000))
}

/**
 * Receives the ticket read from a photo (null when recognition failed or was not possible). The
 * ticket's date and departure time become the start time; its stations are looked up and filled in
 * by processOCRImage, which also ends the loading state.
 */
class ObservationHolder(
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val startTimestamp: MutableState<Long?>,
    private val focusManager: FocusManager,
    private val focusedField: MutableState<String?>,
    private val startStationInput: MutableState<String>,
    private val selectedStartStation: MutableState<LatLng?>,
    private val endStationInput: MutableState<String>,
    private val selectedEndStation: MutableState<LatLng?>,
    private val isLoading: MutableState<Boolean>
) : (TrainOCRResult?) -> Unit {
    /**
     * Applies one recognition result to the screen state. A missing or entirely empty result
     * clears loading and shows the failure toast, with nothing else changed. Otherwise the
     * ticket's date and time become the start time where they parse, and station handling is
     * started in the coroutine, which also ends the loading state.
     */
    override fun invoke(result: TrainOCRResult?) {
        // A picture on which nothing of a ticket was read is not recognised either.
        if (result == null || result == TrainOCRResult()) {
            // Loading is cleared here only because this path returns before processOCRImage, which
            // clears it on the other path.
            isLoading.value = false
            Toast.makeText(context, context.getString(R.string.train_ocr_failed), Toast.LENGTH_SHORT).show()
            return
        }
        // "2024-05-01" and "08:30" (or midnight without a time) in the device's time zone.
        result.dateStr?.let { date ->
            try {
                // A date or time not in ISO form makes the parse throw. That case is only logged:
                // startTimestamp keeps its previous value and the stations are still processed.
                val dateTime = LocalDateTime.parse("${date}T${result.timeStr ?: "00:00"}")
                // Converted in the same system zone the pickers use, so the start picker shows the
                // ticket's printed time.
                startTimestamp.value = dateTime.toInstant(TimeZone.currentSystemDefault()).epochSeconds
            } catch (e: Exception) {
                Log.w("TrainOCRManager", "Unreadable ticket date $date ${result.timeStr}", e)
            }
        }
        // Launched in the screen's rememberCoroutineScope, so the work is cancelled if the screen
        // leaves composition.
        coroutineScope.launch {
            processOCRImage(
                focusManager, result, context, focusedField, startStationInput, selectedStartStation,
                endStationInput, selectedEndStation, isLoading
            )
        }
    }
}
