/*
 * Builds the symbol picker screen. Presets whose category starts with "Mark" become localized tab
 * titles, and the selected tab index is held in remembered state. The preset at that index
 * supplies a grid of bitmap symbols, six per row. Tapping a tab updates both the local index and
 * the view model's stored category, which recomposes the grid. Tapping a symbol hands its file
 * path to the image label part, and screen width and density size every cell.
 */
package editor.symbol

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.state.bitmapPainter
import app.text.TextUtils2
import androidx.compose.foundation.layout.padding as withInset
import app.ui.TabRow
import com.epson.labeleditorcore.application.Constants
import com.epson.labeleditorcore.common.util.Extension
import com.epson.labeleditorcore.common.util.FileUtil
import com.epson.labeleditorcore.common.util.Published
import com.epson.labeleditorcore.common.util.compose.ScreenUtil
import com.epson.labeleditorcore.viewmodel.LabelEditViewModel
import com.epson.labeleditorcore.viewmodel.labeleditviewmodel.labelparts.imagelabelparts.ImageLabelParts
import ui.clickable.clickableWithEnabled

@Composable
fun SymbolPicker(viewModel: LabelEditViewModel, imageLabelParts: ImageLabelParts) {
    val context = LocalContext.current

    /*---------- categoryArrayを生成する ----------*/
    val categoryArray = mutableListOf<String>()
    // Only presets whose first dot-separated category segment is "Mark" add a tab; the second
    // segment, lowercased, forms the resource key, so "Mark.Arrow" looks up symbol_category_arrow.
    viewModel.symbolPresetArray.forEach { preset ->
        val categoryComponents = preset.category.split(".")
        if (categoryComponents.isNotEmpty() && categoryComponents[0] == "Mark")   {
            val categoryName = categoryComponents[1].lowercase()
            val key = "symbol_category_" + categoryName
            /*---------- 言語リソースより翻訳文章を取得してcategoryに値をセットする ----------*/
            categoryArray.add(TextUtils2.getLocalizedString(key, context))
        }
    }
    // The title list is rebuilt on every composition rather than remembered.
    val category = categoryArray.toList()

    /*---------- segmentIndexに値をセットする ----------*/
    val index = category.indexOf(viewModel.symbolCategory() ?: "")
    // remember keeps the tab position across recompositions, and the stored category seeds it only
    // on first composition; an absent or unknown category makes indexOf return -1, which falls
    // back to the first tab.
    val segmentIndex = remember { mutableStateOf(if (index < 0) 0 else index) }

    /*---------- インプットしたときのクロージャ ----------*/
    val clickable = { selected: Int, _: Int, _: Published<Int> ->
        segmentIndex.value = selected
        viewModel.setSymbolCategory(category[selected])
    }
    // This is recreated each composition from the current index. The closure receives the newly
    // chosen position, stores it in segmentIndex so the grid recomposes, and records the matching
    // localized title through setSymbolCategory, the same kind of value compared when the initial
    // index is chosen.
    val selectedIndex: Published<Int> = Published(segmentIndex.value,null,clickable,null)

    /*---------- リソースを取得 ----------*/
    val resources = context.resources
    val displayMetrics = resources.displayMetrics
    val density = displayMetrics.density
    val screenWidth = ScreenUtil.getScreenWidth(context)
    Column(modifier = Modifier.fillMaxSize(),) {
        Spacer(modifier = Modifier.fillMaxWidth().height(50.dp))
        TabRow(category.toList(), selectedIndex)
        Box(modifier = Modifier.fillMaxSize().withInset(Constants.LayoutSizes.zeroGapInset)) {
            val scrollState = rememberScrollState()
            Column(modifier = Modifier.verticalScroll(scrollState)) {

                /*---------- プリセットを取得 ----------*/
                val preset = viewModel.symbolPresetArray[segmentIndex.value]
                // The preset is chosen by tab position; each entry of path is a file name joined
                // to subPath to locate one symbol.
                val path = preset.path
                val subPath = preset.subPath

                /*---------- 描画サイズを計算 ----------*/
                val drawAreaSize = screenWidth / (density * 8f)
                // A cell's side is the screen width divided by eight times the density, used as
                // dp; a width of 1080 at density 2.5 gives 54 dp.
                Spacer(modifier = Modifier.fillMaxWidth().height(10.dp))
                /*---------- 行数 ----------*/
                val rows = path.size / 6

                // Integer division plus the inclusive range gives one extra pass: 14 paths make
                // rows 2 and passes 0 to 2, the last holding two items; with 12 paths the third
                // pass has no remaining items, so it draws no Row but still adds its spacer.
                for (row in 0..rows) {
                    /*---------- 残りのアイテム数を計算 ----------*/
                    val remainingItems = path.size - row * 6
                    if (remainingItems > 0) {
                        Row(modifier = Modifier.fillMaxWidth()) {
                            for (col in 0 until 6) {
                                /*---------- インデックスを計算 ----------*/
                                val index = row * 6 + col
                                if (index < path.size) {
                                    val symbolPath = subPath + path[index]
                                    Box(modifier = Modifier.size(drawAreaSize.dp).clickableWithEnabled {
                                        // The click handler appends the bmp extension to the path
                                        // itself, whereas the file read below passes the bare path
                                        // and the extension separately.
                                        imageLabelParts.setSymbolImage(symbolPath + Extension.bmp.rawValue,context)
                                    }) {
                                        /*---------- 画像の表示 ----------*/
                                        val bitmap = FileUtil.readFromImageFile(symbolPath, extension = Extension.bmp,context)
                                        // The bitmap is read from file during composition and
                                        // fills the cell.
                                        Image(bitmapPainter(bitmap),
                                            contentDescription = "" ,
                                            modifier = Modifier.fillMaxSize(),)
                                    }
                                } else {
                                    // Empty cells of equal size pad a short last row so it keeps
                                    // six slots and stays aligned.
                                    Box(modifier = Modifier.size(drawAreaSize.dp))
                                }
                            }
                        }
                    }
                    Spacer(modifier = Modifier.fillMaxWidth().height(10.dp))
                }
            }
        }
    }
}
