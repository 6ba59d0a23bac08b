/*
 * Robolectric tests that drive the import/export hub, the photo import page and the crash screen
 * through their buttons, then check what lands in Realm, in exported CSV files, in toasts and in
 * dialogs. Each test seeds Realm or writes a file to the cache dir, opens a screen and clicks a
 * button. It then takes the document request the screen started and answers it. Saves go to a
 * content uri whose output stream the shadow resolver sends to a test file, and picks come from
 * the PickedDocuments provider. The work runs off the main thread, so await polls the main looper
 * until a toast or dialog text appears.
 */
package com.belsaren.android.footprint

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.media.ExifInterface
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.belsaren.android.footprint.crash.CrashActivity
import com.belsaren.android.footprint.testing.Midday
import com.belsaren.android.footprint.ui.components.PhotoImportActivity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import app.browser.CoordinateConverter
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.model.PhotoDataRealmModel
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.testing.click
import com.belsaren.android.footprint.testing.clickInAnyWindow
import com.belsaren.android.footprint.testing.forgetSingletons
import com.belsaren.android.footprint.testing.settle
import com.belsaren.android.footprint.testing.texts
import io.realm.kotlin.ext.query
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Export all tracks as CSV; import CSV (own and third-party) and GPX (three kinds), also from other apps. */
@RunWith(RobolectricTestRunner::class)
class ImportExportTest {
    @get:Rule val midday = Midday()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Looked up through the singleton on every use and never stored, so each test reaches whatever
     * instance the manager holds after dropSingletons.
     */
    private val realm get() = RealmModelManager.getInstance(app).realm
    /**
     * The column order the exporter writes as its first line and the own-format importer accepts;
     * the import tests put it above their rows.
     */
    private val header = "dataTime,locType,longitude,latitude,heading,accuracy,speed,distance,isBackForeground,stepType,altitude"

    @Before
    fun startup() {
        // Runs the androidx startup initializers as an app launch would, under the library's
        // standard "<package>.androidx-startup" authority.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // Marks the privacy and guide pages as done in the shared prefs before any screen opens.
        PrefsStore.getSharedInstance().privacyPolicyAccepted = true
        PrefsStore.getSharedInstance().guidPageShown = true
        // A non-zero stamp, so the assertions on lastCityDataParsedTime can see an import reset it
        // to 0.
        PrefsStore.getSharedInstance().lastCityDataParsedTime = 1234L
    }

    /** The Realm and recorder singletons keep the first test's files dir: each test gets its own. */
    @After
    fun dropSingletons() {
        forgetSingletons(RealmModelManager::class.java, LocationDataRecorder::class.java)
    }

    /**
     * trimIndent strips the raw strings' common indentation and their blank first and last lines;
     * the added newline ends the last row.
     */
    private fun file(name: String, text: String): File = File(app.cacheDir, name).apply { writeText(text.trimIndent() + "\n") }

    /**
     * Waits up to 30 s of real time. Each round advances the main looper by 50 ms of shadow time
     * so posted UI work runs, then sleeps 10 ms so background threads progress. On timeout, check
     * throws IllegalStateException naming [what].
     */
    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Answers the screen's "create document" request; the picked content uri writes to [name], a file of the test's. */
    private fun Activity.saveAs(name: String): File {
        // Taking the request consumes it, so a second saveAs on the same screen answers that
        // screen's next request.
        val create = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.action)
        val out = File(app.cacheDir, name)
        // The shadow resolver sends writes for this uri to the supplier registered next, so
        // whatever the screen writes lands in [out].
        val picked = Uri.parse("content://com.android.externalstorage.documents/document/$name")
        shadowOf(app.contentResolver).registerOutputStreamSupplier(picked) { out.outputStream() }
        // The result is delivered only after the supplier is registered, because the screen opens
        // the stream when it gets the uri.
        shadowOf(this).receiveResult(create, Activity.RESULT_OK, Intent().setData(picked))
        return out
    }

    /** Texts of the dialogs on screen (the progress and result dialogs are windows of their own). */
    private fun dialogTexts(): List<String> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { it.window!!.decorView.texts() }

    /**
     * The system file chooser's documents, as a pick answers them: a content uri that names no file
     * (its name is a column), read through a file descriptor the provider opens.
     */
    class PickedDocuments : ContentProvider() {
        /**
         * Keyed by the index that picked assigns. It sits in the companion so the provider
         * instance Robolectric creates and the test share one map.
         */
        companion object { val files = mutableMapOf<String, File>() }
        /**
         * getValue throws NoSuchElementException for a uri whose last segment was never
         * registered.
         */
        private fun file(uri: Uri) = files.getValue(uri.lastPathSegment!!)
        override fun onCreate() = true
        /**
         * Returns one row with the file's name and length, whatever projection, selection or sort
         * is asked for.
         */
        override fun query(uri: Uri, projection: Array<String>?, sel: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file(uri).name, file(uri).length())) }
        /**
         * Opens read-only whatever [mode] the caller asks for.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, sel: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, sel: String?, args: Array<String>?) = 0
    }

    /** The content uri the chooser answers when [f] is picked. */
    private fun picked(f: File): Uri {
        Robolectric.buildContentProvider(PickedDocuments::class.java).create(ProviderInfo().apply { authority = "test.documents" })
        // The key is the map size before insertion. An empty map stores [f] under "0"; the map
        // then has size 1, so the uri ends in 1 - 1 = 0.
        PickedDocuments.files["${PickedDocuments.files.size}"] = f
        return Uri.parse("content://test.documents/document/${PickedDocuments.files.size - 1}")
    }

    /** Picks [f] in the import page's file chooser and waits for the result dialog. */
    private fun importByPicker(f: File): List<String> {
        // A fresh hub on each call. Its import button must start a GET_CONTENT request, which the
        // next lines answer with [f]'s uri.
        val activity = Robolectric.buildActivity(ImportExportActivity::class.java).setup().get()
        settle()
        activity.click(activity.getString(R.string.import_export_btn_import))
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked(f)))
        return awaitResult(activity)
    }

    /**
     * Waits until either the success title or the failure title is on screen, then returns all
     * dialog texts so callers can check the counts and messages beside the title.
     */
    private fun awaitResult(activity: Activity): List<String> {
        val titles = listOf(activity.getString(R.string.import_success_title), activity.getString(R.string.import_failed_title))
        await("the import result") { dialogTexts().any { it in titles } }
        return dialogTexts()
    }

    /**
     * Sorted by time so tests can index rows whatever order Realm returns them in.
     */
    private fun steps() = realm.query<StepDataRealmModel>().find().sortedBy { it.dataTime }

    /**
     * Exports three Realm rows plus today's day file and checks the merged, time-ordered CSV.
     */
    @Test
    fun exportWritesRealmRowsMergedWithTodaysFixesSortedByTime() {
        val dayStart = LocationDataRecorder.dayKey(System.currentTimeMillis())
        realm.writeBlocking {
            copyToRealm(StepDataRealmModel().apply { dataTime = 1650000000; longitude = 116.2; latitude = 39.2 })
            copyToRealm(StepDataRealmModel().apply { dataTime = dayStart + 60; longitude = 1.0; latitude = 1.0 })
            copyToRealm(StepDataRealmModel().apply { dataTime = 1600000000; longitude = 116.1; latitude = 39.1; distance = 12.5 })
        }
        // Today's fixes as the recorder keeps them: one at a time that Realm also holds, one later.
        File(app.getExternalFilesDir(null), "$dayStart.csv").writeText(
            "Timestamp,Latitude,Longitude,Accuracy,Speed,Bearing,Distance,Altitude,HorizontalAccuracy,VerticalAccuracy,TransportWay\n" +
                "${dayStart + 60},39.3,116.3,5.0,1.5,90.0,0.0,50.0,5.0,3.0,-1\n" +
                "${dayStart + 3600},39.4,116.4,8.0,2.0,45.0,0.0,60.0,8.0,3.0,-1\n"
        )
        val activity = Robolectric.buildActivity(ImportExportActivity::class.java).setup().get()
        settle()
        activity.click(activity.getString(R.string.import_export_btn_export))

        // Peeked, not taken, so saveAs can still take the same request. The suggested name is
        // footprint_ plus eight digits, an underscore and six digits.
        val title = shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TITLE)!!
        assertTrue(title.matches(Regex("footprint_\\d{8}_\\d{6}\\.csv")))
        val out = activity.saveAs("export.csv")
        await("the export toast") { ShadowToast.getTextOfLatestToast() != null }

        // Four rows: three from Realm plus two from the day file, less the one time both hold, 3 +
        // 2 - 1 = 4.
        assertEquals(activity.getString(R.string.export_success_msg, 4), ShadowToast.getTextOfLatestToast())
        // The shared time dayStart + 60 is written with the day file's values (116.3, 39.3,
        // heading 90), not Realm's 1.0, 1.0. The row at 1600000000 comes first although it was
        // stored last, and every number has six decimals.
        assertEquals(listOf(
            header,
            "1600000000,0,116.100000,39.100000,0.000000,0.000000,0.000000,12.500000,0,0,0.000000",
            "1650000000,0,116.200000,39.200000,0.000000,0.000000,0.000000,0.000000,0,0,0.000000",
            "${dayStart + 60},0,116.300000,39.300000,90.000000,5.000000,1.500000,0.000000,0,0,50.000000",
            "${dayStart + 3600},0,116.400000,39.400000,45.000000,8.000000,2.000000,0.000000,0,0,60.000000",
        ), out.readLines())
    }

    /**
     * Imports the app's own format: two track rows, one photo row (stepType 1), a row repeating a
     * stored time and a row that cannot be parsed.
     */
    @Test
    fun importOwnCsvStoresTracksAndPhotosApartAndShowsCounts() {
        val f = file("tracks.csv", """
            $header
            1700000000,0,116.400000,39.900000,10.0,5.0,1.0,0.0,0,0,44.0
            1700000600,0,116.410000,39.910000,20.0,6.0,2.0,0.0,0,0,45.0
            1700000600,0,121.000000,31.000000,0.0,6.0,2.0,0.0,0,0,45.0
            1700001200,0,116.420000,39.920000,0.0,7.0,0.0,0.0,0,1,46.0
            not-a-time,0,116.4,39.9,0,0,0,0,0,0,0
        """)
        val shown = importByPicker(f)

        val a = app.applicationContext
        assertTrue(shown.toString(), shown.contains(a.getString(R.string.import_success_title)))
        // Total 5 counts every data row, and success 3 counts the two track rows and the photo.
        // Skipped is 1, so one of the two remaining rows falls in neither count.
        assertTrue(shown.toString(), shown.contains(a.getString(R.string.import_result_total, 5) +
            a.getString(R.string.import_result_success, 3) + a.getString(R.string.import_result_skipped, 1)))
        // Only the first row at 1700000600 is stored; the later one at 121.0, 31.0 is not.
        assertEquals(listOf(1700000000L, 1700000600L), steps().map { it.dataTime })
        assertEquals(116.41, steps()[1].longitude, 1e-9)
        assertEquals(39.91, steps()[1].latitude, 1e-9)
        // The year field is filled from the timestamp: 1700000000 s falls in 2023.
        assertEquals(2023, steps()[0].year)
        // The stepType 1 row goes to the photo table, not the step table.
        val photo = realm.query<PhotoDataRealmModel>().find().single()
        assertEquals(1700001200L, photo.dataTime)
        assertEquals(39.92, photo.latitude, 1e-9)
        // The import resets the stamp that startup set to 1234.
        assertEquals(0L, PrefsStore.getSharedInstance().lastCityDataParsedTime)
    }

    /**
     * A header with geoTime in milliseconds and GCJ-02 coordinates selects the third-party reader.
     */
    @Test
    fun importThirdPartyCsvConvertsGcj02ToWgs84AndMillisToSeconds() {
        val f = file("third.csv", """
            geoTime,latitude,longitude,altitude,course,horizontalAccuracy,verticalAccuracy,speed
            1700000000000,39.915000,116.404000,40.0,0.0,5.0,3.0,1.0
            1700000600000,39.925000,116.414000,41.0,0.0,5.0,3.0,1.0
        """)
        importByPicker(f)

        val first = steps().first()
        // Milliseconds become seconds: 1700000000000 / 1000 = 1700000000.
        assertEquals(listOf(1700000000L, 1700000600L), steps().map { it.dataTime })
        // The stored point is WGS-84: shifted back by GCJ-02's offset (about -0.006° east in Beijing).
        assertTrue(first.longitude < 116.404 - 0.005)
        // Converting the stored point forward again gives back the file's values within 1e-6, so
        // the import applied the inverse of wgs84ToGcj02.
        val (gcjLng, gcjLat) = CoordinateConverter.wgs84ToGcj02(first.longitude, first.latitude)
        assertEquals(116.404, gcjLng, 1e-6)
        assertEquals(39.915, gcjLat, 1e-6)
    }

    @Test
    fun csvWithUnknownHeaderIsRefusedWithItsMessage() {
        // With no known header, the import ends in the failure dialog with the literal header
        // message and stores no row.
        val shown = importByPicker(file("bad.csv", "foo,bar,baz\n1,2,3"))
        assertTrue(shown.contains(app.getString(R.string.import_failed_title)))
        assertTrue(shown.toString(), shown.contains("文件格式不正确，无法识别表头"))
        assertEquals(0, steps().size)
    }

    /**
     * Builds a GPX 1.1 document whose creator attribute picks the reader. Each point carries ele
     * 50.5 and the given time text. The metadata time is not used for points, as the refused
     * untimed file shows.
     */
    private fun gpx(creator: String, vararg points: Pair<String, String>) =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"$creator\">" +
            "<metadata><time>2020-01-01T00:00:00Z</time></metadata><trk><trkseg>\n" +
            points.joinToString("\n") { (latLon, time) -> "<trkpt $latLon><ele>50.5</ele><time>$time</time></trkpt>" } +
            "\n</trkseg></trk></gpx>"

    @Test
    fun standardGpxImportsWgs84PointsWithTheirDates() {
        // A creator that names no GCJ-02 app keeps lat and lon as WGS-84.
        val shown = importByPicker(file("walk.gpx", gpx("GPS Device",
            """lat="48.8584" lon="2.2945"""" to "2024-05-01T08:00:00Z",
            """lat="48.8600" lon="2.2960"""" to "2024-05-01T08:05:00Z")))
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.import_success_title)))

        val points = steps()
        // The two Z times, five minutes apart, become seconds 300 apart: 1714550400 and
        // 1714550700.
        assertEquals(listOf(1714550400L, 1714550700L), points.map { it.dataTime })
        assertEquals(48.8584, points[0].latitude, 1e-9)
        assertEquals(2.2945, points[0].longitude, 1e-9)
        // Altitude comes from the point's ele element.
        assertEquals(50.5, points[0].altitude, 1e-9)
        assertEquals(2024, points[0].year)
        assertEquals(0L, PrefsStore.getSharedInstance().lastCityDataParsedTime)
    }

    @Test
    fun gpxFromAGcj02AppIsConvertedToWgs84() {
        // The "Keep" creator marks the file as GCJ-02, so the stored points are shifted back as in
        // the third-party CSV test.
        importByPicker(file("run.gpx", gpx("Keep",
            """lat="39.915" lon="116.404"""" to "2024-05-01T08:00:00Z",
            """lat="39.925" lon="116.414"""" to "2024-05-01T08:05:00Z")))

        val first = steps().first()
        assertEquals(1714550400L, first.dataTime)
        assertTrue(first.longitude < 116.404 - 0.005)
        val (gcjLng, gcjLat) = CoordinateConverter.wgs84ToGcj02(first.longitude, first.latitude)
        assertEquals(116.404, gcjLng, 1e-6)
        assertEquals(39.915, gcjLat, 1e-6)
    }

    @Test
    fun flooatGpxReadsItsOwnTimeFormat() {
        // Times are written with an offset. 16:00 at +0800 is 08:00 UTC, the same seconds as the
        // standard test's Z times.
        importByPicker(file("flooat.gpx", gpx("Flooat 2.1",
            """lat="31.2304" lon="121.4737"""" to "2024-05-01 16:00:00 +0800",
            """lat="31.2404" lon="121.4837"""" to "2024-05-01 16:05:00 +0800")))

        val points = steps()
        assertEquals(listOf(1714550400L, 1714550700L), points.map { it.dataTime })
        assertEquals(31.2304, points[0].latitude, 1e-9)
        assertEquals(121.4737, points[0].longitude, 1e-9)
        assertEquals(2024, points[0].year)
    }

    @Test
    fun gpxWithoutTimedPointsIsRefused() {
        // The only point has an empty time element.
        val shown = importByPicker(file("notime.gpx", gpx("GPS Device", """lat="48.8584" lon="2.2945"""" to "")))
        assertTrue(shown.contains(app.getString(R.string.import_failed_title)))
        assertTrue(shown.toString(), shown.contains("未找到有效的GPX轨迹点"))
        assertEquals(0, steps().size)
    }

    @Test
    fun csvOpenedOrSharedFromAnotherAppImports() {
        // A CSV as another app hands it over: a file uri rather than a picker's content uri.
        val viewed = file("viewed.csv", "$header\n1700000000,0,116.400000,39.900000,0,5,0,0,0,0,44")
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(viewed), "text/csv")
        // The manifest must route a text/csv VIEW intent to the hub.
        assertEquals(ImportExportActivity::class.java.name, app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)

        // The hub imports the file from its launch intent without any click.
        val controller = Robolectric.buildActivity(ImportExportActivity::class.java, view).setup()
        await("the viewed file's row") { steps().size == 1 }

        val shared = file("shared.csv", "$header\n1700086400,0,121.400000,31.200000,0,5,0,0,0,0,10")
        // newIntent delivers the SEND intent to the running hub, which imports its EXTRA_STREAM
        // file as a second row.
        controller.newIntent(Intent(Intent.ACTION_SEND).setType("text/csv").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)))
        await("the shared file's row") { steps().size == 2 }
        // 1700086400 is a day after the first row, so after sorting this row comes second.
        assertEquals(31.2, steps()[1].latitude, 1e-9)
        assertTrue(awaitResult(controller.get()).contains(app.getString(R.string.import_success_title)))
    }

    /** The device's media store as the gallery import reads it: one JPEG whose position is only in its EXIF. */
    class MediaStoreStandIn : ContentProvider() {
        /**
         * photo must be set before any query or open; takenMillis is what the DATE_TAKEN column
         * reports.
         */
        companion object { lateinit var photo: File; var takenMillis = 0L }
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, sel: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection!!).apply {
                // Answers the requested projection with one row: DATE_TAKEN gets takenMillis, _ID
                // gets 7 and every other column 0.0, so the position can only come from the EXIF.
                // The projection must be non-null.
                addRow(projection.map { if (it == MediaStore.Images.Media.DATE_TAKEN) takenMillis else if (it == MediaStore.Images.Media._ID) 7L else 0.0 })
            }
        /**
         * Every uri opens the same photo, read-only.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "image/jpeg"
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, sel: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, sel: String?, args: Array<String>?) = 0
    }

    /** A bare JPEG (start, scan, end markers) with GPS 31°13'48"N 121°28'12"E and a capture time in its EXIF. */
    private fun jpegWithExif(): File {
        val f = File(app.cacheDir, "photo.jpg")
        f.writeBytes(intArrayOf(0xFF, 0xD8, 0xFF, 0xDA, 0x00, 0x08, 0x01, 0x01, 0x00, 0x00, 0x3F, 0x00, 0x00, 0xFF, 0xD9).map { it.toByte() }.toByteArray())
        // ExifInterface writes the tags into the file when saveAttributes runs.
        ExifInterface(f.absolutePath).apply {
            // Degrees, minutes and seconds as rationals: 31 + 13/60 + 48/3600 = 31.23. The
            // longitude gives 121 + 28/60 + 12/3600 = 121.47.
            setAttribute(ExifInterface.TAG_GPS_LATITUDE, "31/1,13/1,48/1")
            setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N")
            setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,28/1,12/1")
            setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E")
            setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:01 16:00:00")
            saveAttributes()
        }
        return f
    }

    private fun photos() = realm.query<PhotoDataRealmModel>().find()

    @Test
    fun galleryPhotosImportWithTheirExifPositionExportClearAndImportBack() {
        MediaStoreStandIn.photo = jpegWithExif()
        // 1714550400_123 ms; the import stores 1714550400 s, without the milliseconds.
        MediaStoreStandIn.takenMillis = 1714550400_123L
        // Registered under MediaStore's own authority, so the gallery query and open reach this
        // provider.
        Robolectric.buildContentProvider(MediaStoreStandIn::class.java).create(ProviderInfo().apply { authority = MediaStore.AUTHORITY })
        // Grants image read and media location access so the import's permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION)
        val hub = Robolectric.buildActivity(ImportExportActivity::class.java).setup().get()
        settle()
        // Drains the activities the hub started on launch, so the next one taken is the photo
        // page.
        while (shadowOf(app).nextStartedActivity != null) Unit
        hub.click(app.getString(R.string.import_export_btn_photo))
        // The photo page is built from the intent the photo button started.
        val page = Robolectric.buildActivity(PhotoImportActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        settle()

        page.click(app.getString(R.string.btn_import_all_photos))
        await("the gallery import") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.import_photo_success, 1), ShadowToast.getTextOfLatestToast())
        val p = photos().single()
        assertEquals(1714550400L, p.dataTime)
        assertEquals(31.23, p.latitude, 1e-5)
        assertEquals(121.47, p.longitude, 1e-5)

        page.click(app.getString(R.string.btn_export_photo_data))
        // Answered like the hub's export. Its result shows in a dialog, which is closed with OK.
        val out = page.saveAs("photos.csv")
        await("the export result") { app.getString(R.string.export_success_msg, 1) in dialogTexts() }
        clickInAnyWindow(app.getString(android.R.string.ok))

        page.click(app.getString(R.string.btn_clear_photo_data))
        // Clearing asks for confirmation first; the toast takes the count as a string.
        clickInAnyWindow(app.getString(android.R.string.ok))
        await("the clear toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.toast_clear_photo_success, "1") }
        assertEquals(0, photos().size)

        // Reimports the exported CSV through OPEN_DOCUMENT, with PickedDocuments serving the file.
        page.click(app.getString(R.string.btn_import_photo_from_file))
        val open = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.action)
        shadowOf(page).receiveResult(open, Activity.RESULT_OK, Intent().setData(picked(out)))
        await("the file import") { app.getString(R.string.import_complete) in dialogTexts() }
        assertTrue(dialogTexts().toString(), app.getString(R.string.import_success_count, 1) in dialogTexts())
        val back = photos().single()
        // The round trip keeps the time, and year, month and day are filled in again from it.
        assertEquals(listOf(p.dataTime, 2024L, 5L, 1L), listOf(back.dataTime, back.year.toLong(), back.month.toLong(), back.day.toLong()))
        assertEquals(31.23, back.latitude, 1e-5)
    }

    /**
     * The crash screen shows, copies and shares the trace, and exports stored tracks until Realm
     * is closed.
     */
    @Test
    fun crashScreenShowsCopiesExportsAndSharesTheTrace() {
        realm.writeBlocking { copyToRealm(StepDataRealmModel().apply { dataTime = 1600000000; longitude = 116.1; latitude = 39.1 }) }
        val trace = "java.lang.IllegalStateException: boom\n\tat com.belsaren.android.footprint.MainMapActivity.onCreate(MainMapActivity.kt:1)"
        // The trace reaches the screen under the "extra_crash_info" extra.
        val crash = Robolectric.buildActivity(CrashActivity::class.java,
            Intent(app, CrashActivity::class.java).putExtra("extra_crash_info", trace)).setup().get()
        settle()
        crash.click("显示错误详情")
        assertTrue(trace in crash.texts())

        crash.click("导出崩溃日志")
        // The copy button puts the whole trace in the first clip item.
        assertEquals(trace, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)

        while (shadowOf(app).nextStartedActivity != null) Unit
        // Sharing wraps a SEND intent in a chooser. Its text ends with the trace, so anything the
        // screen adds comes before it.
        crash.click("分享崩溃日志")
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // This getParcelableExtra overload takes the class and needs API 33.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(trace))

        crash.click("导出全部轨迹数据")
        // The crash screen's export writes the same header and row format as the hub's export.
        val out = crash.saveAs("crash-export.csv")
        await("the export toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.export_success_msg, 1) }
        assertEquals(listOf(header, "1600000000,0,116.100000,39.100000,0.000000,0.000000,0.000000,0.000000,0,0,0.000000"), out.readLines())

        // A database that can't be read fails the export instead of reporting a file without the stored points.
        realm.close()
        crash.click("导出全部轨迹数据")
        // The screen still asks for a document first, so that request is answered before the
        // failure shows.
        crash.saveAs("crash-export-2.csv")
        await("the failure toast") { ShadowToast.getTextOfLatestToast()?.startsWith(app.getString(R.string.export_failed_prefix)) == true }
    }
}
