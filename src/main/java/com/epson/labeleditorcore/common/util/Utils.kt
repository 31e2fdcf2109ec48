/*
 * Small helpers for copying an input stream into a file, mapping a printer model name to its
 * display name, and reading this app's version code and name. A failed copy deletes the partial
 * file and throws its IOException to the caller; NameNotFoundException is caught and printed, and
 * after a failed lookup the version helpers fall back to 0 and an empty string.
 */
package com.epson.labeleditorcore.common.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class Utils {
    companion object {
        /**
         * Reads in 4096-byte chunks until read returns -1. Each pass writes only the count
         * actually read, so a short final chunk is not padded. When isNeedClose is true, both
         * streams are closed even after an error, each in its own try so a failing close does not
         * skip the other.
         */
        private fun copyStream(inputStream: InputStream, outputStream: OutputStream, isNeedClose: Boolean) {
            try {
                val buffer = ByteArray(4096)
                var read: Int
                while (inputStream.read(buffer).also { read = it } != -1) {
                    outputStream.write(buffer, 0, read)
                }
            } catch (e: IOException) {
                // A failed read or write ends the copy at that chunk and goes to the caller.
                throw e
            } finally {
                if (isNeedClose) {
                    try {
                        inputStream.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    try {
                        outputStream.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        /**
         * srcInput の内容を destFile に保存する。
         */
        fun copyToFile(srcInput: InputStream, destFile: File) {
            try {
                // If the file cannot be opened, FileOutputStream throws FileNotFoundException,
                // which is an IOException. The outer handler passes it on, so nothing is written.
                val destOutput: OutputStream = FileOutputStream(destFile)
                try {
                    copyStream(srcInput, destOutput, true)
                } catch (e: IOException) {
                    // A truncated file is not left behind as if it were whole.
                    destFile.delete()
                    throw e
                } finally {
                    try {
                        destOutput.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: IOException) {
                throw e
            }
        }

        /**
         * 指定のmodelNameに対応する上位表示名(Alias名）を返却する
         * @param modelName String
         * @return String 上位表示モデル名
         */
        fun getDisplayModelName(modelName: String): String {
            // Every listed name maps to itself, and an unlisted name falls through unchanged, so
            // the result always equals modelName.
            var res = modelName
            if (TextUtils.equals(modelName, "LW-1000P")) {
                res = "LW-1000P"
            } else if (TextUtils.equals(modelName, "LW-600P")) {
                res = "LW-600P"
            } else if (TextUtils.equals(modelName, "OK1000P")) {
                res = "OK1000P"
            } else if (TextUtils.equals(modelName, "OK600P")) {
                res = "OK600P"
            } else if (TextUtils.equals(modelName, "LW-PX800")) {
                res = "LW-PX800"
            } else if (TextUtils.equals(modelName, "LW-C410")) {
                res = "LW-C410"
            } else if (TextUtils.equals(modelName, "LW-PX400")) {
                res = "LW-PX400"
            } else if (TextUtils.equals(modelName, "LW-Z710")) {
                res = "LW-Z710"
            } else if (TextUtils.equals(modelName, "LW-Z5010")) {
                res = "LW-Z5010"
            } else if (TextUtils.equals(modelName, "LW-Z5000")) {
                res = "LW-Z5000"
            } else if (TextUtils.equals(modelName, "LW-C610")) {
                res = "LW-C610"
            }
            return res
        }

        fun getVersionCode(context: Context): Long {
            // Stays 0 when the package lookup fails.
            var versionCode: Long = 0
            try {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                // From API 28 the long version code is read; earlier releases only offer the int
                // versionCode, which is widened here.
                versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    pInfo.longVersionCode
                } else {
                    pInfo.versionCode.toLong()
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return versionCode
        }

        fun getVersionName(context: Context): String {
            // Stays empty when the package lookup fails.
            var versionName = ""
            try {
                versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return versionName
        }
    }
}
