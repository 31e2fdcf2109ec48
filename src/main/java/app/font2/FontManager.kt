/*
 * Finds font files on the device, reads their family and full names from each file's name table,
 * and turns a chosen family into an Android Typeface. The constructor copies bundled fonts from
 * assets into a cache subfolder and then restores the last saved font list from a serialized cache
 * file, so no font is parsed at startup. scanAndCacheFonts is the slow path: it walks every font
 * folder, parses each file with readFontInfo, groups and sorts the results, rewrites the cache and
 * returns the ordered list. createTypeface reads only fontList, and scanAndCacheFonts does not
 * update fontList itself.
 */
package app.font2

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import binary.BigEndianReader
import com.epson.labeleditorcore.common.util.Utils
import logging.AppLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.RandomAccessFile
import java.io.Serializable
import java.nio.charset.Charset
import java.util.concurrent.Semaphore

/**
 * Keeps the cache file and custom font folder as shared state for every method; both are set up
 * under the app's cache directory in init, which runs before any load or scan.
 */
class FontManager(context: Context) {
    /**
     * These system locations are scanned by scanAndCacheFonts, which adds the app's user_font,
     * font and custom font folders to them at scan time.
     */
    val fontDirs = arrayOf("/system/fonts", "/system/font", "/data/fonts")
    val fontAssetDir = "fonts"
    /**
     * Holds fonts in display order; the entry whose familyName is "Default" has no filePath and is
     * mapped to the system default by createTypeface.
     */
    var fontList: List<FontInfo2> = emptyList()
    private val fontValidationSemaphore = Semaphore(1)
    var context: Context
    var cacheFile: File
    var customFontDir: File

    init {
        this.context = context
        
        // キャッシュディレクトリとファイルの初期化
        val cacheDir = context.cacheDir
        if (!cacheDir.exists() || cacheDir.isFile) {
            cacheDir.mkdirs()
        }
        // Read by loadFontCache and overwritten in full by each scanAndCacheFonts.
        cacheFile = File("${cacheDir.absolutePath}/font_cache.dat")
        
        // カスタムフォントディレクトリの初期化
        customFontDir = File(cacheDir, "custom_fonts")
        // The folder path contains "/custom_fonts", which scanAndCacheFonts uses to put these
        // files into the custom group.
        if (!customFontDir.exists() || customFontDir.isFile) {
            customFontDir.mkdirs()
        }
        
        // カスタムフォントファイルをコピー
        val fontNames = arrayOf("a028014i.ttf", "c093000i.ttf", "z003034l.ttf")
        val assets = context.assets
        
        for (fontName in fontNames) {
            val destFile = File(customFontDir, fontName)
            // Each bundled font is copied only when no file of that name exists yet, so later
            // launches skip the copy; a failed open or copy is printed and the loop moves on to
            // the next name.
            if (!destFile.exists() || destFile.isDirectory) {
                var `is`: InputStream? = null
                try {
                    `is` = assets.open("$fontAssetDir/$fontName")
                    Utils.copyToFile(`is`, destFile)
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    try {
                        `is`?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // フォントキャッシュの読み込み
        fontList = loadFontCache()
    }

    fun createTypeface(fontFamily: String, isBold: Boolean, isItalic: Boolean): Typeface {
        // Style example: bold plus italic gives Typeface.BOLD (1) + Typeface.ITALIC (2) = 3, which
        // is Typeface.BOLD_ITALIC; neither flag leaves NORMAL.
        var tyle = if (isBold) Typeface.BOLD else Typeface.NORMAL
        if (isItalic) {
            tyle += Typeface.ITALIC
        }

        // The "Default" placeholder has no file, so it goes straight to the system default in the
        // requested style.
        if (fontFamily == "Default") {
            return Typeface.defaultFromStyle(tyle)
        }

        // Lookup is by familyName and takes the first match in list order; an unknown family falls
        // back to the system default instead of failing.
        val fontInfo = fontList.firstOrNull { it.familyName == fontFamily }
        if (fontInfo != null) {
            val base = Typeface.createFromFile(fontInfo.filePath)
            return Typeface.create(base, tyle)
        }
        return Typeface.defaultFromStyle(tyle)
    }

    /**
     * Returns null when the file cannot be opened, has an unaccepted version, has a table entry
     * outside the file, has no "name" table, or has no full name (name ID 4).
     */
    fun readFontInfo(fontPath: String): FontInfo2? {
        var filebin: RandomAccessFile? = null
        var entryList: ArrayList<FontTableEntry>? = null

        try {
            filebin = RandomAccessFile(fontPath, "r")
            val version = BigEndianReader.readInt(filebin)
            // Only these three version values are parsed; any other file leaves entryList null, so
            // the method returns null below.
            if (version == 0x74727565 || version == 0x00010000 || version == 0x4F54544F) {
                // The header is followed by numTables directory entries of 16 bytes each: a 4-byte
                // tag, then big-endian checksum, offset and length.
                val numTables = BigEndianReader.readUShort(filebin)
                // searchRange, entrySelector, rangeShift
                BigEndianReader.readUShort(filebin)
                BigEndianReader.readUShort(filebin)
                BigEndianReader.readUShort(filebin)
                entryList = ArrayList()
                try {
                    var ii = 0
                    // The guard keeps the do-while from reading one entry when numTables is 0.
                    if (numTables > 0) {
                        do {
                            ii++
                            val fontTableEntry = FontTableEntry()
                            val tagBytes = ByteArray(4)
                            fontTableEntry.tag = try {
                                filebin.read(tagBytes)
                                String(tagBytes)
                            } catch (ioException: IOException) {
                                ioException.printStackTrace()
                                null
                            }
                            // checkSum
                            BigEndianReader.readInt(filebin)
                            fontTableEntry.offset = BigEndianReader.readInt(filebin)
                            fontTableEntry.length = BigEndianReader.readInt(filebin)
                            entryList.add(fontTableEntry)
                        } while (ii < numTables)
                    }

                    val fileLength = filebin.length()
                    for (entry in entryList) {
                        // Example: in a 10,000-byte file, an entry at offset 9,000 with length
                        // 2,000 ends at 11,000 and rejects the whole font; widening to Long keeps
                        // offset plus length from overflowing Int.
                        if (entry.offset < 0 || entry.length < 0 ||
                            entry.offset.toLong() + entry.length.toLong() > fileLength) {
                            return null
                        }
                        entry.data = ByteArray(entry.length)
                        filebin.seek(entry.offset.toLong())
                        // Table bytes are loaded into memory so the name table below is parsed
                        // from an array instead of the file.
                        filebin.read(entry.data)
                    }
                } catch (ioException: IOException) {
                    ioException.printStackTrace()
                }
            }
        } catch (ioException: IOException) {
            ioException.printStackTrace()
        } finally {
            try {
                filebin?.close()
            } catch (ioException: IOException) {
                ioException.printStackTrace()
            }
        }

        if (entryList == null) {
            return null
        }

        var e: FontTableEntry? = null
        for (entry in entryList) {
            // TextUtils.equals lets a null tag from a failed read simply not match.
            if (TextUtils.equals(entry.tag, "name")) {
                e = entry
                break
            }
        }
        if (e == null) {
            return null
        }

        val nameTableBytes = e.data
        val nameTable = FontNameTable()
        // The name table header holds format, record count and the offset of the string storage
        // from the start of the table; 12-byte records follow from byte 6.
        nameTable.format = BigEndianReader.readUShort(nameTableBytes, 0)
        val count = BigEndianReader.readUShort(nameTableBytes, 2)
        val strOffset = BigEndianReader.readUShort(nameTableBytes, 4)
        var idx = 6
        val records = ArrayList<FontNameRecord>().also { nameTable.records = it }
        val stOffset = strOffset + 0

        var ii = 0
        if (count > 0) {
            do {
                ii++
                val record = FontNameRecord()
                record.platformId = BigEndianReader.readUShort(nameTableBytes, idx).also { idx += 2 }
                record.encodingId = BigEndianReader.readUShort(nameTableBytes, idx).also { idx += 2 }
                // languageId
                BigEndianReader.readUShort(nameTableBytes, idx)
                idx += 2
                record.nameId = BigEndianReader.readUShort(nameTableBytes, idx).also { idx += 2 }
                val length = BigEndianReader.readUShort(nameTableBytes, idx)
                idx += 2
                val offset = BigEndianReader.readUShort(nameTableBytes, idx)
                idx += 2

                // The charset comes from the platform and encoding IDs, falling back to UTF-8 when
                // no case matches; for example platform 3 with encoding 1 decodes as UTF-16, which
                // Java reads as big-endian when the bytes carry no byte-order mark.
                var charset = Charset.forName("UTF-8")
                when (record.platformId) {
                    0 -> {
                        charset = Charset.forName("UTF-16")
                    }
                    1 -> {
                        if (record.encodingId == 0) {
                            // Mac Roman; "x-MacRoman" is its name on the JVM too, where "macintosh" is unknown.
                            charset = Charset.forName("x-MacRoman")
                        } else if (record.encodingId == 1) {
                            charset = Charset.forName("Shift_JIS")
                        }
                        if (record.encodingId == 3) {
                            charset = Charset.forName("EUC-KR")
                        }
                    }
                    2 -> {
                        charset = Charset.forName("US-ASCII")
                    }
                    3 -> {
                        charset = when (record.encodingId) {
                            0, 2, 10 -> Charset.forName("UTF-16BE")
                            1 -> Charset.forName("UTF-16")
                            else -> charset
                        }
                    }
                }

                // Example: a storage offset of 78 and a record offset of 20 give a string starting
                // at byte 78 + 20 = 98 of the table.
                val stringStart = offset + stOffset
                // A string whose range or charset fails is logged and the record is still kept
                // with a null string, so one bad record does not drop the font.
                try {
                    record.string = String(nameTableBytes, stringStart, length, charset)
                } catch (exception: Exception) {
                    AppLogger.logException(exception)
                }
                records.add(record)
            } while (ii < count)
        }

        // Format 1 tables add language-tag records after the name records, and idx already points
        // there after the loop above; the tags are stored on nameTable but not copied into
        // FontInfo2.
        if (nameTable.format == 1) {
            val langTagCount = BigEndianReader.readUShort(nameTableBytes, idx)
            idx += 2
            val langTags = ArrayList<String>().also { nameTable.langTags = it }
            ii = 0
            if (langTagCount > 0) {
                do {
                    ii++
                    val langTagLength = BigEndianReader.readUShort(nameTableBytes, idx)
                    idx += 2
                    val langTagOffset = BigEndianReader.readUShort(nameTableBytes, idx)
                    idx += 2
                    val langTagStart = langTagOffset + stOffset
                    try {
                        val charset = Charset.forName("UTF-16BE")
                        langTags.add(String(nameTableBytes, langTagStart, langTagLength, charset))
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                } while (ii < langTagCount)
            }
        }

        val fontInfo2 = FontInfo2()
        // Name ID 1 gives the family name that createTypeface matches on and ID 4 the full name
        // used for sorting; IDs 2 and 3 are ignored, and when several records share an ID the last
        // one read wins.
        for (tr in records) {
            when (tr.nameId) {
                1 -> {
                    fontInfo2.familyName = tr.string
                }
                2, 3 -> {
                }
                4 -> {
                    fontInfo2.fullName = tr.string
                }
            }
        }

        // FullNameがnullの場合は使用しないフォントとして扱う
        if (fontInfo2.fullName == null) {
            return null
        }

        fontInfo2.filePath = fontPath
        return fontInfo2
    }

    /**
     * Written as a list by scanAndCacheFonts and read back by loadFontCache; Java serialization
     * also needs FontInfo2 to be serializable for the write to succeed.
     */
    class FontCacheItem : Serializable {
        lateinit var fontInfo: FontInfo2
    }

    /**
     * Never parses fonts: it restores the last scan's list and inserts the Default placeholder,
     * returning only that placeholder when there is no cache or it cannot be read.
     */
    fun loadFontCache(): MutableList<FontInfo2> {
        var cacheItems: MutableList<FontCacheItem> = ArrayList()
        if (cacheFile.exists() && cacheFile.isFile) {
            var fis: FileInputStream? = null
            var ois: ObjectInputStream? = null
            try {
                fis = FileInputStream(cacheFile)
                ois = ObjectInputStream(fis)
                cacheItems = ois.readObject() as ArrayList<FontCacheItem>
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } finally {
                try {
                    // close returns Unit, so fis is closed directly only when ois was never
                    // created; otherwise closing ois closes the stream it wraps.
                    ois?.close() ?: fis?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        val fontList = ArrayList<FontInfo2>()
        for (item in cacheItems) {
            fontList.add(item.fontInfo)
        }

        // user_fontフォルダにフォントファイルが存在するかチェック
        val numUserFonts = fontList.count { it.filePath?.contains("/user_font") == true }

        val defaultFont = FontInfo2()
        defaultFont.fullName = "Default"
        defaultFont.familyName = "Default"
        // Example: 2 cached fonts from user_font among 10 cached fonts put Default at index 2,
        // right after the user fonts; the min keeps the index within the list.
        val insertPosition = Integer.min(numUserFonts, fontList.size)
        fontList.add(insertPosition, defaultFont)

        return fontList
    }

    /**
     * Returns the full ordered list including Default, while the cache it writes holds the same
     * fonts without Default, which loadFontCache inserts again.
     */
    fun scanAndCacheFonts(): MutableList<FontInfo2> {
        val fontPaths = ArrayList<String>()
        val fontDirList = ArrayList<String>(fontDirs.asList())

        fontDirList.add(File(context.dataDir, "user_font").absolutePath)
        fontDirList.add("/data/user/0/" + context.packageName + "/font")
        fontDirList.add(customFontDir.absolutePath)
        
        // Folders are read in list order; missing folders are skipped and a null listFiles result
        // is ignored.
        for (dir in fontDirList) {
            val fontDir = File(dir)
            if (fontDir.exists() && fontDir.isDirectory) {
                fontDir.listFiles()?.forEach { font ->
                    fontPaths.add(font.absolutePath)
                }
            }
        }

        val tmpFontList = ArrayList<FontInfo2>()
        val cacheItems = ArrayList<FontCacheItem>()

        val tmpList1 = ArrayList<FontInfo2>()
        val tmpList2 = ArrayList<FontInfo2>()
        val tmpList2a = ArrayList<FontInfo2>()

        val cacheList1 = ArrayList<FontCacheItem>()
        val cacheList2 = ArrayList<FontCacheItem>()
        val cacheList2a = ArrayList<FontCacheItem>()

        for (path in fontPaths) {
            val fontInfo = readFontInfo(path)
            if (fontInfo != null) {
                // 既に存在するフォントかどうかチェック
                val existingFont = (tmpList1 + tmpList2 + tmpList2a).firstOrNull { TextUtils.equals(fontInfo.fullName, it.fullName) }
                if (existingFont == null) {
                    // 格納先ディレクトリごとに振り分け
                    when {
                        path.contains("/user_font") -> tmpList2.add(fontInfo)
                        path.contains("/custom_fonts") -> tmpList2a.add(fontInfo)
                        else -> tmpList1.add(fontInfo)
                    }

                    val cacheItem = FontCacheItem()
                    cacheItem.fontInfo = fontInfo
                    File(path).lastModified()

                    when {
                        path.contains("/user_font") -> cacheList2.add(cacheItem)
                        path.contains("/custom_fonts") -> cacheList2a.add(cacheItem)
                        else -> cacheList1.add(cacheItem)
                    }
                }
            }
        }

        // Each group is sorted by full name in both the font list and the cache list.
        if (tmpList1.size > 1) {
            tmpList1.sortWith(SystemFontComparator())
        }
        if (cacheList1.size > 1) {
            cacheList1.sortWith(SystemCacheItemComparator())
        }

        if (tmpList2.size > 1) {
            tmpList2.sortWith(UserFontComparator())
        }
        if (cacheList2.size > 1) {
            cacheList2.sortWith(UserCacheItemComparator())
        }

        if (tmpList2a.size > 1) {
            tmpList2a.sortWith(CustomFontComparator())
        }
        if (cacheList2a.size > 1) {
            cacheList2a.sortWith(CustomCacheItemComparator())
        }

        // Resulting order is user fonts, Default, system fonts, custom fonts; for example one
        // user, two system and one custom font give [user, Default, sys1, sys2, custom], matching
        // the position loadFontCache computes when user_font holds one file.
        tmpFontList.addAll(tmpList2a)
        tmpFontList.addAll(0, tmpList1)

        // Defaultフォントをユーザーフォントの後に配置
        val defaultFont = FontInfo2()
        defaultFont.fullName = "Default"
        defaultFont.familyName = "Default"
        tmpFontList.add(0, defaultFont)

        tmpFontList.addAll(0, tmpList2)

        // The cache gets the same order without Default: user, system, custom.
        cacheItems.addAll(cacheList2a)
        cacheItems.addAll(0, cacheList1)
        cacheItems.addAll(0, cacheList2)

        // キャッシュに保存
        var fos: FileOutputStream? = null
        var oos: ObjectOutputStream? = null
        try {
            // The cache is replaced completely; if writing fails the scanned list is still
            // returned.
            fos = FileOutputStream(cacheFile)
            oos = ObjectOutputStream(fos)
            oos.writeObject(cacheItems)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                oos?.close() ?: fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return tmpFontList
    }

    /**
     * All six comparators order by fullName with compareValues, which puts null before any name;
     * changing one group's order means changing both its font and cache comparator so the two
     * lists keep matching.
     */
    internal class UserFontComparator : Comparator<FontInfo2> {
        override fun compare(first: FontInfo2, second: FontInfo2): Int {
            return compareValues(first.fullName, second.fullName)
        }
    }

    /**
     * Must order the same way as UserFontComparator.
     */
    internal class UserCacheItemComparator : Comparator<FontCacheItem> {
        override fun compare(first: FontCacheItem, second: FontCacheItem): Int {
            return compareValues(first.fontInfo.fullName, second.fontInfo.fullName)
        }
    }

    internal class SystemFontComparator : Comparator<FontInfo2> {
        override fun compare(first: FontInfo2, second: FontInfo2): Int {
            return compareValues(first.fullName, second.fullName)
        }
    }

    /**
     * Must order the same way as SystemFontComparator.
     */
    internal class SystemCacheItemComparator : Comparator<FontCacheItem> {
        override fun compare(first: FontCacheItem, second: FontCacheItem): Int {
            return compareValues(first.fontInfo.fullName, second.fontInfo.fullName)
        }
    }

    internal class CustomFontComparator : Comparator<FontInfo2> {
        override fun compare(first: FontInfo2, second: FontInfo2): Int {
            return compareValues(first.fullName, second.fullName)
        }
    }

    /**
     * Must order the same way as CustomFontComparator.
     */
    internal class CustomCacheItemComparator : Comparator<FontCacheItem> {
        override fun compare(first: FontCacheItem, second: FontCacheItem): Int {
            return compareValues(first.fontInfo.fullName, second.fontInfo.fullName)
        }
    }

}
