/*
 * Keeps the app's saved and printed label files under the app's files directory. It creates cache
 * folders, names new files from a date pattern in the SaveFile plist, and lists history files as
 * TapeLabel entries. listSavedFiles reads the plist, walks History_Print or History_Save, sorts
 * and filters the files by extension, then loads each thumbnail from the matching folder under
 * cache. History and cache therefore have to share each file's base name.
 */
package com.epson.labeleditorcore.driver

import android.content.Context
import android.graphics.BitmapFactory
import datastore.FileEntryComparator
import logging.AppLogger
import com.epson.labeleditorcore.common.util.DateUtil
import com.epson.labeleditorcore.common.util.Extension
import com.epson.labeleditorcore.entity.TapeLabel
import com.epson.lwprint.sdk.formdata.PlistParser
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Date

object DocumentManager {

    /**
     * Builds filesDir/cache/dirName and creates it, with any missing parents, only when it is not
     * already a directory.
     */
    fun ensureCacheDir(context: Context, dirName: String) {
        try {
            val cacheDirUri: Path = Paths.get(context.filesDir.absolutePath + "/cache" + "/" + dirName)
            if (!Files.isDirectory(cacheDirUri)) {
                File(cacheDirUri.toString()).mkdirs()
            }
        } catch (e: Error) {
            AppLogger.logger.d(e)
        }
    }

    /**
     * Creates filesDir/path as a single level; Files.createDirectory needs the parent to exist
     * already, unlike mkdirs in ensureCacheDir.
     */
    @Throws(IOException::class)
    fun createCacheDir(context: Context, path: String) {
        try {
            val directoryUri: Path = Paths.get(context.filesDir.absolutePath + "/" + path)
            if (!Files.isDirectory(directoryUri)) {
                Files.createDirectory(directoryUri)
            }
        } catch (e: Error) {
            AppLogger.logger.d(e)
        }
    }

    /**
     * Formats the current time with the plist's File Name Format pattern, and returns an empty
     * string when the plist cannot be read or is not a map.
     */
    fun buildFileName(context: Context): String {
        // Read the SaveFile plist from the assets
        val plistdic: HashMap<*, *>? = try {
            val stream = context.resources.assets.open(PlistName.SaveFile.rawValue)
            val dic = PlistParser.parse(stream, true) as? HashMap<*, *> ?: throw IOException()
            stream.close()
            dic
        } catch (e: IOException) {
            AppLogger.logger.d(e)
            null
        }
        if (plistdic == null) {
            return ""
        }
        val fileNameFormat : String = plistdic["File Name Format"] as String
        val currentDate = Date()
        return DateUtil.stringFromDate(currentDate, fileNameFormat)
    }

    enum class SaveType {
        Print,
        File
    }

    enum class FileSaveError {
        Success,
        SystemError,
        InvalidFileName,
        ReachedTheUpperLimit,
        UpperLimitOver
    }

    /**
     * Print maps to filesDir/History_Print, and any other type maps to filesDir/History_Save.
     */
    fun getHistoryDir(context: Context, type: SaveType): String {
        return context.filesDir.absolutePath + if (type == SaveType.Print) {
            "/History_Print"  // File History print
        } else {
            "/History_Save" // File History save
        }
    }

    fun listSavedFiles(context: Context, type: SaveType): List<TapeLabel> {
        // Read the SaveFile plist from the assets
        val plistdic: HashMap<*, *>? = try {
            val stream = context.resources.assets.open(PlistName.SaveFile.rawValue)
            val dic = PlistParser.parse(stream, true) as? HashMap<*, *> ?: throw IOException()
            stream.close()
            dic
        } catch (e: IOException) {
            AppLogger.logger.d(e)
            null
        }
        // With no plist the extension is empty, and every name ends with an empty string, so the
        // suffix check below lets all entries through.
        val fExt: String = if (plistdic == null) "" else plistdic["File Name Extension"] as String
        val historyDir = getHistoryDir(context, type)

        val tapelabels = mutableListOf<TapeLabel>()
        val data = mutableListOf<FileEntry>()
        // walk visits the folder itself and every nested entry, top-down.
        File(historyDir).walk().forEach {
            data.add(FileEntry(it.absolutePath, it.lastModified()))
        }
        val items = data.sortedWith(FileEntryComparator())
        try {
            for (item in items) {
                val file = File(item.path)
                if (file.name.contains(".DS_Store")) {
                    continue
                }
                if (!file.name.endsWith(fExt)) {
                    continue
                }
                // For example, label.ext with extension ext gives formName label, whose thumbnail
                // is looked up at the cache history folder plus /label and the png extension
                // value.
                val formName = file.name.removeSuffix(".${fExt}")
                try {
                    val cachePath = getCacheHistoryDir(
                        context,
                        if (type == SaveType.Print) SaveType.Print else SaveType.File
                    ) + "/" + formName + Extension.png.rawValue
                    // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                    // decoded, so a label may carry a null thumbnail.
                    val thumb = BitmapFactory.decodeFile(cachePath)
                    tapelabels += TapeLabel.build(
                        file.path,
                        file.readText(),
                        file.lastModified(),
                        thumb,
                        cachePath
                    )
                } catch (e: Throwable) {
                    // If building fails, the entry is still listed with only its
                    // path and modification time.
                    tapelabels += TapeLabel(file.path, file.lastModified())
                }
            }
        } catch (e: Error) {
            AppLogger.logger.d(e)
        }
        return tapelabels.toList()
    }

    fun getCacheHistoryDir(context: Context, type: SaveType): String {
        val cacheFullPathName = context.filesDir.absolutePath
        return cacheFullPathName + "/cache" + if (type == SaveType.Print) {
            "/History_Print"  // File History print
        } else {
            "/History_Save" // File History save
        }
    }

    /**
     * File.delete returns false rather than throwing, so paths that cannot be deleted are passed
     * over silently.
     */
    fun deleteFiles(filePaths: List<String>) {
        for (path in filePaths) {
            File(path).delete()
        }
    }

    /**
     * Pairs a walked path with its modification time so FileEntryComparator can order the history
     * list.
     */
    class FileEntry(
        var path: String,
        var lastModified: Long?
    ) {
    }
}
