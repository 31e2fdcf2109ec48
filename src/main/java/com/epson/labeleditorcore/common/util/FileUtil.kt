/*
 * Loads bundled asset files for the app: whole UTF-8 text files, images decoded into Bitmaps, and
 * localized text chosen by the user's language. readFromLocalizedFile works out a language code
 * from PreferenceStore or Languages, builds a path under "localizables" and reads it through
 * readFromFile. Errors from readFromFile reach its caller as exceptions, while the image and
 * localized readers catch IOException, log it and return a fallback value.
 */
package com.epson.labeleditorcore.common.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import logging.AppLogger
import app.datastore.PreferenceStore
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale

class FileUtil {
    companion object {
        /**
         *
         * @param forResource String
         * @param context Context
         * @return String
         */
        fun readFromFile(forResource: String, context: Context): String {
            // The path is relative to the assets root; a missing asset throws IOException to the
            // caller.
            val inputStream = context.assets.open(forResource)
            val text = InputStreamReader(inputStream, Charsets.UTF_8).use { reader ->
                reader.readText()
            }
            inputStream.close()
            return text
        }

        /**
         *
         * @param forResource String
         * @param extension Extension
         * @param context Application context
         * @return Bitmap
         */
        fun readFromImageFile(
            forResource: String,
            extension: Extension,
            context: Context
        ): Bitmap {
            // A 1x1 ARGB_8888 bitmap is the fallback returned when opening, decoding or allocating
            // fails.
            var imageBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            try {
                // The extension's rawValue already carries the dot, so "icon" with png opens
                // "icon.png".
                val inputStream =
                    context.resources.assets.open("$forResource${extension.rawValue}")
                // keep the blank bitmap when the data cannot be decoded
                imageBitmap = inputStream.use { BitmapFactory.decodeStream(it) } ?: imageBitmap
            } catch (e: IOException) {
                AppLogger.logger.d(e)
            } catch (e: OutOfMemoryError) {
                // 使用されていないBitmapのメモリを解放する
                System.gc()
            }
            return imageBitmap
        }

        fun readFromLocalizedFile(forResource: String, context: Context): String {
            var localizedString = ""
            val pStore = PreferenceStore(context)
            // The stored language choice is used only after the license has been agreed; before
            // that, the preferred language from Languages decides.
            val languageCode = if (pStore.licenseAgree()) {
                val selectedLanguage = pStore.language()

                if (selectedLanguage == SupportedLanguage.zhHans ||
                    selectedLanguage == SupportedLanguage.zhHant ||
                    selectedLanguage == SupportedLanguage.pt ||
                    selectedLanguage == SupportedLanguage.la
                ) {
                    // these languages use their raw value as is
                    selectedLanguage.rawValue
                } else {
                    // All other languages are passed through Locale, and its language property
                    // becomes the code.
                    Locale(selectedLanguage.rawValue).language
                }
            } else {
                Languages().preferredLanguage(context)
            }

            // Resolves to "localizables/<folder>/<resource>.txt", where the folder name comes from
            // SupportedLanguage.convAssetsName.
            val localizableFileName = String.format(
                "localizables/%s/%s.txt",
                SupportedLanguage.convAssetsName(languageCode),
                forResource
            )

            // A missing or unreadable file is logged and yields an empty string instead of
            // throwing.
            try {
                localizedString = readFromFile(localizableFileName, context)
            } catch (e: IOException) {
                AppLogger.logger.d(e)
            }
            return localizedString
        }
    }
}
