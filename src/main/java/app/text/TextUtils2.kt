/*
 * Gathers unrelated helpers as static functions on a companion object, beside a class whose
 * instances read a flag value, give a zero penalty and do nothing on dispose. The helpers cover
 * four areas: packing and converting Compose colors held as raw Long bits, grapheme-aware trimming
 * and splitting of strings through BreakIterator, Android permission and string-resource lookups,
 * and checks on byte grids of QR-style modules. Some helpers build on others: compositeOver and
 * toArgb use toComponentArray and color, truncateToMaxBytes uses graphemeCount and
 * substringByGraphemes, and toNumericString uses removeCharacters. Apart from the companion
 * singletons, no state lasts between calls.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.text

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Binder
import android.os.Build
import android.os.Process
import android.util.Base64
import android.view.View
import android.view.inputmethod.ExtractedText
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.newInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Float16
import androidx.compose.ui.graphics.colorspace.ColorModel
import androidx.compose.ui.graphics.colorspace.ColorSpace
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.graphics.colorspace.Rgb
import androidx.compose.ui.graphics.colorspace.connect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.intl.Locale as ComposeLocale
import androidx.core.app.AppOpsManagerCompat
import androidx.core.content.PermissionChecker
import androidx.lifecycle.LifecycleOwner
import app.datastore.PreferenceStore
import com.epson.labeleditorcore.common.util.SupportedLanguage
import com.epson.labeleditormobile.R
import com.google.zxing.qrcode.encoder.ByteMatrix
import androidx.compose.runtime.DisposableEffectResult as Disposable // read from the minified core.Disposable: a guess
import flags.FlagSupplier
import java.text.BreakIterator
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import measurement.PenaltyRule
import provider.ValueProvider
import ui.layout.Limiter

/**
 * The class holds no fields, so the three companion instances differ only by identity.
 */
open class TextUtils2: Disposable, ValueProvider, PenaltyRule {
    /**
     * Reads through FlagSupplier.instance on every call; this object keeps nothing of the result.
     */
    override fun get(): Any {
        return FlagSupplier.instance.get().value()
    }
    override fun dispose() {
    }
    fun currentTimeMillis(): Long {
        return System.currentTimeMillis()
    }
    /**
     * Always 0, so as a PenaltyRule an instance adds nothing to a score.
     */
    override fun value(): Int {
        return 0
    }
    public companion object {
        @JvmField
        val defaultInstance = TextUtils2()

        @JvmField
        val secondInstance = TextUtils2()

        @JvmField
        val thirdInstance = TextUtils2()

        @JvmField
        val zeroLimiter = Limiter(0)

        /**
         * Looks up the string resource named key in the language saved in PreferenceStore rather
         * than the device locale, by building a context whose configuration carries that locale.
         */
        @JvmStatic
        fun getLocalizedString(key: String, context: Context): String {
            var configuredContext = context
            val selectedLanguage = PreferenceStore(context).language()

            // The four listed languages keep their raw value so a script or region tag after the
            // language survives; every other language is reduced to its bare language code, so its
            // country stays empty.
            val langString1 = when (selectedLanguage) {
                SupportedLanguage.zhHans, SupportedLanguage.zhHant, SupportedLanguage.pt, SupportedLanguage.la -> selectedLanguage.rawValue
                else -> Locale(selectedLanguage.rawValue).language
            }
            // Splitting on both separators accepts both "pt-BR" and "pt_BR". For example,
            // "zh-Hant" gives languageCode "zh" and the tag "Hant", which maps to country "TW"
            // below.
            val components = langString1.split("-", "_")
            var languageCode = ""
            var countryCode = ""
            if (components.isNotEmpty()) {
                languageCode = components.first()
                val tags = components.drop(1)
                if (tags.isNotEmpty()) {
                    // Only Portuguese and Chinese get a country code; a tag that is not
                    // recognised, or a tag on any other language, gives an empty country, so the
                    // lookup falls back to the plain language.
                    countryCode = if (languageCode == "pt"){
                        when (tags.first()){
                            "BR" -> "BR"
                            "PT" -> "PT"
                            else -> ""
                        }
                    } else if (languageCode == "zh") {
                        when (tags.first()) {
                            "Hans" -> "CN"
                            "Hant" -> "TW"
                            else -> ""
                        }
                    } else {
                        ""
                    }
                }
            }
            val config = Configuration(configuredContext.resources.configuration) // Copy of the current configuration values
            config.setLocale(Locale(languageCode, countryCode))
            // createConfigurationContext returns a separate context whose resources resolve
            // against the chosen locale, so the lookup below sees that language's strings.
            configuredContext = configuredContext.createConfigurationContext(config)
            // getIdentifier returns 0 when no string resource named key exists, and getString(0)
            // then throws Resources.NotFoundException.
            return configuredContext.resources.getString(configuredContext.resources.getIdentifier(key, "string", configuredContext.packageName))
        }

        @JvmStatic
        fun luminance(color: Long): Float {
            val colorSpace = Color(color.toULong()).colorSpace
            require(colorSpace.model == ColorModel.Rgb) {
                "The specified color must be encoded in an RGB color space. The supplied color space is ${colorSpace.model}"
            }
            // The require above guarantees an RGB model, so the cast to Rgb does not fail.
            val eotf = (colorSpace as Rgb).eotf
            val red = eotf(Color(color.toULong()).red.toDouble())
            val green = eotf(Color(color.toULong()).green.toDouble())
            var luminance = (eotf(Color(color.toULong()).blue.toDouble()) * 0.0722
                    + (green * 0.7152 + red * 0.2126)).toFloat()
            // Clamps the weighted sum to the range 0 to 1.
            if (luminance <= 0.0f) {
                luminance = 0.0f
            } else if (luminance >= 1.0f) {
                luminance = 1.0f
            }
            return luminance
        }

        @JvmStatic
        fun onGloballyPositioned(modifier: Modifier, onGloballyPositioned: (LayoutCoordinates) -> Unit): Modifier {
            // Appends the callback after the existing modifiers; Compose calls it with the
            // element's coordinates whenever its global position changes.
            return modifier.onGloballyPositioned(onGloballyPositioned)
        }

        @JvmStatic
        fun toExtractedText(value: TextFieldValue): ExtractedText {
            val extractedText = ExtractedText()
            val text = value.annotatedString.text
            extractedText.text = text
            extractedText.startOffset = 0
            extractedText.partialEndOffset = text.length
            // -1 means the whole text is reported
            extractedText.partialStartOffset = -1
            extractedText.selectionStart = value.selection.min
            extractedText.selectionEnd = value.selection.max
            // A text without any newline is flagged single-line; one '\n' anywhere clears the
            // flag.
            extractedText.flags = if (value.annotatedString.text.contains('\n')) 0 else ExtractedText.FLAG_SINGLE_LINE
            return extractedText
        }

        @JvmStatic
        fun toJavaLocale(locale: ComposeLocale): Locale {
            return Locale.forLanguageTag(locale.toLanguageTag())
        }

        @JvmStatic
        fun toRect(size: Long): Rect {
            return Rect(Offset.Zero, Size(size))
        }

        // Bit 1 of defaultsMask selects the default capacity, bit 2 the default overflow strategy.
        @JvmStatic
        fun createChannel(
            capacity: Int,
            onBufferOverflow: BufferOverflow?,
            onUndeliveredElement: ((Any?) -> Unit)?,
            defaultsMask: Int
        ): Channel<Any?> {
            // Capacity follows the kotlinx.coroutines constants: -2 is BUFFERED, -1 CONFLATED, 0
            // RENDEZVOUS and Int.MAX_VALUE UNLIMITED; any other value is an array size. For
            // example, capacity 1 with DROP_OLDEST gives a conflated channel, and capacity 5 with
            // SUSPEND gives a channel buffering 5. A null overflow that bit 2 does not replace reaches a
            // !! below and throws NullPointerException.
            var channelCapacity = capacity
            if (defaultsMask and 1 != 0) {
                channelCapacity = 0
            }
            val overflow = if (defaultsMask and 2 != 0) BufferOverflow.SUSPEND else onBufferOverflow
            val channel: Channel<Any?>
            if (channelCapacity != -2) {
                if (channelCapacity != -1) {
                    channel = if (channelCapacity != 0) {
                        if (channelCapacity != Int.MAX_VALUE) {
                            if (channelCapacity == 1 && overflow == BufferOverflow.DROP_OLDEST) {
                                Channel(Channel.CONFLATED, onUndeliveredElement = onUndeliveredElement)
                            } else {
                                Channel(channelCapacity, overflow!!, onUndeliveredElement)
                            }
                        } else {
                            Channel(Channel.UNLIMITED, onUndeliveredElement = onUndeliveredElement)
                        }
                    } else if (overflow == BufferOverflow.SUSPEND) {
                        Channel(Channel.RENDEZVOUS, onUndeliveredElement = onUndeliveredElement)
                    } else {
                        // A rendezvous channel has no buffer to drop from, so a non-suspending
                        // policy gets a one-element array instead.
                        Channel(1, overflow!!, onUndeliveredElement)
                    }
                } else {
                    // A conflated channel always drops the older value, so it accepts only the
                    // default SUSPEND policy.
                    require(overflow == BufferOverflow.SUSPEND) {
                        "CONFLATED capacity cannot be used with non-default onBufferOverflow"
                    }
                    channel = Channel(Channel.CONFLATED, onUndeliveredElement = onUndeliveredElement)
                }
            } else {
                // BUFFERED uses the library default capacity when senders suspend; with
                // DROP_OLDEST or DROP_LATEST the buffer holds a single element.
                var bufferCapacity = 1
                if (overflow == BufferOverflow.SUSPEND) {
                    bufferCapacity = Channel.CHANNEL_DEFAULT_CAPACITY
                }
                channel = Channel(bufferCapacity, overflow!!, onUndeliveredElement)
            }
            return channel
        }

        @JvmStatic
        fun color(red: Float, green: Float, blue: Float, alpha: Float, colorSpace: ColorSpace): Long {
            val inRange = red <= colorSpace.getMaxValue(0) && colorSpace.getMinValue(0) <= red &&
                    green <= colorSpace.getMaxValue(1) && colorSpace.getMinValue(1) <= green &&
                    blue <= colorSpace.getMaxValue(2) && colorSpace.getMinValue(2) <= blue &&
                    0.0f <= alpha && alpha <= 1.0f
            require(inRange) {
                "red = $red, green = $green, blue = $blue, alpha = $alpha outside the range for $colorSpace"
            }
            if (colorSpace.isSrgb) {
                // Each component is rounded to the nearest of 256 steps: 0.5 gives (127.5 + 0.5) =
                // 128.
                val argb = ((red * 255.0f + 0.5f).toInt() shl 16) or ((alpha * 255.0f + 0.5f).toInt() shl 24) or
                        ((green * 255.0f + 0.5f).toInt() shl 8) or (blue * 255.0f + 0.5f).toInt()
                return (argb.toLong() and 0xffffffffL) shl 32
            }
            require(colorSpace.model.componentCount == 3) { "Color only works with ColorSpaces with 3 components" }
            val id = colorSpace.id
            // Only spaces registered in ColorSpaces have an id that fits the 6-bit field; others
            // report -1.
            require(id != -1) { "Unknown color space, please use a color space in ColorSpaces" }
            val red16 = Float16(red).halfValue
            val green16 = Float16(green).halfValue
            val blue16 = Float16(blue).halfValue
            // Alpha is quantised to 1024 steps: 0.5 gives (511.5 + 0.5) = 512.
            val alpha10 = (max(0.0f, min(alpha, 1.0f)) * 1023.0f + 0.5f).toInt()
            return ((red16.toLong() and 0xffffL) shl 48) or
                    ((green16.toLong() and 0xffffL) shl 32) or
                    ((blue16.toLong() and 0xffffL) shl 16) or
                    ((alpha10.toLong() and 0x3ffL) shl 6) or
                    (id.toLong() and 0x3fL)
        }

        // Bit 8 of defaultsMask selects an opaque alpha, bit 0x10 the sRGB color space.
        @JvmStatic
        fun colorWithDefaults(
            red: Float,
            green: Float,
            blue: Float,
            alpha: Float,
            colorSpace: ColorSpace?,
            defaultsMask: Int
        ): Long {
            var colorAlpha = alpha
            if (defaultsMask and 8 != 0) {
                colorAlpha = 1.0f
            }
            // Without bit 0x10, a null colorSpace fails the !! with NullPointerException.
            val space = if (defaultsMask and 0x10 != 0) ColorSpaces.Srgb else colorSpace!!
            return color(red, green, blue, colorAlpha, space)
        }

        // Adds a penalty for every run of five or more equal modules in a row or column.
        @JvmStatic
        fun applyMaskPenaltyRule1Internal(matrix: ByteMatrix, isHorizontal: Boolean): Int {
            // Swapping the two limits lets one loop scan rows when isHorizontal is true and
            // columns otherwise. A run of 5 equal modules costs 3, a run of 7 costs 7 - 5 + 3 = 5,
            // and runs of 4 or fewer cost nothing.
            val iLimit = if (isHorizontal) matrix.height else matrix.width
            val jLimit = if (isHorizontal) matrix.width else matrix.height
            val array = matrix.array
            var penalty = 0
            for (i in 0 until iLimit) {
                // Starting from -1 makes the first cell open a new run whenever the cells hold 0
                // or 1.
                var prevBit: Byte = -1
                var numSameBitCells = 0
                for (j in 0 until jLimit) {
                    val bit = if (isHorizontal) array[i][j] else array[j][i]
                    if (bit == prevBit) {
                        numSameBitCells++
                    } else {
                        if (numSameBitCells >= 5) {
                            penalty += numSameBitCells - 5 + 3
                        }
                        numSameBitCells = 1
                        prevBit = bit
                    }
                }
                // A run that reaches the end of the line has no differing cell to close it, so it
                // is scored here.
                if (numSameBitCells >= 5) {
                    penalty += numSameBitCells - 5 + 3
                }
            }
            return penalty
        }

        @JvmStatic
        fun checkAppPermission(context: Context, permission: String): Int {
            val myPid = Process.myPid()
            val myUid = Process.myUid()
            var packageName: String? = context.packageName

            val permissionCheck = context.checkPermission(permission, myPid, myUid)
            var result = PackageManager.PERMISSION_DENIED
            if (permissionCheck != PackageManager.PERMISSION_DENIED) {
                val op = AppOpsManager.permissionToOp(permission)
                if (op != null) {
                    if (packageName == null) {
                        // With no package name, the first package registered for the uid stands
                        // in; a uid with no packages gives PERMISSION_DENIED.
                        val packages = context.packageManager.getPackagesForUid(myUid)
                        if (packages == null
                            || packages.isEmpty()) {
                            return result
                        }
                        packageName = packages[0]
                    }
                    var mode: Int
                    if (Process.myUid() == myUid && context.packageName == packageName) {
                        // From Android 10 the op must be allowed both for the calling uid and for
                        // this app's own uid and op package name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val appOpsManager = AppOpsManagerCompat.Api29Impl.getSystemService(context)
                            mode = AppOpsManagerCompat.Api29Impl.checkOpNoThrow(appOpsManager, op, Binder.getCallingUid(), packageName
                            )
                            if (mode == AppOpsManager.MODE_ALLOWED) {
                                mode = AppOpsManagerCompat.Api29Impl.checkOpNoThrow(appOpsManager, op, myUid, AppOpsManagerCompat.Api29Impl.getOpPackageName(context))
                            }
                        } else {
                            // noteProxyOpNoThrow records the operation as well as returning its
                            // mode.
                            mode = context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, packageName)
                        }
                    } else {
                        mode = context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, packageName)
                    }
                    if (mode != AppOpsManager.MODE_ALLOWED) {
                        return PermissionChecker.PERMISSION_DENIED_APP_OP
                    }
                }
                result = PackageManager.PERMISSION_GRANTED
            }
            return result
        }

        @JvmStatic
        fun compositeOver(color: Long, background: Long): Long {
            val colorSpace = Color(background.toULong()).colorSpace
            var foreground = color
            if (colorSpace != Color(foreground.toULong()).colorSpace) {
                val connector = Color(foreground.toULong()).colorSpace.connect(colorSpace)
                val components = toComponentArray(foreground)
                connector.transform(components)
                foreground = color(components[0], components[1], components[2], components[3], colorSpace)
            }
            val backgroundAlpha = Color(background.toULong()).alpha
            val foregroundAlpha = Color(foreground.toULong()).alpha
            val inverseAlpha = 1.0f - foregroundAlpha
            val alpha = backgroundAlpha * inverseAlpha + foregroundAlpha
            // When both colors are fully transparent the combined alpha is 0, so the channels are
            // set to 0 instead of dividing by it.
            val red = if (alpha == 0.0f) 0.0f else
                (Color(background.toULong()).red * backgroundAlpha * inverseAlpha + Color(foreground.toULong()).red * foregroundAlpha) / alpha
            val green = if (alpha == 0.0f) 0.0f else
                (Color(background.toULong()).green * backgroundAlpha * inverseAlpha + Color(foreground.toULong()).green * foregroundAlpha) / alpha
            val blue = if (alpha == 0.0f) 0.0f else
                (Color(background.toULong()).blue * backgroundAlpha * inverseAlpha + Color(foreground.toULong()).blue * foregroundAlpha) / alpha
            return color(red, green, blue, alpha, Color(background.toULong()).colorSpace)
        }

        @JvmStatic
        fun containsEmoji(text: String): Boolean {
            // single code points treated as emoji
            val emojiRanges = hashSetOf(
                8265, 8482, 8505, 8596, 8597, 8598, 8599, 8600, 8601, 9000,
                9728, 9729, 9730, 9731, 9732, 9745, 9748, 9749, 9752, 9760,
                9762, 9763, 9766, 9784, 9785, 9786, 9800, 9801, 9808, 9809,
                9810, 9811, 9824, 9827, 9829, 9830, 9832, 9874, 9875, 9876,
                9878, 9879, 9881, 9986, 9989, 9992, 9993, 10002, 10004, 10006,
                10017, 10024, 10035, 10036, 10052, 10055, 10067, 10068, 10069, 10071,
                10083, 10084, 10133, 10134, 10135, 10548, 10549, 12336, 12951, 12953,
                9193, 9961, 8252, 8617, 8618, 8986, 8987, 9167, 9194, 9195,
                9196, 9197, 9198, 9199, 9200, 9201, 9202, 9203, 9208, 9209,
                9210, 9410, 9642, 9643, 9654, 9664, 9723, 9724, 9725, 9726,
                9742, 9757, 9770, 9774, 9775, 9786, 9802, 9803, 9804, 9805,
                9806, 9807, 9851, 9855, 9883, 9884, 9888, 9889, 9898, 9899,
                9904, 9905, 9917, 9918, 9924, 9925, 9928, 9934, 9935, 9937,
                9939, 9940, 9962, 9968, 9969, 9970, 9971, 9972, 9973, 9975,
                9976, 9977, 9978, 9981, 9994, 9995, 9996, 9997, 9999, 10013,
                10060, 10062, 10145, 10160, 10175, 11013, 11014, 11015, 11035, 11036,
                11088, 11093, 12349, 126980, 127183, 127344, 127345, 127358, 127359, 127374,
                127377, 127378, 127379, 127380, 127381, 127382, 127383, 127384, 127385, 127386,
                127489, 127490, 127514, 127535, 127538, 127538, 127539, 127540, 127541, 127542,
                127543, 127544, 127545, 127546, 127568, 127569
            )

            val gestureEmojiCodes = hashSetOf(
                127877, 127939, 127940, 127946, 127947, 128066, 128067, 128070, 128071, 128072,
                128073, 128074, 128075, 128076, 128077, 128078, 128079, 128080, 128102, 128103,
                128104, 128105, 128110, 128112, 128113, 128114, 128115, 128116, 128117, 128118,
                128119, 128120, 128124, 128129, 128130, 128131, 128133, 128134, 128135, 128170,
                128373, 128400, 128405, 128406, 128581, 128582, 128583, 128587, 128588, 128589,
                128590, 128591, 128675, 128692, 128693, 128694, 128704, 129304, 9757, 9977,
                9994, 9995, 9996, 9997
            )

            // flatten turns the single range into its four values, 0x1F466 through 0x1F469.
            val personEmojiCodes = arrayListOf(0x1F466..0x1F469).flatten()// family member emojis

            val sequence = text.codePoints().iterator()

            while (sequence.hasNext()) {
                val codepoint = sequence.next()
                if (emojiRanges.contains(codepoint) ||
                    gestureEmojiCodes.contains(codepoint) ||
                    personEmojiCodes.contains(codepoint) ||
                    codepoint in 127462..127487 ||
                    codepoint in 8400..8447 ||
                    codepoint in 127744..129472 ||
                    codepoint == 65039){
                    return true
                }
            }
            return false
        }

        // Drops trailing grapheme clusters until the UTF-8 encoding fits into 250 bytes.
        @JvmStatic
        fun truncateToMaxBytes(s: String): String {
            // Each pass drops one whole grapheme cluster, so a multi-byte character or a combined
            // sequence is never cut in the middle. A string of 251 ASCII letters loses one letter
            // and returns at 250 bytes. Every pass encodes and counts again, so the work grows
            // with the number of clusters removed.
            var value = s
            while (true) {
                val bytes = value.toByteArray(Charsets.UTF_8)
                if (bytes.size <= 250) {
                    return value
                }
                if (value.isNotEmpty()) {
                    val count = graphemeCount(value)
                    if (count > 1) {
                        value = substringByGraphemes(value, 0, count - 1)
                        continue
                    }
                }
                // A single cluster longer than 250 bytes cannot be shortened, so the result
                // becomes the empty string, which the next pass returns.
                value = ""
            }
        }

        @JvmStatic
        fun isColumnClear(bitsBool: Array<ByteArray>, col: Int, start: Int, end: Int): Boolean {
            val safeStart = maxOf(start, 0)
            val safeEnd = minOf(end, bitsBool.size)

            for (row in safeStart until safeEnd) {
                if (bitsBool[row][col].toInt() == 1) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun scale(modifier: Modifier, scale: Float): Modifier {
            return scale(modifier, scale, scale)
        }

        @JvmStatic
        fun scale(modifier: Modifier, scaleX: Float, scaleY: Float): Modifier {
            return if (scaleX == 1.0f && scaleY == 1.0f) {
                modifier
            } else {
                modifier.graphicsLayer(scaleX = scaleX, scaleY = scaleY)
            }
        }

        // Returns the grapheme clusters from index start up to index end.
        @JvmStatic
        fun substringByGraphemes(s: String, start: Int, end: Int): String {
            if (s.isEmpty()) {
                return ""
            }
            graphemeCount(s)
            val characterInstance = BreakIterator.getCharacterInstance()
            characterInstance.setText(s)
            var first = characterInstance.first()
            var index = 0
            var next = BreakIterator.DONE
            do {
                next = characterInstance.next()
                if (next == BreakIterator.DONE) {
                    break
                }
                if (index < start) {
                    first = next
                }
            } while (++index < end)
            return s.substring(first, next)
        }

        @JvmStatic
        fun takeGraphemes(s: String, count: Int): String {
            if (s.isEmpty()) {
                return ""
            }
            if (count <= 0) {
                return ""
            }
            if (graphemeCount(s) <= count) {
                return s
            }
            return substringByGraphemes(s, 0, count)
        }

        // Keeps the first count grapheme clusters, like takeGraphemes.
        @JvmStatic
        fun truncateByGraphemes(s: String, count: Int): String = takeGraphemes(s, count)

        @JvmStatic
        fun toArgb(color: Long): Int {
            val colorSpace = Color(color.toULong()).colorSpace
            if (colorSpace.isSrgb) {
                return (color ushr 32).toInt()
            }
            val components = toComponentArray(color)
            colorSpace.connect().transform(components)
            val argb = ((components[3] * 255.0f + 0.5f).toInt() shl 24) or
                    ((components[0] * 255.0f + 0.5f).toInt() shl 16) or
                    ((components[1] * 255.0f + 0.5f).toInt() shl 8)
            return (components[2] * 255.0f + 0.5f).toInt() or argb
        }

        @JvmStatic
        fun oneBasedIndex(index: Int): Int {
            return when (index) {
                0 -> 1
                1 -> 2
                2 -> 3
                3 -> 4
                4 -> 5
                else -> 0
            }
        }

        @JvmStatic
        fun colorFromArgb(argb: Int): Long {
            return argb.toLong() shl 32
        }

        @JvmStatic
        fun colorFromLong(color: Long): Long {
            return (color and 0xffffffffL) shl 32
        }

        @JvmStatic
        fun size(width: Float, height: Float): Long {
            // Width bits go in the high half and height bits in the low half, as Compose's Size
            // expects. The mask stops a negative height bit pattern from sign-extending over the
            // width bits.
            return (height.toBits().toLong() and 0xffffffffL) or (width.toBits().toLong() shl 32)
        }

        @JvmStatic
        fun packFloats(first: Float, second: Float): Long {
            // Uses the same layout as size, with first in the high half and second in the low
            // half.
            return (second.toBits().toLong() and 0xffffffffL) or (first.toBits().toLong() shl 32)
        }

        @JvmStatic
        fun <T, V : AnimationVector> createZeroVectorFrom(converter: TwoWayConverter<T, V>, value: T): V {
            // value decides only the vector's type and dimension; the returned vector is a fresh
            // instance of that type.
            return converter.convertToVector(value).newInstance()
        }

        // Decodes a data URL of the form "data:...;base64,<payload>".
        @JvmStatic
        fun decodeBase64Bitmap(s: String): Bitmap? {
            // Everything after the first comma is decoded; without a comma indexOf gives -1, so
            // the whole string is decoded. Base64.decode throws IllegalArgumentException on
            // malformed input, and decodeByteArray returns null when the bytes are not an image.
            val data = s.substring(s.indexOf(",") + 1)
            val bytes = Base64.decode(data, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }

        @JvmStatic
        fun findViewTreeLifecycleOwner(view: View): LifecycleOwner? {
            var owner = view.getTag(R.id.view_tree_lifecycle_owner) as LifecycleOwner?
            if (owner != null) {
                return owner
            }
            var current = view
            while (true) {
                val parent = current.parent
                if (owner != null || parent !is View) {
                    return owner
                }
                current = parent
                owner = current.getTag(R.id.view_tree_lifecycle_owner) as LifecycleOwner?
            }
        }

        @JvmStatic
        fun toComponentArray(color: Long): FloatArray {
            return floatArrayOf(
                Color(color.toULong()).red,
                Color(color.toULong()).green,
                Color(color.toULong()).blue,
                Color(color.toULong()).alpha
            )
        }

        @JvmStatic
        fun graphemeCount(s: String): Int {
            val characterInstance = BreakIterator.getCharacterInstance()
            characterInstance.setText(s)
            var count = 0
            while (characterInstance.next() != BreakIterator.DONE) {
                count++
            }
            return count
        }

        // Keeps a leading minus sign, the digits and only the first decimal point.
        @JvmStatic
        fun toNumericString(s: String): String {
            var result = ""
            if (s.isNotEmpty() && s.take(1) == "-") {
                result = "-"
            }
            val digits = removeCharacters(s, "0123456789.", true)
            if (digits.isNotEmpty()) {
                val parts = if (digits.take(1) == ".") {
                    digits.substring(1).split(".")
                } else {
                    digits.split(".")
                }
                val mutableParts = parts.toMutableList()
                if (mutableParts.isNotEmpty() && mutableParts.size > 1) {
                    mutableParts[0] = mutableParts[0] + "."
                }
                mutableParts.forEach { result += it }
            }
            return result
        }

        @JvmStatic
        fun normalizeNumber(s: String): String {
            var value = s
            var result = "1"
            if (value.isNotEmpty()) {
                if (value == "-") {
                    value = "1"
                }
                result = if (value == "-0") "0" else value
                if (result.takeLast(1) == ".") {
                    result = result.dropLast(1)
                }
            }
            return result
        }

        @JvmStatic
        fun removeWhitespace(s: String): String {
            // Removes every character for which isWhitespace holds, tabs and Unicode spaces
            // included.
            return s.filter { it != '\n' && !it.isWhitespace() }
        }

        // With keepOnly the characters outside separator are removed, otherwise the characters in it.
        @JvmStatic
        fun removeCharacters(s: String, separator: String, keepOnly: Boolean): String {
            // separator is placed unescaped inside a character class, so it must not contain
            // characters that have meaning there, such as ']', '\', '^' or '-'; the digits and dot
            // used by toNumericString have none.
            val regex = if (keepOnly) Regex("[^$separator]") else Regex("[$separator]")
            return regex.replace(s, "")
        }

        @JvmStatic
        fun splitGraphemes(s: String): List<String> {
            if (s.isEmpty()) {
                return emptyList()
            }
            val graphemes = ArrayList<String>()
            val characterInstance = BreakIterator.getCharacterInstance()
            characterInstance.setText(s)
            var start = characterInstance.first()
            while (true) {
                val end = characterInstance.next()
                if (end == BreakIterator.DONE) {
                    return graphemes.toList()
                }
                graphemes.add(s.substring(start, end))
                start = end
            }
        }

        @JvmStatic
        fun isRangeClear(buf: ByteArray, start: Int, end: Int): Boolean {
            val safeStart = maxOf(start, 0)
            val safeEnd = minOf(end, buf.size)

            for (i in safeStart until safeEnd) {
                if (buf[i].toInt() == 1) {
                    return false
                }
            }
            return true
        }
    }
}
