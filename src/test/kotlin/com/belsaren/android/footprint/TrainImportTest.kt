/*
 * Exercises the train-trip import under Robolectric. It covers station suggestions and their pick
 * handler, the date-time wheel picker, and reading a ticket's recognised text into stations and
 * departure. It also covers the preview map of an interpolated route, saving it with or without
 * overwriting recorded points, the preview's refusals, and opening and deleting a history row.
 * Some tests call the screen's handlers (loadStartSuggestions, SelectSuggestion,
 * ObservationHolder, ImportPreviewLauncher) directly with their own state holders. Others build
 * TrainImportActivity or ImportPreviewMapActivity and act on their semantics nodes and map.
 * Results are read back from Realm, the latest toast and the intents of started activities.
 */
package com.belsaren.android.footprint

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.graphics.Rect
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.TrainImportManager
import com.belsaren.android.footprint.Manager.parseTrainTicket
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.model.TrainImportHistoryRealmModel
import com.belsaren.android.footprint.testing.Midday
import com.belsaren.android.footprint.testing.allWindowNodes
import com.belsaren.android.footprint.testing.click
import com.belsaren.android.footprint.testing.clickBeside
import com.belsaren.android.footprint.testing.clickInAnyWindow
import com.belsaren.android.footprint.testing.clickNearest
import com.belsaren.android.footprint.testing.nodes
import com.belsaren.android.footprint.testing.rebindComposeMainDispatcher
import com.belsaren.android.footprint.testing.settle
import com.belsaren.android.footprint.testing.singletonField
import com.belsaren.android.footprint.testing.subtree
import com.belsaren.android.footprint.testing.texts
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.mlkit.vision.text.Text
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import io.realm.kotlin.ext.query
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Calendar

/** Importing a train trip (stations, times, ticket text, preview, confirm, history). */
@RunWith(RobolectricTestRunner::class)
class TrainImportTest {
    @get:Rule val midday = Midday()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Read afresh on each use, so it follows the singleton as startup may have reset it.
     */
    private val realm get() = RealmModelManager.getInstance(app).realm

    @Before
    fun startup() {
        // Runs the androidx startup initializers through their provider, as an installed app would
        // on launch.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        rebindComposeMainDispatcher()
        // A shown Popup polls its position every frame: frames at display rate keep that affordable.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        PrefsStore.getSharedInstance().privacyPolicyAccepted = true
        PrefsStore.getSharedInstance().guidPageShown = true
        // The Realm singleton outlives a test in the same sandbox: point it at this test's files.
        val f = singletonField(RealmModelManager::class.java)
        // A manager left from an earlier sandbox keeps its old Realm path; clearing the field
        // makes getInstance open one under this test's files directory.
        val cur = f.get(null) as RealmModelManager?
        if (cur != null && !cur.realm.configuration.path.startsWith(app.filesDir.absolutePath)) f.set(null, null)
    }

    // ---- helpers: popups (the suggestion lists) are windows of their own ----
    private fun allTexts() = allWindowNodes().flatMap { it.texts() }

    private fun type(field: Int, text: String) {
        // Text fields in window order across all windows; field indexes count from the first of
        // them.
        val fields = allWindowNodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        // Sets the text through the semantics action, as typing would, then lets 50 ms of frames
        // run.
        fields[field].config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        settle(50)
    }

    private fun waitUntil(what: String, cond: () -> Boolean) {
        // 10 s of wall time, settling 100 ms after each 20 ms sleep.
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; texts: ${allTexts()}" }
            Thread.sleep(20)
            settle(100)
        }
    }

    private fun pickStation(field: Int, typed: String, station: String) {
        type(field, typed)
        // A suggestion row is a node with the station's text that is not itself editable, which
        // keeps the typed field out.
        waitUntil("suggestion $station") { allWindowNodes().any { n -> station in n.texts() && n.config.getOrNull(SemanticsActions.SetText) == null } }
        allWindowNodes().first { station in it.texts() && it.config.getOrNull(SemanticsActions.SetText) == null }.clickNearest(station)
    }

    /** Clicks the row [label] of the date-time picker's wheel [wheel] (0 year .. 4 minute). */
    private fun Activity.wheel(wheel: Int, label: String) {
        // The picker's wheels are the last five scrollable lists on the screen, taken in order.
        val wheels = nodes()
            .filter { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null }.takeLast(5)
        // Clicks the row showing the label inside that wheel; the 2 s settle lets the wheel come
        // to rest.
        wheels[wheel].subtree().first { label in it.texts() }.clickNearest(label)
        settle(2000)
    }

    /**
     * Two digits with a leading zero: 7 becomes "07".
     */
    private fun two(i: Int) = i.toString().padStart(2, '0')
    /**
     * Local date-time to epoch seconds in the system zone, the unit the points and extras use.
     */
    private fun epoch(t: LocalDateTime) = t.atZone(ZoneId.systemDefault()).toEpochSecond()
    /**
     * Text of the latest toast, or null when none has shown since the last reset.
     */
    private fun lastToast() = ShadowToast.getTextOfLatestToast()

    /**
     * The extras the preview screen is started with here: both stations with their coordinates and
     * the trip's times in epoch seconds.
     */
    private fun previewIntent(start: LocalDateTime, end: LocalDateTime) =
        Intent(app, ImportPreviewMapActivity::class.java)
            .putExtra("start_lat", 39.865).putExtra("start_lng", 116.379)
            .putExtra("end_lat", 39.095).putExtra("end_lng", 117.06)
            .putExtra("start_station", "北京南站").putExtra("end_station", "天津站")
            .putExtra("start_time", epoch(start)).putExtra("end_time", epoch(end))

    /**
     * Points recorded at one fixed place, one per time, written in a single blocking transaction.
     */
    private fun recorded(vararg times: LocalDateTime) = realm.writeBlocking {
        times.forEach { t ->
            val cal = Calendar.getInstance().apply { timeInMillis = epoch(t) * 1000 }
            copyToRealm(StepDataRealmModel().apply {
                dataTime = epoch(t); latitude = 39.9; longitude = 116.4
                year = cal.get(Calendar.YEAR); day = cal.get(Calendar.DAY_OF_YEAR); dayOfThisyear = day
            })
        }
    }

    /**
     * Same level-by-level walk of the view tree as in the overview test, returning the first
     * TextureMapView's map.
     */
    private fun map(a: Activity) = generateSequence(listOf(a.window.decorView)) { vs ->
        vs.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) }.ifEmpty { null }
    }.flatten().filterIsInstance<TextureMapView>().first().map

    /**
     * The trip's date, matching the date in the ticket text below.
     */
    private val day = LocalDate.of(2025, 3, 14)
    /**
     * Handlers that take a FocusManager get one that does nothing.
     */
    private val noFocus = object : FocusManager {
        override fun clearFocus(force: Boolean) {}
        override fun moveFocus(focusDirection: FocusDirection) = false
    }

    // ---- jobs ----

    // The screen's suggestion list is a Popup, whose per-frame position polling never lets
    // Robolectric's looper go idle: the job runs through the screen's own effect and pick handler.
    @Test
    fun typingAStationListsSuggestionsAndPickingSetsItsPosition() {
        val typed = mutableStateOf("北京南")
        val pos = mutableStateOf<LatLng?>(null)
        val suggestions = mutableStateOf(emptyList<TrainImportManager.StationSuggestion>())
        val menu = mutableStateOf<String?>("start")
        // Loads suggestions for the typed text in the main scope; the test waits on the job, not
        // on the popup.
        val job = MainScope().launch { loadStartSuggestions(app, typed, pos, suggestions, menu) }
        waitUntil("suggestions") { job.isCompleted }
        val pick = suggestions.value.first { it.name == "北京南站" }
        // The pick handler as the screen builds it: it fills the field and the position and closes
        // the list.
        SelectSuggestion(pick, noFocus, typed, pos, menu).invoke()
        assertEquals("北京南站", typed.value)
        // Compared within 0.01° of the station's latitude.
        assertEquals(39.865, pos.value!!.latitude, 0.01) // WGS-84 (the search answers GCJ-02)
        assertEquals(null, menu.value)

        val empty = mutableStateOf("")
        val none = mutableStateOf(emptyList<TrainImportManager.StationSuggestion>())
        // Empty text must leave the suggestions empty.
        val job2 = MainScope().launch { loadStartSuggestions(app, empty, mutableStateOf(null), none, menu) }
        waitUntil("empty") { job2.isCompleted }
        assertTrue(none.value.isEmpty())
    }

    @Test
    fun wheelPickerSetsDepartureAndArrival() {
        val screen = Robolectric.buildActivity(TrainImportActivity::class.java).setup().get()
        settle()
        val now = LocalDateTime.now()
        // Two hours away from now, kept inside the day: hour 13 becomes 11 and hour 23 becomes 21,
        // so hour + 1 below is at most 22.
        val hour = if (now.hour <= 12) now.hour + 2 else now.hour - 2
        // Always a different minute from now, within 0..59: 55 becomes 57, 56 becomes 55.
        val minute = if (now.minute <= 55) now.minute + 2 else now.minute - 1
        screen.click(app.getString(R.string.train_select_start_time))
        // Wheels 3 and 4 are hour and minute, so the date stays today's.
        screen.wheel(3, two(hour))
        screen.wheel(4, two(minute))
        screen.click(app.getString(R.string.picker_confirm))
        val departure = now.toLocalDate().atTime(hour, minute)
        // The departure shows in the screen's own timestamp format.
        assertTrue(screen.texts().contains(formatTimestamp(epoch(departure))))

        // The arrival picker starts from the departure.
        screen.click(app.getString(R.string.train_select_end_time))
        // Only the hour changes, so the arrival is an hour after the departure.
        screen.wheel(3, two(hour + 1))
        screen.click(app.getString(R.string.picker_confirm))
        assertTrue(screen.texts().contains(formatTimestamp(epoch(departure.plusHours(1)))))
        // No station picked: the preview is refused with its message.
        screen.click(app.getString(R.string.train_preview_button))
        assertEquals(app.getString(R.string.train_toast_select_start_station), lastToast())
    }

    @Test
    fun ticketTextFillsStationsAndDepartureTime() {
        // Recognised lines with their bounding boxes: train number on top, the two stations on one
        // row, start on the left and end on the right, then the date line.
        val text = listOf(
            "G1234" to Rect(300, 100, 500, 140),
            "北京南站 Beijingnan" to Rect(50, 160, 300, 200),
            "天津站 Tianjin" to Rect(600, 160, 850, 200),
            "2025年3月14日 08:30开" to Rect(50, 300, 600, 340),
            "仅供报销使用" to Rect(50, 600, 400, 640),
        )
        // Builds an ML Kit Text with a single block holding every line, the shape the parser
        // receives.
        val ticket = parseTrainTicket(Text(text.joinToString("\n") { it.first },
            listOf(Text.TextBlock(text.map { Text.Line(it.first, it.second) }))))
        assertEquals("G1234", ticket.trainNumber)

        val start = mutableStateOf("")
        val end = mutableStateOf("")
        val startPos = mutableStateOf<LatLng?>(null)
        val endPos = mutableStateOf<LatLng?>(null)
        val startTime = mutableStateOf<Long?>(null)
        val loading = mutableStateOf(true)
        // The handler the screen runs with a recognised ticket; it resolves both station names to
        // positions in the given scope and clears loading when done.
        ObservationHolder(MainScope(), app, startTime, noFocus, mutableStateOf("start"), start, startPos, end, endPos, loading)
            .invoke(ticket)
        waitUntil("stations") { !loading.value }
        assertEquals("北京南站", start.value)
        assertEquals("天津站", end.value)
        assertNotNull(startPos.value)
        assertNotNull(endPos.value)
        // The departure is the ticket's date and time in local time.
        assertEquals(epoch(day.atTime(8, 30)), startTime.value)
        assertEquals(app.getString(R.string.train_ocr_success), lastToast())
    }

    @Test
    fun previewShowsTheInterpolatedRouteOverTheDaysPoints() {
        // Two points recorded on the same day before the trip.
        recorded(day.atTime(7, 0), day.atTime(7, 10))
        val preview = Robolectric.buildActivity(ImportPreviewMapActivity::class.java,
            previewIntent(day.atTime(8, 0), day.atTime(8, 30))).setup().get()
        // The map gets two lines: the day's points and the trip route.
        waitUntil("route") { map(preview).polylines.size == 2 }
        // Sorted by point count, so the shorter is the recorded pair.
        val lines = map(preview).polylines.sortedBy { it.points.size }
        assertEquals(2, lines[0].points.size) // the day's recorded points
        val route = lines[1].points
        assertTrue("interpolated, got ${route.size}", route.size > 300) // ~100 km every 200 m
        // The shown import count is the route's own size.
        assertTrue(preview.texts().contains(app.getString(R.string.import_preview_import_point_count, route.size)))
    }

    @Test
    fun confirmSavesPointsUnderOneImportIdAndAHistoryRow() {
        // A recorded point inside the trip's 8:00 to 8:30 window.
        recorded(day.atTime(8, 10))
        val preview = Robolectric.buildActivity(ImportPreviewMapActivity::class.java,
            previewIntent(day.atTime(8, 0), day.atTime(8, 30))).setup().get()
        waitUntil("route") { map(preview).polylines.isNotEmpty() }
        preview.click(app.getString(R.string.import_preview_confirm_import))
        // The screen finishes once the import is saved.
        waitUntil("finish") { preview.isFinishing }

        // Exactly one history row for the trip.
        val history = realm.query<TrainImportHistoryRealmModel>().find().single()
        assertEquals("北京南站", history.startStation)
        val imported = realm.query<StepDataRealmModel>("importId == $0", history.importId).find()
        assertEquals(history.pointsCount, imported.size)
        assertTrue(imported.size > 300)
        // The last imported point falls at the arrival time.
        assertEquals(epoch(day.atTime(8, 30)), imported.maxOf { it.dataTime })
        // Without overwrite the recorded point stays.
        assertEquals(1L, realm.query<StepDataRealmModel>("importId == $0", "").count().find())
    }

    @Test
    fun overwriteDeletesTheRecordedPointsInTheRangeFirst() {
        // 7:00 lies before the trip and 8:10 inside it.
        recorded(day.atTime(7, 0), day.atTime(8, 10))
        val preview = Robolectric.buildActivity(ImportPreviewMapActivity::class.java,
            previewIntent(day.atTime(8, 0), day.atTime(8, 30))).setup().get()
        waitUntil("route") { map(preview).polylines.isNotEmpty() }
        // Turns the overwrite option on before confirming.
        preview.click(app.getString(R.string.import_preview_overwrite_existing))
        preview.click(app.getString(R.string.import_preview_confirm_import))
        waitUntil("finish") { preview.isFinishing }

        val left = realm.query<StepDataRealmModel>("importId == $0", "").find().map { it.dataTime }
        // Only the point outside the trip's range is left.
        assertEquals(listOf(epoch(day.atTime(7, 0))), left)
        assertEquals(1L, realm.query<TrainImportHistoryRealmModel>().count().find())
    }

    @Test
    fun previewIsRefusedForAMissingFieldOrArrivalBeforeDeparture() {
        // Only the start is set at first; the end and both times are missing.
        val start = mutableStateOf<LatLng?>(LatLng(39.865, 116.379))
        val end = mutableStateOf<LatLng?>(null)
        val t0 = mutableStateOf<Long?>(null)
        val t1 = mutableStateOf<Long?>(null)
        val messages = listOf(R.string.train_toast_select_start_station, R.string.train_toast_select_end_station,
            R.string.train_toast_select_time, R.string.train_toast_invalid_time).map(app::getString)
        // The preview button's own handler, as the screen builds it.
        val preview = ImportPreviewLauncher(app, messages[0], messages[1], messages[2], messages[3], start, end, t0, t1,
            mutableStateOf("北京南站"), mutableStateOf("天津站"))
        preview()
        // With the start set, the first refusal is for the end station.
        assertEquals(messages[1], lastToast())
        end.value = LatLng(39.095, 117.06)
        preview()
        // Both stations set but no times: the time message.
        assertEquals(messages[2], lastToast())
        t0.value = epoch(day.atTime(9, 0))
        t1.value = epoch(day.atTime(8, 30))
        preview()
        // Arrival before departure: the invalid-time message.
        assertEquals(messages[3], lastToast())
    }

    @Test
    fun historyRowOpensItsPreviewAndDeleteRemovesRowAndPoints() {
        val id = "trip-1"
        // A saved trip of three points at 8:00, 8:10 and 8:20, each 0.3° south and 0.3° east of
        // the last.
        val times = (0..2).map { day.atTime(8, it * 10) }
        val dayOfYear = day.dayOfYear
        realm.writeBlocking {
            copyToRealm(TrainImportHistoryRealmModel().apply {
                importId = id; startStation = "北京南站"; endStation = "天津站"; pointsCount = 3
                startTime = epoch(times.first()); endTime = epoch(times.last()); createTime = epoch(times.last())
            })
            times.forEachIndexed { i, t ->
                copyToRealm(StepDataRealmModel().apply {
                    dataTime = epoch(t); latitude = 39.8 - i * 0.3; longitude = 116.4 + i * 0.3; importId = id
                    year = 2025; dayOfThisyear = dayOfYear
                })
            }
        }
        // A recorded point outside the trip, which the delete must leave.
        recorded(day.atTime(7, 0))
        val screen = Robolectric.buildActivity(TrainImportActivity::class.java).setup().get()
        // Empties the queue of started activities so the next read is the one the row's click
        // starts.
        while (shadowOf(app).nextStartedActivity != null) Unit
        waitUntil("the history row") { "北京南站" in screen.texts() }
        screen.click("北京南站")
        val open = shadowOf(app).nextStartedActivity
        assertEquals(ImportPreviewMapActivity::class.java.name, open.component!!.className)
        // Built by hand from the intent the row produced.
        val previewController = Robolectric.buildActivity(ImportPreviewMapActivity::class.java, open).setup()
        val preview = previewController.get()
        // The saved three points are drawn, not a new interpolation.
        waitUntil("the saved route") { map(preview).polylines.any { it.points.size == 3 } }
        assertTrue(preview.texts().contains(app.getString(R.string.import_preview_history_point_count, 3)))
        // Torn down before acting on the list screen again.
        previewController.pause().stop().destroy()

        screen.click("删除")
        waitUntil("the deletion") { lastToast() == app.getString(R.string.train_toast_deleted) }
        waitUntil("the row to go") { "北京南站" !in screen.texts() }
        assertEquals(0L, realm.query<TrainImportHistoryRealmModel>().count().find())
        assertEquals(0L, realm.query<StepDataRealmModel>("importId == $0", id).count().find())
        // Only the recorded point of 7:00 remains.
        assertEquals(1L, realm.query<StepDataRealmModel>().count().find())
    }

    /** Reads a ticket picture picked through the screen's own menu (⋮, 从相册选择), as a user picks one. */
    @Test
    @Config(shadows = [ShadowPlayServices::class], instrumentedPackages = ["com.google.android.gms.common"])
    fun ticketPictureFillsTheTripAndAPictureWithoutTicketIsNotRecognised() {
        // The menu is a Popup, which asks for a frame on every frame: frames come every 16 ms as the
        // clock moves, as on a device, so the looper's clock can pass while it shows.
        ShadowChoreographer.setPaused(true)
        val screen = Robolectric.buildActivity(TrainImportActivity::class.java).setup().get()
        settle()
        fun pick(picture: String) {
            // Opens the ⋮ menu next to the title.
            screen.clickBeside(app.getString(R.string.train_import_title), 1)
            clickInAnyWindow("从相册选择")
            // The picker request the menu item started, asking for any image type.
            val request = shadowOf(screen).nextStartedActivityForResult.intent
            assertEquals("image/*", request.type)
            // Copies the test resource into the cache so a file Uri can point at it.
            val file = java.io.File(app.cacheDir, picture).apply { writeBytes(TrainImportTest::class.java.getResource("/ocr/$picture")!!.readBytes()) }
            // Hands the picture back as a picker would.
            shadowOf(screen).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }

        pick("ticket.png")
        waitUntil("the ticket") { lastToast() != null }
        assertEquals(app.getString(R.string.train_ocr_success), lastToast())
        val texts = screen.texts()
        assertTrue(texts.toString(), "北京南站" in texts && "天津站" in texts)
        // The departure shows as 2025.03.14 08:30 inside one of the texts.
        assertTrue(texts.toString(), texts.any { "2025.03.14 08:30" in it })

        // Reset so the wait below sees only the second picture's toast.
        ShadowToast.reset()
        pick("landscape.png")
        waitUntil("the answer") { lastToast() != null }
        assertEquals(app.getString(R.string.train_ocr_failed), lastToast())
    }
}

/** A phone with Google Play services, where the ticket reader is offered. */
@Implements(GoogleApiAvailability::class)
class ShadowPlayServices {
    /**
     * Reports Play services as available for any context, so the screen offers the ticket reader.
     */
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}
