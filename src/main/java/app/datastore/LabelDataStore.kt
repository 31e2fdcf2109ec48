/*
 * Implements DataStoreRepository by keeping each label as a JSON document plus a PNG thumbnail in
 * directories supplied by DocumentManager. Item limits and the file extension come from a plist
 * asset, which is reopened and parsed on every freeFileSpace and save call. save renders the image
 * first, then checks limits and writes the JSON and the thumbnail. If the thumbnail fails, the
 * JSON is deleted. Afterwards it trims print history or checks the save limit again.
 */
package app.datastore

import android.content.Context
import app.bitmap.saveAsPng
import com.epson.labeleditorcore.common.util.Extension
import com.epson.labeleditorcore.driver.DocumentManager
import com.epson.labeleditorcore.driver.PlistName
import com.epson.labeleditorcore.entity.LabelEntity
import com.epson.labeleditorcore.entity.TapeKind
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.labeleditorcore.entity.json.DocumentV1
import com.epson.labeleditorcore.repository.DataStoreError
import com.epson.labeleditorcore.repository.DataStoreException
import com.epson.labeleditorcore.repository.DataStoreRepository
import com.epson.lwprint.sdk.formdata.PlistParser
import logging.AppLogger
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException

class LabelDataStore(val context: Context) : DataStoreRepository {
    override fun labelList(type: DocumentManager.SaveType): List<TapeLabel> {
        return DocumentManager.listSavedFiles(context, type)
    }

    override fun load(filePath: String): TapeLabel {
        var label = ""
        val file = File(filePath)
        // File.lastModified returns 0 for a missing file; the reader then throws
        // FileNotFoundException, which is reported as LoadError.
        val timestamp = file.lastModified()
        try {
            BufferedReader(FileReader(file)).use {
                label = it.readText()
            }
        } catch (e: IOException) {
            AppLogger.instance.d(e)
            throw DataStoreException(DataStoreError.LoadError)
        }

        return TapeLabel.build(filePath, label, timestamp, null, "")
    }

    override fun isExist(): Boolean {
        throw IllegalStateException("not implement")
    }

    override fun freeFileSpace(): Int {
        // Returns the plist save limit minus the number of saved File-type labels, e.g. a limit of
        // 50 with 48 saved gives 2. It returns 0 when the plist cannot be read, and the result can
        // be negative if more files exist than the limit.
        val context = context
        val saveType = DocumentManager.SaveType.File
        val motherPath = PlistName.SaveFile.rawValue
        val plistMother = try {
            val stream = context.resources.assets.open(motherPath)
            // A parse result that is not a map is turned into an IOException, so it takes the same
            // fallback path as a read failure.
            val map = PlistParser.parse(stream, true) as? HashMap<String, *>
                ?: throw IOException()
            stream.close()
            map
        } catch (e: IOException) {
            AppLogger.instance.d(e)
            null
        }

        return if (plistMother == null) {
            0
        } else {
            (plistMother["Save Item Limit"] as Float).toInt() - DocumentManager.listSavedFiles(context, saveType).size
        }
    }

    override fun removeLabel(tapeLabel: TapeLabel) {
        // Null paths are skipped, and the results of the deletes are ignored.
        tapeLabel.filePath?.let { File(it).delete() }
        tapeLabel.thumbnailPath?.let { File(it).delete() }
    }

    override fun save(
        type: DocumentManager.SaveType,
        tapeLabel: TapeLabel,
        bitmapWidth: Int,
        bitmapHeight: Int,
        printerName: String
    ): Boolean {
        // 画像を生成
        val bitmap = if (tapeLabel.labelEntity.tapeKind == TapeKind.cable) tapeLabel.labelEntity.createCableTapeImage(context, bitmapWidth.toDouble(), bitmapHeight, printerName,
            LabelEntity.ImageKind.TapeImage)
        else tapeLabel.labelEntity.createNormalTapeImage(context, bitmapWidth.toDouble(), bitmapHeight, LabelEntity.ImageKind.TapeImage)

        // リソースから必要な値を取得
        val context = context
        val motherPath = PlistName.SaveFile.rawValue
        val plistMother = try {
            val stream = context.resources.assets.open(motherPath)
            val map = PlistParser.parse(stream, true) as? HashMap<String, *> ?: throw IOException()
            stream.close()
            map
        } catch (e: IOException) {
            AppLogger.instance.d(e)
            null
        } ?: throw DataStoreException(DataStoreError.SaveError)

        // 保存拡張子の取得
        val saveExtension = plistMother["File Name Extension"]

        // ディレクトリを取得
        val destDir = DocumentManager.getHistoryDir(context, type)
        // A File save whose label name matches an existing label skips the limit check, because
        // that name becomes the file name below and the existing file is overwritten. Example:
        // with a limit of 10 and 10 files saved, re-saving "Shelf" proceeds, while a new name
        // throws UpperLimitOver.
        if (type == DocumentManager.SaveType.File) {
            // 既存のファイル一覧を取得
            val filePathList = DocumentManager.listSavedFiles(context, type)
            val existedLabelOld = filePathList.find { it.labelName == tapeLabel.labelName }
            if (existedLabelOld == null) {
                // 保存上限数の取得
                val fileLimitCount = (plistMother["Save Item Limit"] as Float).toInt()
                if (filePathList.count() >= fileLimitCount) {
                    throw DataStoreException(DataStoreError.UpperLimitOver)
                }
            }
        }
        // Print saves always use the generated name with "_Print" appended. File saves use the
        // label name when it is non-empty, otherwise the generated name.
        var baseFileName = DocumentManager.buildFileName(context)
        if (type == DocumentManager.SaveType.Print) {
            baseFileName += "_Print"
        } else if (tapeLabel.labelName.isNotEmpty()) {
            baseFileName = tapeLabel.labelName
        }
        val fileName = "$baseFileName.$saveExtension"
        val destJsonFilePath: String = "$destDir/$fileName"
        val json = tapeLabel.labelEntity.toJson("Epson Label Editor mobile layout data", "1.0.0")
        try {
            if (json is DocumentV1) {
                json.write(destJsonFilePath)
            }
        } catch (e: Throwable) {
            AppLogger.instance.d(e)
            throw DataStoreException(DataStoreError.SaveError)
        }

        try {
            // 画像ファイルの保存処理
            val historyCacheDirPath = DocumentManager.getCacheHistoryDir(context, type)
            val thumbnailFileName = historyCacheDirPath + "/" + baseFileName + Extension.png.rawValue
            bitmap.saveAsPng(context, bitmap, thumbnailFileName)
        } catch (e: Throwable) {
            AppLogger.instance.d(e)
            // Removes the JSON just written, so a failed thumbnail leaves no label without an
            // image.
            DocumentManager.deleteFiles(arrayListOf(destJsonFilePath))
            throw DataStoreException(DataStoreError.SaveError)
        }

        if (type == DocumentManager.SaveType.Print) {
            // 印刷上限数を超えていたら一覧の最後の印刷履歴を削除する
            // 印刷上限数の取得
            val printLimitCount = (plistMother["Print Item Limit"] as Float).toInt()
            // 既存のファイル一覧を取得
            val printFilePathList = DocumentManager.listSavedFiles(context, type)
            // The listing now includes the new entry. When it exceeds the limit, only the last
            // entry in listing order loses its JSON and thumbnail, e.g. 21 entries against a limit
            // of 20 removes one.
            if (printFilePathList.count() > printLimitCount) {
                printFilePathList[printFilePathList.count() - 1].filePath?.let { File(it).delete() }
                printFilePathList[printFilePathList.count() - 1].thumbnailPath?.let { File(it).delete() }
            }
        } else {
            // 保存上限数に達している場合は失敗
            val fileLimitCount = (plistMother["Save Item Limit"] as Float).toInt()
            // This runs after both files are written, so reaching the limit leaves the new label
            // on disk while the caller still receives ReachedTheUpperLimit.
            if (DocumentManager.listSavedFiles(context, type).count() >= fileLimitCount) {
                throw DataStoreException(DataStoreError.ReachedTheUpperLimit)
            }
        }

        return true
    }
}
