/*
 * Runs every kind of label part through the editor's whole cycle: the part is added in a
 * LabelEditViewModel bound to a live editor screen and drawn from the shared label entity. The
 * entity is written to a file and read back, and the part is rebuilt by LabelPartsFactory. The
 * part's published values before and after are compared through reflection, and the rebuilt part
 * must draw the identical tape image. The view model and ApplicationData.tapeLabel are shared
 * across the loop, so each round first empties the part list and replaces the entity.
 */
package com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.bitmap.toBase64Png
import app.labeledit.screen.LabelEditScreen
import com.epson.labeleditorcore.ApplicationData
import com.epson.labeleditorcore.MainActivity
import com.epson.labeleditorcore.forgetPublishedValues
import com.epson.labeleditorcore.launchAgreedApp
import com.epson.labeleditorcore.common.util.OptionalPublished
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.entity.BarcodeType
import com.epson.labeleditorcore.entity.DataAttr
import com.epson.labeleditorcore.entity.LabelEntity
import com.epson.labeleditorcore.entity.json.DocumentV1
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.LabelPartsType
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.barcodelabelparts.BarcodeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.datelabelparts.DateLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.framelabelparts.FrameLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.AddImportOption
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.importlabelparts.ImportColumnData
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.numberinglabelparts.NumberingLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.shapelabelparts.ShapeLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.tablelabelparts.TableLabelParts
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.textlabelparts.TextLabelParts
import java.time.Duration
import java.time.LocalDateTime
import navigation.LabelEditRouter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// Jobs 18-31: on the editor screen each kind of part is added through the view
// model's factory, given the values a user sets, saved into the label entity, drawn by it,
// written to a label file and rebuilt from it by LabelPartsFactory with the same values; the
// rebuilt part, saved again, draws the same tape image.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LabelPartsTest {
    /**
     * The rule launches no activity; launchAgreedApp starts MainActivity and the rule only drives
     * Compose.
     */
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun eachPartKindIsBuiltDrawnSavedAndRebuilt() {
        // The application context reads the symbol preset from assets and is handed to the entity
        // for drawing.
        val app = ApplicationProvider.getApplicationContext<Application>()
        launchAgreedApp().use { scenario ->
            compose.waitUntil(20_000) { idle(1); compose.onAllNodes(hasText("New Label")).fetchSemanticsNodes().isNotEmpty() }
            // The editor as NavigationRouter.LabelEditView builds it, for a new label.
            lateinit var vm: LabelEditViewModel
            scenario.onActivity {
                // The view model is built on the main thread. setContent then swaps the activity's
                // screen for the editor bound to this vm, so parts added to it are laid out.
                vm = LabelEditViewModel(it, SavedStateHandle(), LabelEditRouter(), Published(false), Published(true))
                it.setContent { LabelEditScreen(vm) }
            }
            // Twenty rounds give the new editor screen two seconds of looper time to settle before
            // the first part is added.
            idle(20)
            // An all-black 40×20 bitmap, shared by the image and PDF cases, so their drawing is
            // sure to hold dark pixels.
            val picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
            // An unchecked generic cast: a wrong type shows up as a ClassCastException only where
            // the result is used.
            fun <T> last() = vm.labelPartsArray.value.last() as T
            // Each entry pairs a name, used in failure messages, with an action that adds exactly
            // one part and sets the values a user would. The three import entries are appended
            // after it.
            val kinds: List<Pair<String, () -> Unit>> = listOf(
                "text" to { vm.addLabelParts(LabelPartsType.Text); last<TextLabelParts>().run { text.value = "ABC"; isBold.value = true } },
                "shape" to { vm.addLabelParts(LabelPartsType.Shape); last<ShapeLabelParts>().run { shape.value = ShapeLabelParts.ShapeType.Rectangle; fillType.value = ShapeLabelParts.FillType.black } },
                "1D barcode" to { vm.addLabelParts(LabelPartsType.Barcode(BarcodeType.code128)); last<BarcodeLabelParts>().barcodeValue.value = "A12" },
                "2D barcode" to { vm.addLabelParts(LabelPartsType.Barcode(BarcodeType.qrcode)); last<BarcodeLabelParts>().barcodeValue.value = "Q1" },
                "image" to { vm.pickedImage.value = picture; vm.addImageLabelParts(false) },
                "symbol" to { vm.addLabelParts(LabelPartsType.Image(true)); last<ImageLabelParts>().setSymbolImage("presets/Arrow/Arrow_000.bmp", app) },
                "frame" to { vm.addLabelParts(LabelPartsType.Frame); last<FrameLabelParts>().setFrameData(vm.frameDataArray.value.first().images.first()) },
                "date" to { vm.addLabelParts(LabelPartsType.Date); last<DateLabelParts>().date.value = LocalDateTime.of(2026, 12, 18, 9, 30) },
                "numbering" to { vm.addNumberingParts(); last<NumberingLabelParts>().prefix.value = "No." },
                "table" to { vm.addLabelParts(LabelPartsType.Table); last<TableLabelParts>().cellLabelPartsArray.value[0][0].run { cellText.value = "T1"; updateCell() } },
                "pdf" to { vm.addLabelParts(LabelPartsType.PDF(listOf(picture), listOf(picture.toBase64Png()))) },
            ) + listOf(DataAttr.text to null, DataAttr.barcode1 to BarcodeType.code39, DataAttr.barcode2 to BarcodeType.qrcode).map { (attr, type) ->
                "import $attr" to {
                    // Each import case sets the column data before it adds the part. The part
                    // takes its attribute and barcode type from the pair; the type is null for
                    // text.
                    vm.importSelectColumn.value = 2
                    vm.setColumnData(ImportColumnData(listOf(listOf("name", "code"), listOf("Bolt", "123")), true), false)
                    vm.addLabelParts(LabelPartsType.Import(AddImportOption(attr, type)))
                }
            }
            for ((kind, add) in kinds) {
                // The list is cleared and the part added in the same main-thread block, so
                // single() below finds only this kind's part.
                scenario.onActivity { vm.labelPartsArray.value = listOf(); add() }
                idle(2)
                // single throws when the action added no part or more than one.
                val part = vm.labelPartsArray.value.single()
                val image = drawn(scenario, vm, app)
                // A pixel counts as drawn when its red channel is below 128. For example, the
                // black picture gives red 0.
                assertTrue("$kind drawn", (0 until image.width).any { x -> (0 until image.height).any { y -> Color.red(image.getPixel(x, y)) < 128 } })
                // newFile with no name makes a fresh, uniquely named file on every round.
                val file = folder.newFile()
                (ApplicationData.tapeLabel.labelEntity.toJson("Epson Label Editor mobile layout data", "1.0.0") as DocumentV1).write(file.path)
                // The entity is replaced by the one read from the file, so the rebuilt part can
                // carry only what the file held.
                ApplicationData.tapeLabel.labelEntity = LabelEntity().apply { factory(file.readText()) }
                scenario.onActivity { vm.labelPartsArray.value = listOf(LabelPartsFactory().create(ApplicationData.tapeLabel.labelEntity.allObject.single(), vm)) }
                val rebuilt = vm.labelPartsArray.value.single()
                // The kind is the message, so a mismatch names the part that lost a value.
                assertEquals(kind, values(part), values(rebuilt))
                // drawn first saves the rebuilt part into the entity. sameAs then needs equal
                // size, config and pixels.
                assertTrue("$kind draws the same", image.sameAs(drawn(scenario, vm, app)))
            }
        }
    }

    // The view model saves its parts into the label's entity, which draws the tape image.
    private fun drawn(scenario: ActivityScenario<MainActivity>, vm: LabelEditViewModel, app: Context): Bitmap {
        // setObjectSetting writes the view model's current parts into
        // ApplicationData.tapeLabel.labelEntity, which is drawn next.
        scenario.onActivity { vm.setObjectSetting() }
        return ApplicationData.tapeLabel.labelEntity.createNormalTapeImage(app, 180.0, 64, LabelEntity.ImageKind.TapeImage)
    }

    // A part's published values, by field name; focus, the confirm and drag states, the images
    // made from the saved sources and what the file leaves out by design (a frame's name, start and
    // stop codes of other types than NW7) are not saved.
    private fun values(part: Any): Map<String, Any?> {
        // Sorting by field name makes the failure message list both maps in the same order.
        val map = sortedMapOf<String, Any?>()
        var c: Class<*>? = part.javaClass
        // Walks from the part's own class up through its superclasses, stopping before Any.
        while (c != null && c != Any::class.java) {
            for (f in c.declaredFields.filter { it.name !in unsaved }) {
                f.isAccessible = true
                // Only fields holding a Published or OptionalPublished are kept; continue skips
                // every other field.
                val value = when (val v = f.get(part)) { is Published<*> -> v.value; is OptionalPublished<*> -> v.value; else -> continue }
                // Subclasses are visited first, so putIfAbsent keeps the subclass's field when a
                // superclass declares the same name.
                map.putIfAbsent(f.name, plain(value))
            }
            c = c.superclass
        }
        return map
    }

    /**
     * Bitmaps are rebuilt as new objects, so they are reduced to "width x height", for example
     * "40x20". Lists are mapped element by element. Nested parts, such as table cells, become
     * their own value maps.
     */
    private fun plain(v: Any?): Any? = when (v) {
        is Bitmap -> "${v.width}x${v.height}"
        is List<*> -> v.map { plain(it) }
        is LabelParts -> values(v)
        else -> v
    }

    private val unsaved = setOf("isFocus", "isConfirm", "oldX", "oldY", "oldWidth", "oldHeight", "barcodeImage", "image",
        "imageName", "startCode", "stopCode", "symbolName", "tableLabelParts")

    /**
     * JUnit runs this after every test, pass or fail; the test sets
     * ApplicationData.tapeLabel.labelEntity directly.
     */
    @After fun forget() = forgetPublishedValues()

    /**
     * Each round advances the main looper 100 ms and then waits for Compose, so idle(2) covers 200
     * ms.
     */
    private fun idle(n: Int) = repeat(n) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); compose.waitForIdle() }
}
